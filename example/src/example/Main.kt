package example

import com.intellij.openapi.application.ApplicationManager
import dev.j_a.ide.lsp.api.LanguageServerManager
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/** The example's commands: each gets the host and its arguments. */
val commands: Map<String, (Host, List<String>) -> Unit> = mapOf(
    "open" to ::openCommand,
    "restart" to ::restartCommand,
    "rename" to ::renameCommand,
    "usages" to ::usagesCommand,
    "signature" to ::signatureCommand,
    "create" to ::createCommand,
    "delete" to ::deleteCommand,
    "move" to ::moveCommand,
)

/** The typescript-language-server that `npm ci` put in example/node_modules. */
val defaultServerCommand = listOf(System.getProperty("example.server", "example/node_modules/.bin/typescript-language-server"), "--stdio")

/** `[--server "COMMAND LINE"] DIR COMMAND ARGS…` */
fun main(args: Array<String>) {
    System.setProperty("java.awt.headless", "true")
    var arguments = args.toList()
    var serverCommand = defaultServerCommand
    if (arguments.firstOrNull() == "--server" && arguments.size > 1) {
        serverCommand = arguments[1].split(' ').filter { it.isNotEmpty() }
        arguments = arguments.drop(2)
    }
    val command = commands[arguments.getOrNull(1)]
    if (command == null) {
        System.err.println("usage: [--server \"COMMAND LINE\"] DIR (${commands.keys.joinToString("|")}) ARGS…")
        exitProcess(2)
    }
    Host(File(arguments[0]).absoluteFile, serverCommand).open().use { host -> command(host, arguments.drop(2)) }
    exitProcess(0)
}

/** `open FILE`: opens the file in an editor and prints what the servers send until its diagnostics arrive. */
fun openCommand(host: Host, args: List<String>) {
    host.openEditor(args[0])
    if (!host.awaitDiagnostics(args[0])) {
        println("[diagnostics] none arrived for ${args[0]}")
    }
    Thread.sleep(1000)
}

/** `restart [FILE]`: restarts the servers, prints which server answers, then opens FILE if given. */
fun restartCommand(host: Host, args: List<String>) {
    val manager = LanguageServerManager.getInstance(host.project)
    fun printServers() = manager.findServerConfigurations { true }
        .forEach { println("[server] ${it.id} answers: ${it.serverInfo?.let { info -> "${info.name} ${info.version.orEmpty()}" } ?: "running"}") }
    printServers()
    runBlocking { manager.restart() }
    println("[server] restarted")
    printServers()
    if (args.isNotEmpty()) {
        openCommand(host, args)
    }
}
