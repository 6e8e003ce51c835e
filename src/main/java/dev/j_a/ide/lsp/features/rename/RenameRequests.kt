/*
 * Wraps the three LSP requests that rename uses as LanguageServerRequest objects. Each one passes
 * its params to the base class, and send casts them back to the concrete params type and calls the
 * matching method of the server's text document service.
 */
package dev.j_a.ide.lsp.features.rename

import dev.j_a.ide.lsp.api.LanguageServerRequest
import org.eclipse.lsp4j.LinkedEditingRangeParams
import org.eclipse.lsp4j.LinkedEditingRanges
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior
import org.eclipse.lsp4j.PrepareRenameParams
import org.eclipse.lsp4j.PrepareRenameResult
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.RenameParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.jsonrpc.messages.Either3
import org.eclipse.lsp4j.services.LanguageServer

/** `textDocument/prepareRename` */
internal class PrepareRenameRequest(textDocument: TextDocumentIdentifier, position: Position) :
    LanguageServerRequest<Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>>(PrepareRenameParams(textDocument, position)) {
    /**
     * The result can be a range, a range with a placeholder, or the default-behaviour marker, so
     * callers handle all three.
     */
    override fun send(server: LanguageServer) = server.textDocumentService.prepareRename(params as PrepareRenameParams)
}

/** `textDocument/rename` */
internal class RenameRequest(params: RenameParams) : LanguageServerRequest<WorkspaceEdit>(params) {
    override fun send(server: LanguageServer) = server.textDocumentService.rename(params as RenameParams)
}

/** `textDocument/linkedEditingRange` */
internal class LinkedEditingRangeRequest(params: LinkedEditingRangeParams) : LanguageServerRequest<LinkedEditingRanges>(params) {
    override fun send(server: LanguageServer) = server.textDocumentService.linkedEditingRange(params as LinkedEditingRangeParams)
}
