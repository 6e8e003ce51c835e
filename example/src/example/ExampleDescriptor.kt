/*
 * Describes a language server for TypeScript and JavaScript sources. It launches the given command
 * line unchanged, accepts a file only when its extension is one of the four keys in languageIds,
 * and maps that extension to an LSP language id, falling back to plaintext.
 */
package example

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import org.eclipse.lsp4j.services.LanguageServer

/**
 * The plug-in's descriptor: a server for TypeScript and JavaScript files, started with [commandLine].
 */
class ExampleDescriptor(private val commandLine: List<String>) :
    LanguageServerDescriptor<LanguageServer>("typescript", "TypeScript", LanguageServer::class.java) {
    override fun createCommandLine(project: Project): List<String> = commandLine

    /**
     * Matching is exact and case-sensitive, so a file named A.TS is not supported. A file without
     * an extension is never supported.
     */
    override fun isSupported(file: VirtualFile): Boolean = file.extension in languageIds

    override fun getLanguageId(file: VirtualFile): String = languageIds[file.extension] ?: "plaintext"

    private companion object {
        val languageIds = mapOf("ts" to "typescript", "tsx" to "typescriptreact", "js" to "javascript", "jsx" to "javascriptreact")
    }
}
