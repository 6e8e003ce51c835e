/*
 * Tests the server's life cycle against a script that declares only full text sync. The tests
 * cover the capabilities sent with initialize, the open, change and close notifications caused by
 * editor actions, ending a process whose initialize fails, and restarting. The record of messages
 * outlives a restart, so counts include the first process's messages.
 */
package dev.ide.lsp

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import dev.j_a.ide.lsp.api.LanguageServerManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerStartTest {
    private val script = """
        module.exports = { capabilities: { textDocumentSync: 1 } };
    """

    @Test
    fun `a started server receives the client's capabilities`() {
        TestProject(mapOf("a.ts" to ""), script).use { project ->
            val capabilities = project.received("initialize").single()["params"].asJsonObject["capabilities"].asJsonObject
            val general = capabilities["general"].asJsonObject
            // The client offers all three position encodings, so the server may pick any of them.
            assertEquals(setOf("utf-8", "utf-16", "utf-32"), general["positionEncodings"].asJsonArray.map { it.asString }.toSet())
            val workspaceEdit = capabilities["workspace"].asJsonObject["workspaceEdit"].asJsonObject
            assertEquals(setOf("create", "rename", "delete"), workspaceEdit["resourceOperations"].asJsonArray.map { it.asString }.toSet())
            // Workspace edits are declared to stop at the first failing change.
            assertEquals("abort", workspaceEdit["failureHandling"].asString)
            // A chosen action is sent back with its title alone.
            assertEquals(false, capabilities["window"].asJsonObject["showMessage"].asJsonObject["messageActionItem"].asJsonObject["additionalPropertiesSupport"].asBoolean)
            val textDocument = capabilities["textDocument"].asJsonObject
            val codeActionKinds = textDocument["codeAction"].asJsonObject["codeActionLiteralSupport"].asJsonObject["codeActionKind"].asJsonObject["valueSet"].asJsonArray.map { it.asString }
            // On failure, the message lists the kinds the client sent.
            assertTrue("source.organizeImports" in codeActionKinds, codeActionKinds.toString())
            assertEquals(setOf("comment", "imports", "region"), textDocument["foldingRange"].asJsonObject["foldingRangeKind"].asJsonObject["valueSet"].asJsonArray.map { it.asString }.toSet())
            assertEquals(setOf("markdown", "plaintext"), textDocument["hover"].asJsonObject["contentFormat"].asJsonArray.map { it.asString }.toSet())
            assertEquals(listOf("relative"), textDocument["semanticTokens"].asJsonObject["formats"].asJsonArray.map { it.asString })
            // Every text the client chose is a real value: the only empty strings are the three the code writes itself.
            assertEquals(3, Regex("\"\"").findAll(capabilities.toString()).count(), capabilities.toString())
        }
    }

    @Test
    fun `documents opened, edited and closed in editors reach the server`() {
        TestProject(mapOf("a.ts" to "let a = 1;\n", "notes.txt" to "not served"), script).use { project ->
            project.host.openEditor("notes.txt")
            val editor = project.host.openEditor("a.ts")
            val opened = project.received("textDocument/didOpen").single()["params"].asJsonObject["textDocument"].asJsonObject
            assertEquals("typescript", opened["languageId"].asString)
            assertEquals("let a = 1;\n", opened["text"].asString)
            assertTrue(opened["uri"].asString.endsWith("/a.ts"))
            ApplicationManager.getApplication().invokeAndWait { editor.document.insertString(0, "// x\n") }
            val changed = project.received("textDocument/didChange").single()["params"].asJsonObject
            // `textDocumentSync: 1` means full sync in LSP, so the change carries the whole new
            // text, not just the inserted line.
            assertEquals("// x\nlet a = 1;\n", changed["contentChanges"].asJsonArray.single().asJsonObject["text"].asString)
            // A moved open file is closed under its old URI and opened under its new one, which its edits then use.
            val file = project.host.file("a.ts")
            // The move and the edit happen in one EDT call, so the edit must already go out under
            // the new URI.
            ApplicationManager.getApplication().invokeAndWait { file.move(null, file.parent!!.createChildDirectory(null, "sub")); editor.document.insertString(0, "// y\n") }
            ApplicationManager.getApplication().invokeAndWait { FileEditorManager.getInstance(project.project).closeFile(file) }
            val base = project.dir.toPath().toUri().toString()
            // Waits for six `did*` notifications and reduces each to its method and path relative
            // to the folder.
            val sent = project.received("textDocument/did.*", 6).map { it["method"].asString + " " + it["params"].asJsonObject["textDocument"].asJsonObject["uri"].asString.removePrefix(base) }
            assertEquals(listOf("Open a.ts", "Change a.ts", "Close a.ts", "Open sub/a.ts", "Change sub/a.ts", "Close sub/a.ts"), sent.map { it.removePrefix("textDocument/did") })
        }
    }

    @Test
    fun `a server that rejects initialize is ended`() {
        TestProject(mapOf("a.ts" to ""), "module.exports = { requests: { initialize() { throw new Error('no'); } } };").use {
            // Checks every child process of this JVM, succeeding once none is alive.
            assertTrue(waitUntil { ProcessHandle.current().children().noneMatch { it.isAlive } })
        }
    }

    @Test
    fun `a restart ends the server process and starts a new one that gets the open documents`() {
        TestProject(mapOf("a.ts" to ""), script).use { project ->
            project.host.openEditor("a.ts")
            project.received("textDocument/didOpen")
            // `restart` is suspending, so it is run blocking here.
            runBlocking { LanguageServerManager.getInstance(project.project).restart() }
            // The old process is shut down and told to exit, and the new one is initialized, the
            // second initialize recorded.
            project.received("shutdown")
            project.received("exit")
            project.received("initialize", count = 2)
            // The new server receives didOpen again for the still-open `a.ts`.
            project.received("textDocument/didOpen", count = 2)
            assertEquals(1, LanguageServerManager.getInstance(project.project).findServerConfigurations { true }.size)
        }
    }
}
