/*
 * Sends textDocument/references to each running server that supports it for a file, and streams
 * the returned locations to a suspending callback. ReferencesRequest wraps the lsp4j call so that
 * a configuration's sendRequestAsync can send it. processReferences converts the offset into a
 * position in each server's own encoding. It then normalises each result, which may be a Location
 * or raw JSON, before handing it on.
 */
package dev.ide.lsp.features.references.usage

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerRequest
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.ReferenceContext
import org.eclipse.lsp4j.ReferenceParams
import org.eclipse.lsp4j.services.LanguageServer

/** `textDocument/references`; partial results arrive as JSON. */
internal class ReferencesRequest(params: ReferenceParams) : LanguageServerRequest<List<*>>(params) {
    /**
     * The lsp4j future is widened to List<*> because its items may arrive as JsonElement instead
     * of Location.
     */
    @Suppress("UNCHECKED_CAST")
    override fun send(server: LanguageServer) = server.textDocumentService.references(params as ReferenceParams) as CompletableFuture<List<*>>
}

internal object LanguageServerReferencesSearch {
    private val gson = Gson()

    /**
     * Asks every running server that supports references for the [file] for the references of the
     * symbol at [offset], and hands each location to the [processor].
     */
    suspend fun processReferences(
        project: Project,
        file: VirtualFile,
        offset: Int,
        includeDeclaration: Boolean,
        processor: suspend (LanguageServerConfiguration<*>, Location) -> Unit,
    ) {
        // A file without a document yields nothing, and the processor is never called.
        val document = readAction { FileDocumentManager.getInstance().getDocument(file) } ?: return
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.references, ClientFeatures.TextDocument.references)
        }
        for (configuration in configurations) {
            // The position is computed per configuration because each server has its own position
            // encoding: under UTF-16 an emoji counts as 2 characters, under UTF-32 as 1.
            val position = readAction { configuration.positionEncoding.toPosition(document, offset) }
            val params = ReferenceParams(DocumentUri.of(file).asIdentifier(), position, ReferenceContext(includeDeclaration))
            // Servers are asked one after another, each result fully processed before the next
            // request. A null result counts as none.
            for (location in configuration.sendRequestAsync(ReferencesRequest(params)).orEmpty()) {
                // Each item is either a Location already or a JsonElement that Gson deserialises
                // into one; anything else makes the cast fail.
                processor(configuration, location as? Location ?: gson.fromJson(location as JsonElement, Location::class.java))
            }
        }
    }
}
