// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class DataKey<T>(val name: String) {
    companion object {
        /**
         * Each call makes a distinct key with identity equality, so keys created twice with one
         * name don't see each other's data, unlike the platform, which keeps one key per name.
         */
        @JvmStatic fun <T> create(name: String): DataKey<T> = DataKey(name)
    }
}

interface DataContext {
    fun <T> getData(key: DataKey<T>): T?
}

object CommonDataKeys {
    @JvmField val PROJECT: DataKey<Project> = DataKey("project")
    @JvmField val EDITOR: DataKey<Editor> = DataKey("editor")
    @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey("virtualFile")
    @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey("psi.File")
}

object SimpleDataContext {
    @JvmStatic fun builder(): Builder = Builder()

    class Builder {
        private val values = HashMap<DataKey<*>, Any?>()

        fun <T> add(key: DataKey<T>, value: T?): Builder = apply { values[key] = value }

        fun build(): DataContext = object : DataContext {
            private val data = HashMap(values)
            @Suppress("UNCHECKED_CAST") override fun <T> getData(key: DataKey<T>): T? = data[key] as T?
        }
    }
}
