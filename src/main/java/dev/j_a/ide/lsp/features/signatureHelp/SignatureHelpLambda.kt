/*
 * Packages a signature-help request as a suspending function value that, given a server, forwards
 * the captured parameters to that server's signature-help service and returns its answer.
 */
package dev.j_a.ide.lsp.features.signatureHelp

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.SignatureHelp
import org.eclipse.lsp4j.SignatureHelpParams
import org.eclipse.lsp4j.services.LanguageServer

internal class SignatureHelpLambda(private val params: SignatureHelpParams) :
    suspend (SuspendingLanguageServer<out LanguageServer>) -> SignatureHelp {
    /**
     * The parameters are fixed at construction, so each call sends the same request to whichever
     * server is passed in.
     */
    override suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): SignatureHelp =
        server.signatureHelpService().signatureHelp(params)
}
