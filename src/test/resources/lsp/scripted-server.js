// Test helper: a small scripted language server speaking LSP (JSON-RPC 2.0, Content-Length framing) over stdin/stdout.
// Usage: node scripted-server.js SCRIPT.js
// SCRIPT.js exports { name?, capabilities?, requests?: {method: (params, server) => result|Promise},
//   notifications?: {method: (params, server) => void}, onInitialized?: (server) => void|Promise }.
// Every received message is logged to stderr as "<<< JSON", every sent one as ">>> JSON";
// if LSP_RECORD names a file, each received message is also appended to it as one JSON line.
'use strict';
const fs = require('fs');
const path = require('path');

const script = require(path.resolve(process.argv[2]));
const record = process.env.LSP_RECORD;
const pending = new Map();
let nextId = 1;

function send(message) {
    message.jsonrpc = '2.0';
    const body = JSON.stringify(message);
    process.stderr.write('>>> ' + body + '\n');
    process.stdout.write('Content-Length: ' + Buffer.byteLength(body, 'utf8') + '\r\n\r\n' + body);
}

const server = {
    request(method, params) {
        const id = nextId++;
        return new Promise((resolve, reject) => {
            pending.set(id, { resolve, reject });
            send({ id, method, params });
        });
    },
    notify(method, params) {
        send({ method, params });
    },
    log(text) {
        process.stderr.write(text + '\n');
    },
};

function errorObject(error) {
    return { code: -32603, message: String(error && error.message || error) };
}

async function handleRequest(message) {
    const { id, method, params } = message;
    try {
        let result = null;
        if (method === 'initialize' && !(script.requests && script.requests.initialize)) {
            result = { capabilities: script.capabilities || {}, serverInfo: { name: script.name || 'scripted', version: '1' } };
        } else if (method !== 'shutdown' && script.requests && script.requests[method]) {
            result = await script.requests[method](params, server);
        }
        send({ id, result: result === undefined ? null : result });
    } catch (error) {
        send({ id, error: errorObject(error) });
    }
}

async function handleNotification(message) {
    const { method, params } = message;
    if (method === 'exit') process.exit(0);
    try {
        const handler = script.notifications && script.notifications[method];
        if (handler) await handler(params, server);
        if (method === 'initialized' && script.onInitialized) await script.onInitialized(server);
    } catch (error) {
        server.log('error in ' + method + ': ' + (error && error.stack || error));
    }
}

function receive(message) {
    process.stderr.write('<<< ' + JSON.stringify(message) + '\n');
    if (record) fs.appendFileSync(record, JSON.stringify(message) + '\n');
    if (message.method !== undefined) {
        if (message.id !== undefined) handleRequest(message);
        else handleNotification(message);
    } else if (pending.has(message.id)) {
        const { resolve, reject } = pending.get(message.id);
        pending.delete(message.id);
        if (message.error) reject(message.error);
        else resolve(message.result);
    }
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
        const headerEnd = buffer.indexOf('\r\n\r\n');
        if (headerEnd < 0) return;
        const match = /Content-Length:\s*(\d+)/i.exec(buffer.slice(0, headerEnd).toString('ascii'));
        const length = match ? Number(match[1]) : 0;
        if (buffer.length < headerEnd + 4 + length) return;
        const body = buffer.slice(headerEnd + 4, headerEnd + 4 + length).toString('utf8');
        buffer = buffer.slice(headerEnd + 4 + length);
        receive(JSON.parse(body));
    }
});
process.stdin.on('end', () => process.exit(0));
