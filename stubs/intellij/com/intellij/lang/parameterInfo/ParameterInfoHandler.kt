// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.lang.parameterInfo

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.awt.Color

/**
 * The platform's interface also requires findElementForUpdatingParameterInfo and
 * updateParameterInfo of each handler; this stub declares neither.
 */
interface ParameterInfoHandler<ParameterOwner : Any, ParameterType : Any> {
    fun findElementForParameterInfo(context: CreateParameterInfoContext): ParameterOwner?
    fun showParameterInfo(element: ParameterOwner, context: CreateParameterInfoContext)
    fun updateUI(p: ParameterType, context: ParameterInfoUIContext)

    companion object {
        @JvmField val EP_NAME = ExtensionPointName<ParameterInfoHandler<*, *>>("com.intellij.codeInsight.parameterInfo")
    }
}

interface CreateParameterInfoContext {
    val project: Project
    val editor: Editor
    val file: PsiFile
    val offset: Int
    var itemsToShow: Array<Any>?
    var highlightedElement: Any?
    fun showHint(element: Any, offset: Int, handler: ParameterInfoHandler<*, *>)
}

interface ParameterInfoUIContext {
    fun setupUIComponentPresentation(
        text: String, highlightStartOffset: Int, highlightEndOffset: Int, isDisabled: Boolean, strikeout: Boolean, isDisabledBeforeHighlight: Boolean, background: Color?,
    ): String
    val isUIComponentEnabled: Boolean
    var currentParameterIndex: Int
}
