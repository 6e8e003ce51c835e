// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.refactoring.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.refactoring.rename.RenamerFactory
import com.intellij.util.concurrency.ThreadingAssertions

class RenameElementAction {
    companion object {
        /** On the EDT: runs the first renamer of all RenamerFactory extensions; false when there is none. */
        fun performRename(dataContext: DataContext): Boolean {
            ThreadingAssertions.assertEventDispatchThread()
            val renamer = RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(dataContext) }.firstOrNull()
            println("[rename] " + (renamer?.getPresentableText() ?: "nothing to rename"))
            renamer?.performRename()
            return renamer != null
        }
    }
}
