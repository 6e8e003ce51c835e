/*
 * Shows LSP signature help in the platform's parameter-info popup. findElementForParameterInfo
 * takes the first configuration that supports signature help for the file, turns the caret offset
 * into an LSP position and waits cancellably for the help. showParameterInfo narrows the help to
 * one signature, and updateUI finds the active parameter's span inside that signature's label so
 * it can be highlighted.
 */
package dev.j_a.ide.lsp.features.signatureHelp

import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.intellij.openapi.progress.runBlockingCancellable
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.SignatureHelp
import org.eclipse.lsp4j.SignatureHelpParams
import org.eclipse.lsp4j.SignatureInformation

/**
 * The platform's parameter info for files whose server gives signature help: the active signature,
 * its active parameter highlighted.
 */
internal class LanguageServerParameterInfoHandler : ParameterInfoHandler<SignatureHelp, SignatureInformation> {
    override fun findElementForParameterInfo(context: CreateParameterInfoContext): SignatureHelp? {
        val file = context.file.virtualFile
        val configuration = LanguageServerManager.getInstance(context.project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.signatureHelp, ClientFeatures.TextDocument.signatureHelp)
        }.firstOrNull() ?: return null
        val position = configuration.positionEncoding.toPosition(context.editor.document, context.offset)
        val params = SignatureHelpParams(DocumentUri.of(file).asIdentifier(), position)
        // A help without signatures becomes null, so no popup is shown.
        return runBlockingCancellable { configuration.callAsync(SignatureHelpLambda(params)) }?.takeIf { it.signatures.isNotEmpty() }
    }

    override fun showParameterInfo(element: SignatureHelp, context: CreateParameterInfoContext) {
        // An active signature index out of range, such as 3 with two signatures, falls back to the
        // first signature.
        val signature = element.signatures.getOrElse(element.activeSignature ?: 0) { element.signatures.first() }
        // A signature's own active parameter wins over the help's.
        signature.activeParameter = signature.activeParameter ?: element.activeParameter
        context.itemsToShow = arrayOf(signature)
        context.showHint(element, context.offset, this)
    }

    override fun updateUI(p: SignatureInformation, context: ParameterInfoUIContext) {
        val label = p.label
        val parameterLabel = p.activeParameter?.let { p.parameters?.getOrNull(it) }?.label
        // A label given as text is looked for after the labels of the parameters before it, which may contain it.
        val from = p.parameters.orEmpty().take(p.activeParameter ?: 0).fold(0) { from, parameter ->
            parameter.label.map({ label.indexOf(it, from).let { index -> if (index < 0) from else index + it.length } }, { it.second })
        }
        val (start, end) = when {
            // With no active parameter or label, -1 to -1 highlights nothing; a text label that is
            // not found also gives -1 for both.
            parameterLabel == null -> -1 to -1
            parameterLabel.isLeft -> label.indexOf(parameterLabel.left, from).let { it to if (it < 0) -1 else it + parameterLabel.left.length }
            else -> parameterLabel.right.first to parameterLabel.right.second
        }
        context.setupUIComponentPresentation(label, start, end, false, false, false, null)
    }
}
