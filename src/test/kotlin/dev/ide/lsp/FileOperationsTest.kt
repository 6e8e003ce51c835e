/*
 * Checks that file operations made through the virtual file system reach the scripted server only
 * for the operations and filters it declared. willCreate and didCreate cover `*.ts` files and
 * folders named `sub`, didRename covers `*.ts` files only, and didDeleteFiles is registered with
 * the `*.ts` filter once the server is initialized. Each step runs on the EDT through `onEdt`.
 * `received` then re-reads the server's record of messages, so each count in the assertions
 * includes every earlier matching notification.
 */
package dev.ide.lsp

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class FileOperationsTest {
    // didDeleteFiles is registered dynamically; willCreateFiles fails for bad.ts and has no edit for the folder sub.
    private val script = """
        const f = { filters: [{ pattern: { glob: '**/*.ts' } }] }, c = { filters: [...f.filters, { pattern: { glob: '**/sub', matches: 'folder' } }] };
        module.exports = {
            capabilities: { workspace: { fileOperations: { willCreate: c, didCreate: c, didRename: f } } },
            requests: { 'workspace/willCreateFiles': ({ files: [{ uri }] }) => {
                if (uri.endsWith('bad.ts')) throw new Error('no');
                if (uri.endsWith('sub')) return null;
                const at = { line: 0, character: 0 };
                return { changes: { [uri]: [{ range: { start: at, end: at }, newText: '// ' + uri.split('/').pop() }] } };
            } },
            onInitialized: (s) => s.request('client/registerCapability', { registrations: [{ id: '1', method: 'workspace/didDeleteFiles', registerOptions: f }] }),
        };
    """

    @Test
    fun `files created, renamed, moved and deleted reach the server that declared each operation, as filtered`() {
        TestProject(mapOf("a.txt" to ""), script).use { project ->
            val base = project.dir.toPath().toUri().toString()
            fun onEdt(action: () -> Unit) = ApplicationManager.getApplication().invokeAndWait(action)
            // Waits until `count` messages match `method`, then returns the sole entry of the last
            // one's `files` array; `single()` fails if one notification carried several files.
            fun files(method: String, count: Int) = project.received(method, count).last()["params"].asJsonObject["files"].asJsonArray.single().asJsonObject
            val root = project.host.file("")
            onEdt { root.createChildData(null, "c.txt").rename(null, "d.txt"); project.host.file("a.txt").delete(null) }
            onEdt { root.createChildData(null, "b.ts") }
            assertEquals(base + "b.ts", files("workspace/didCreateFiles", 1)["uri"].asString)
            // The server's willCreateFiles edit inserts `// ` plus the file name at 0:0 of the
            // empty new file, so the document holds exactly `// b.ts`.
            assertEquals("// b.ts", FileDocumentManager.getInstance().getDocument(project.host.file("b.ts"))!!.text)
            onEdt { root.createChildData(null, "bad.ts") }
            // The server throws for `bad.ts` in willCreateFiles, yet the file is still created and
            // reported as the second didCreateFiles.
            assertEquals(base + "bad.ts", files("workspace/didCreateFiles", 2)["uri"].asString)
            val file = project.host.file("b.ts")
            onEdt { file.rename(null, "c.ts") }
            val renamed = files("workspace/didRenameFiles", 1)
            assertEquals(base + "b.ts" to base + "c.ts", renamed["oldUri"].asString to renamed["newUri"].asString)
            // A move into a new folder under a new name reaches the server in the file system's order.
            onEdt { file.move(null, root.createChildDirectory(null, "sub")); file.rename(null, "e.ts") }
            // Six messages: creates of `b.ts`, `bad.ts` and `sub`, and renames `b`→`c`, the move
            // and the final rename. The last three are turned into `uri` or `oldUri to newUri`,
            // relative to the folder.
            val told = project.received("workspace/did(Create|Rename)Files", 6).takeLast(3)
                .map { it["params"].asJsonObject["files"].asJsonArray.single().asJsonObject.entrySet().joinToString(" to ") { it.value.asString.removePrefix(base) } }
            // The folder `sub` matches the `matches: 'folder'` filter, and the server's null
            // answer still lets it be created. The move is then reported as a rename.
            assertEquals(listOf("sub", "c.ts to sub/c.ts", "sub/c.ts to sub/e.ts"), told)
            onEdt { file.delete(null) }
            assertEquals(base + "sub/e.ts", files("workspace/didDeleteFiles", 1)["uri"].asString)
            // The creates are `b.ts`, `bad.ts` and `sub`; `c.txt` is not counted.
            assertEquals(3, project.received("workspace/didCreateFiles", 3).size)
            assertFalse(project.received("workspace/didRenameFiles", 2).toString().contains(".txt"))
            // With the default count of one, this returns every match so far, proving the earlier
            // delete of `a.txt` was filtered out.
            assertEquals(1, project.received("workspace/didDeleteFiles").size)
        }
    }
}
