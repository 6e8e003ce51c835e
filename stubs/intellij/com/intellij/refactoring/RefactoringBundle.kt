// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.refactoring

import java.text.MessageFormat

object RefactoringBundle {
    private val texts = mapOf("rename.title" to "Rename", "rename.dialog.title" to "Rename")

    @JvmStatic fun message(key: String, vararg params: Any?): String = texts[key]?.let { MessageFormat.format(it, *params) } ?: "!$key!"
}
