/*
 * Performs the platform's rename refactoring without a UI. It opens the file with the caret at the
 * given offset, makes input dialogs answer with the new name, and invokes the rename action on the
 * EDT with a hand-built data context.
 */
package example

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.psi.PsiManager
import com.intellij.refactoring.actions.RenameElementAction

/** `rename FILE OFFSET NEWNAME`: the platform's rename at that caret, the name dialog answered NEWNAME. */
fun renameCommand(host: Host, args: List<String>) {
    val (path, offset, newName) = args
    val editor = host.openEditor(path, offset.toInt())
    // Set before performRename, so the name prompt returns newName instead of showing a dialog.
    TestDialogManager.setTestInputDialog { newName }
    val dataContext = SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, host.project)
        .add(CommonDataKeys.EDITOR, editor)
        .add(CommonDataKeys.VIRTUAL_FILE, host.file(path))
        .add(CommonDataKeys.PSI_FILE, PsiManager.getInstance(host.project).findFile(host.file(path)))
        .build()
    ApplicationManager.getApplication().invokeAndWait { RenameElementAction.performRename(dataContext) }
}
