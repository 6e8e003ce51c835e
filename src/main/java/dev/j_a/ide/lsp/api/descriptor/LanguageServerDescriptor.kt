package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.descriptor.customization.LanguageSyntaxSupport

/**
 * What a plug-in extends to name its language server: how to start it and which files it serves.
 * Plug-ins register descriptors at the extension point [EP_NAME].
 *
 * @param serverInterface the lsp4j interface of the server, [org.eclipse.lsp4j.services.LanguageServer] or one extending it.
 */
abstract class LanguageServerDescriptor<T : Any>(val id: String, val name: String, val serverInterface: Class<T>) {
    /** The command line that starts the server, speaking LSP on its standard input and output. */
    abstract fun createCommandLine(project: Project): List<String>

    /** Whether the server serves the [file]. */
    abstract fun isSupported(file: VirtualFile): Boolean

    /** The language id of a served [file], sent with `textDocument/didOpen`. */
    open fun getLanguageId(file: VirtualFile): String = file.extension ?: "plaintext"

    open val serverSupport: ServerSupport = ServerSupport(Logger.getInstance("dev.j_a.ide.lsp.server.$id"))

    open val clientCustomization: ClientCustomization = ClientCustomization()

    open val workspaceFolders: WorkspaceFoldersSupport = WorkspaceFoldersSupport()

    open val clientConfiguration: ClientConfiguration = ClientConfiguration()

    /** The server's own logger. */
    open class ServerSupport(val logger: Logger)

    /** How the client presents the server to the user. */
    open class ClientCustomization(
        val windowUserInterfaceSupport: ClientWindowUserInterfaceSupport = ClientWindowUserInterfaceSupport(),
        val languageSyntaxSupport: LanguageSyntaxSupport = LanguageSyntaxSupport(),
    )

    /** The folders of the project that are the server's workspace folders. */
    open class WorkspaceFoldersSupport {
        open fun findWorkspaceFolders(project: Project): List<VirtualFile> =
            listOfNotNull(project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) })
    }

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<LanguageServerDescriptor<*>> = ExtensionPointName("dev.j_a.ide.lsp.serverDescriptor")
    }
}
