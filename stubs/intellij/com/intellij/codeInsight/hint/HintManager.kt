// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.codeInsight.hint

import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import java.awt.Color

class HintManager private constructor() {
    /**
     * Prints the text to standard output in this stub, where the platform's HintManager shows an
     * error hint in the editor.
     */
    fun showErrorHint(editor: Editor, text: String) = println("[hint error] $text")

    companion object {
        private val instance = HintManager()
        @JvmStatic fun getInstance(): HintManager = instance
    }
}

/**
 * Here the parameter info of each handler is printed to standard output rather than shown as a
 * popup over the editor, as the platform does.
 */
class ShowParameterInfoHandler {
    companion object {
        /** Asks every ParameterInfoHandler at the caret and prints what they show; false when nothing was shown. */
        @Suppress("UNCHECKED_CAST")
        fun invoke(project: Project, editor: Editor, file: PsiFile): Boolean {
            ThreadingAssertions.assertBackgroundThread()
            var shown = false
            for (handler in ParameterInfoHandler.EP_NAME.extensionList) {
                handler as ParameterInfoHandler<Any, Any>
                val context = CreateContext(project, editor, file, editor.caretModel.offset)
                handler.showParameterInfo(handler.findElementForParameterInfo(context) ?: continue, context)
                val items = context.itemsToShow
                if (!context.hintShown || items.isNullOrEmpty()) continue
                val uiContext = UIContext()
                items.forEach { handler.updateUI(it, uiContext) }
                shown = true
            }
            if (!shown) println("[parameter info] no parameters")
            return shown
        }
    }

    private class CreateContext(override val project: Project, override val editor: Editor, override val file: PsiFile, override val offset: Int) : CreateParameterInfoContext {
        override var itemsToShow: Array<Any>? = null
        override var highlightedElement: Any? = null
        var hintShown = false
        override fun showHint(element: Any, offset: Int, handler: ParameterInfoHandler<*, *>) { hintShown = true }
    }

    private class UIContext : ParameterInfoUIContext {
        override val isUIComponentEnabled = true
        override var currentParameterIndex = -1

        override fun setupUIComponentPresentation(
            text: String, highlightStartOffset: Int, highlightEndOffset: Int, isDisabled: Boolean, strikeout: Boolean, isDisabledBeforeHighlight: Boolean, background: Color?,
        ): String {
            val highlighted = if (highlightStartOffset in 0 until highlightEndOffset) " (highlighted at $highlightStartOffset: ${text.substring(highlightStartOffset, highlightEndOffset)})" else ""
            println("[parameter info] $text$highlighted")
            return text
        }
    }
}
