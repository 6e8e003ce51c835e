/*
 * Tests find-usages and parameter info. Two tests run against the real typescript-language-server,
 * where `tsconfig.json` gives the files a project; one uses a script that sends partial results.
 * `usages` asks the same target through both the usage search and the find-usages handler, so each
 * test checks the two paths agree.
 */
package dev.ide.lsp

import com.intellij.find.findUsages.FindUsagesManager
import com.intellij.find.usages.api.DefaultUsageSearchParameters
import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.UsageSearch
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import example.signatureCommand
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UsagesAndSignatureTest {
    private val config = "tsconfig.json" to "{}"

    /** The usages of [range] in [path] through the usage search and through the find-usages handler, as `file@offset`. */
    private fun usages(project: TestProject, path: String, range: TextRange): Pair<List<String>, List<String>> {
        val target = LanguageServerUsageTargetElement(PsiManager.getInstance(project.project).findFile(project.host.file(path))!!, range)
        // Each result is cast to `PsiUsage`; any other kind of usage would throw here.
        val search = UsageSearch.search(DefaultUsageSearchParameters(project.project, target)).map { it as PsiUsage; "${it.file.name}@${it.range.startOffset}" }
        val handler = FindUsagesManager.findUsages(target)!!.map { "${it.file.name}@${it.navigationRange.startOffset}" }
        // Both lists are sorted because the two paths need not return usages in the same order.
        return search.sorted() to handler.sorted()
    }

    @Test
    fun `both find-usages paths list the calls the server finds`() {
        val files = mapOf(config, "a.ts" to "function add(a: number, b: number) { return a + b; }\n// none\nadd(1, 2);\n", "b.ts" to "add(3, 4);\nadd(5, 6);\n")
        TestProject(files).use { project ->
            project.host.openEditor("a.ts")
            // Waits for diagnostics so the server has loaded `a.ts` before usages are asked for.
            project.host.awaitDiagnostics("a.ts")
            val calls = listOf("a.ts@61", "b.ts@0", "b.ts@11")
            assertEquals(calls to calls, usages(project, "a.ts", TextRange(9, 12)))
            // Offset 56 lies inside the `// none` comment (53–60), where no usages are found.
            assertEquals(emptyList<String>() to emptyList<String>(), usages(project, "a.ts", TextRange(56, 56)))
        }
    }

    @Test
    fun `locations a server sends as partial results are usages`() {
        // The only location is sent through `$/progress` under the request's partial-result token,
        // and the final answer is empty. Character 4 of `f(); f();` is the second `f`.
        val script = """module.exports = { capabilities: { textDocumentSync: 1, referencesProvider: true }, requests: { 'textDocument/references': (p, server) => {
            server.notify('$/progress', { token: p.partialResultToken, value: [{ uri: p.textDocument.uri, range: { start: { line: 0, character: 4 }, end: { line: 0, character: 5 } } }] });
            return []; } } };"""
        TestProject(mapOf("a.ts" to "f(); f();"), script).use { project ->
            assertEquals(listOf("a.ts@4") to listOf("a.ts@4"), usages(project, "a.ts", TextRange(0, 1)))
            val context = project.received("textDocument/references").first()["params"].asJsonObject["context"].asJsonObject
            // The client asks for references without the declaration.
            assertEquals(false, context["includeDeclaration"].asBoolean)
        }
    }

    @Test
    fun `parameter info shows the signature with the active parameter highlighted`() {
        // Through the example's command, which waits for the server to load the project that m.ts is in.
        // The second parameter's label is also a part of the first's.
        val files = mapOf(config, "m.ts" to "export function f(id: string, d: string) {}\n", "a.ts" to "import { f } from './m';\nf('', );\n")
        TestProject(files).use { project ->
            val output = ByteArrayOutputStream()
            val stdout = System.out
            // Parameter info is printed to standard output, so output is captured until the
            // command returns.
            System.setOut(PrintStream(output, true))
            try {
                signatureCommand(project.host, listOf("a.ts", "31"))
            } finally {
                System.setOut(stdout)
            }
            // In `f(id: string, d: string): void`, `d: string` also occurs at 3 inside `id:
            // string`. The expected 14 is the offset after the first parameter.
            assertTrue("[parameter info] f(id: string, d: string): void (highlighted at 14: d: string)" in output.toString(), output.toString())
        }
    }
}
