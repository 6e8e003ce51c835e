package dev.ide.lsp

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import example.Host
import java.io.File
import java.nio.file.Files

/**
 * Test helper: a folder of [files] opened as a project, as the example's host opens it, whose server is
 * the scripted server running [script] (a CommonJS module, see scripted-server.js) or, without a
 * script, the real typescript-language-server.
 */
class TestProject(files: Map<String, String>, script: String? = null) : AutoCloseable {
    val dir: File = Files.createTempDirectory("lsp-test").toFile().canonicalFile
    private val record = File(dir.parentFile, "${dir.name}.jsonl")
    val host: Host

    init {
        System.setProperty("java.awt.headless", "true")
        System.setProperty("idea.is.unit.test", "true")
        files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
        val command = if (script == null) {
            listOf(File("example/node_modules/.bin/typescript-language-server").absolutePath, "--stdio")
        } else {
            val scriptFile = File(dir.parentFile, "${dir.name}.js").apply { writeText(script) }
            listOf("env", "LSP_RECORD=$record", "node", File("src/test/resources/lsp/scripted-server.js").absolutePath, scriptFile.path)
        }
        host = Host(dir, command).open()
    }

    val project get() = host.project

    /** The messages whose method matches [method], a regular expression, that the scripted server received, waiting up to [seconds] for [count] of them. */
    fun received(method: String, count: Int = 1, seconds: Int = 20): List<JsonObject> {
        val pattern = Regex(method)
        repeat(seconds * 10) {
            val messages = if (record.exists()) record.readLines().map { JsonParser.parseString(it).asJsonObject } else emptyList()
            val matching = messages.filter { it["method"]?.asString?.matches(pattern) == true }
            if (matching.size >= count) return matching
            Thread.sleep(100)
        }
        throw AssertionError("the server did not receive $count $method")
    }

    override fun close() {
        host.close()
        dir.deleteRecursively()
        record.delete()
        File(dir.parentFile, "${dir.name}.js").delete()
    }
}

/** Waits up to [seconds] until [condition] holds. */
fun waitUntil(seconds: Int = 20, condition: () -> Boolean): Boolean {
    repeat(seconds * 10) {
        if (condition()) return true
        Thread.sleep(100)
    }
    return condition()
}
