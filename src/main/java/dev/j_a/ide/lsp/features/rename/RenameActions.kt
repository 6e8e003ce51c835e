/*
 * Three callable objects carry out the rename steps once a server is chosen. One asks for a new
 * identifier and passes it to the renamer's rename request. One asks for replacement text and
 * writes it into every linked range of the editor's document in one command. One shows an error
 * hint at the caret. In both dialogs, cancelling ends the whole step because the dialog returns
 * null.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.refactoring.RefactoringBundle
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle.i18n
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.features.rename.linkedEditingRange.LinkedEditingRangeTarget
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/** Asks for the new name, [renameTarget] preset, and renames through the server. */
internal object ApplyRenameEditAction {
    suspend operator fun invoke(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        renameTarget: String,
        textDocumentIdentifier: TextDocumentIdentifier,
        position: Position,
        renamer: LanguageServerChoosingRenamer,
    ) {
        // A cancelled dialog returns null, so no request is sent; confirming the unchanged name
        // still sends it.
        val newName = Messages.showInputDialog(
            project, i18n("rename.dialog.new.name", renameTarget), RefactoringBundle.message("rename.title"), null, renameTarget, null,
        ) ?: return
        renamer.sendRenameRequest(configuration, textDocumentIdentifier, position, newName)
    }
}

/** Asks for the new text, the current one preset and the server's word pattern respected, and replaces every linked range. */
internal object ApplyLinkedRangesAction {
    suspend operator fun invoke(editor: Editor, target: LinkedEditingRangeTarget) {
        val project = editor.project ?: return
        // Without a word pattern no validator is passed, so any text is accepted, the empty one
        // too; with one, input is accepted only when the whole string matches, because
        // Regex.matches needs a full match.
        val validator = target.ranges.wordPattern?.let { pattern ->
            object : InputValidator {
                override fun checkInput(inputString: String?) = inputString != null && Regex(pattern).matches(inputString)

                override fun canClose(inputString: String?) = checkInput(inputString)
            }
        }
        val newText = Messages.showInputDialog(
            project, i18n("rename.dialog.new.name", target.text), RefactoringBundle.message("rename.title"), null, target.text, validator,
        ) ?: return
        // The configuration is looked up again by id for its position encoding; if no server has
        // that id, nothing is written.
        val configuration = LanguageServerManager.getInstance(project)
            .findServerConfigurations { it.id == target.configurationId }.firstOrNull() ?: return
        val document = editor.document
        writeCommandAction(project, RefactoringBundle.message("rename.title")) {
            target.ranges.ranges
                .map { rangeToTextRange(configuration.positionEncoding, document, it) }
                .sortedByDescending { it.startOffset }
                .forEach { document.replaceString(it.startOffset, it.endOffset, newText) }
        }
    }
}

/** Tells the user that nothing can be renamed at the caret, with the server's error where there is one. */
internal object ReportRenameErrorAction {
    operator fun invoke(editor: Editor, error: ResponseErrorException?) {
        val responseError = error?.responseError
        // The server's code and HTML-escaped message are shown only when the error carries a
        // message; a null error or message gives the generic text.
        val message = if (responseError?.message != null) {
            i18n("rename.error.server", responseError.code, MarkupEscaping.escapeForHtml(responseError.message))
        } else {
            i18n("rename.error.nothing")
        }
        HintManager.getInstance().showErrorHint(editor, message)
    }
}
