package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project

/**
 * The language servers of a project.
 */
interface LanguageServerManager {
    /** The configurations of the running servers that match the [predicate]. */
    fun findServerConfigurations(predicate: (LanguageServerConfiguration<*>) -> Boolean): List<LanguageServerConfiguration<*>>

    /** Stops every server of the project and starts it again. */
    suspend fun restart()

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager = project.getService(LanguageServerManager::class.java)
    }
}
