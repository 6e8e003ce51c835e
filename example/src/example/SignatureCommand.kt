package example

import com.intellij.codeInsight.hint.ShowParameterInfoHandler
import com.intellij.psi.PsiManager

/** `signature FILE OFFSET`: the platform's parameter info at that caret. */
fun signatureCommand(host: Host, args: List<String>) {
    val (path, offset) = args
    val editor = host.openEditor(path, offset.toInt())
    host.awaitDiagnostics(path, 15)
    ShowParameterInfoHandler.invoke(host.project, editor, PsiManager.getInstance(host.project).findFile(host.file(path))!!)
}
