// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginDescriptors
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusImpl
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

interface DumbAware

class Project(val basePath: String?, val name: String) {
    val messageBus: MessageBus = MessageBusImpl()
    private val services = LinkedHashMap<Class<*>, Any>()
    @Volatile var isDisposed: Boolean = false
        private set

    /** One instance per class, created with a `(Project)` or no-arg constructor of the plugin.xml implementation. */
    fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
        serviceClass.cast(services.getOrPut(serviceClass) {
            val implementation = synchronized(PluginDescriptors) { PluginDescriptors.services[serviceClass.name] }?.let { Class.forName(it, true, serviceClass.classLoader) } ?: serviceClass
            implementation.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }?.newInstance(this)
                ?: implementation.getDeclaredConstructor().newInstance()
        })
    }

    internal fun dispose() {
        synchronized(services) { services.values.reversed() }.filterIsInstance<Disposable>().forEach { Disposer.dispose(it) }
        isDisposed = true
    }
}

class ProjectManager private constructor() {
    /** Creates the project and runs every `com.intellij.postStartupActivity` on this (non-EDT) thread. */
    fun loadAndOpenProject(basePath: String): Project {
        ThreadingAssertions.assertBackgroundThread()
        val project = Project(basePath, Path.of(basePath).fileName?.toString() ?: basePath)
        // Startup activities run to completion before the project is returned, while the platform
        // runs them in the background after the project opens.
        runBlocking { ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList.forEach { it.execute(project) } }
        return project
    }

    fun closeProject(project: Project) {
        FileEditorManager.getInstance(project).run { openFiles.forEach { closeFile(it) } }
        project.dispose()
    }

    companion object {
        private val instance = ProjectManager()
        @JvmStatic fun getInstance(): ProjectManager = instance
    }
}
