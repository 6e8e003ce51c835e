/*
 * Tests renaming as the server answers it. `prepareRename` always gives 0:4–7, the `foo` of
 * `a.ts`. `rename` returns edits for both `a.ts` and `b.ts`, and linked editing ranges are
 * returned only for `.tsx` files. Each test runs the example's `renameCommand`, then reads the
 * documents back.
 */
package dev.ide.lsp

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import example.renameCommand
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Rename as the platform runs it: the example's `rename` calls RenameElementAction.performRename, the dialog answered. */
class RenameTest {
    private val script = """
        const range = (l, s, e) => ({ start: { line: l, character: s }, end: { line: l, character: e } });
        module.exports = {
            capabilities: { textDocumentSync: 1, renameProvider: { prepareProvider: true }, linkedEditingRangeProvider: true },
            requests: {
                'textDocument/linkedEditingRange': (p) => p.textDocument.uri.endsWith('.tsx') ? { ranges: [range(0, 1, 4), range(0, 7, 10)], wordPattern: '[a-z]+' } : null,
                'textDocument/prepareRename': () => range(0, 4, 7),
                'textDocument/rename': (p) => {
                    if (p.newName === 'bad') throw new Error('<b>no</b> & no');
                    const b = p.textDocument.uri.replace('a.ts', 'b.ts');
                    return { changes: { [p.textDocument.uri]: [{ range: range(0, 4, 7), newText: p.newName }], [b]: [{ range: range(0, 0, 3), newText: p.newName }] } };
                },
            },
        };
    """
    /**
     * In `c.tsx`, the linked ranges 0:1–4 and 0:7–10 both cover `div`.
     */
    private val files = mapOf("a.ts" to "let foo = 1;\n", "b.ts" to "foo;\n", "c.tsx" to "<div></div>\n")

    private fun TestProject.text(path: String) = FileDocumentManager.getInstance().getDocument(host.file(path))!!.text

    @Test
    fun `prepare-rename, then rename changes every file of the server's edit`() {
        TestProject(files, script).use { project ->
            renameCommand(project.host, listOf("a.ts", "5", "bar"))
            // Waits until the server has been asked to prepare the rename.
            project.received("textDocument/prepareRename")
            assertEquals("let bar = 1;\n", project.text("a.ts"))
            // `b.ts` was never opened, yet it takes the second file's edit from the same answer.
            assertEquals("bar;\n", project.text("b.ts"))
        }
    }

    @Test
    fun `linked editing ranges are all replaced, a text against the word pattern is refused`() {
        TestProject(files, script).use { project ->
            renameCommand(project.host, listOf("c.tsx", "2", "span"))
            // Both linked ranges change together, so the opening and closing tags stay equal.
            assertEquals("<span></span>\n", project.text("c.tsx"))
            renameCommand(project.host, listOf("c.tsx", "2", "Span1"))
            // `Span1` does not match the word pattern `[a-z]+`, so the text stays as it was.
            assertEquals("<span></span>\n", project.text("c.tsx"))
        }
    }

    @Test
    fun `a server error is notified with its code and escaped message`() {
        TestProject(files, script).use { project ->
            val shown = mutableListOf<String>()
            ApplicationManager.getApplication().messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
                override fun notify(notification: Notification) { shown += notification.content }
            })
            renameCommand(project.host, listOf("a.ts", "5", "bad"))
            // The thrown error comes back as JSON-RPC internal error -32603, and its message is
            // HTML-escaped in the notification.
            assertEquals(listOf("Language server error -32603: &lt;b&gt;no&lt;/b&gt; &amp; no"), shown)
        }
    }
}
