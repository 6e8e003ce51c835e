// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.command

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T = withContext(Dispatchers.EDT) {
    CommandProcessor.lastCommandName = commandName
    action()
}

object CommandProcessor {
    @Volatile var lastCommandName: String? = null

    @JvmStatic fun getInstance(): CommandProcessor = this
}
