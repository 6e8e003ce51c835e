// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.w3c.dom.Element
import java.lang.reflect.Modifier
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionPointName<T : Any>(val name: String) {
    /**
     * In this stub an unknown name yields an empty list, while the platform throws for an
     * extension point that was never declared.
     */
    @Suppress("UNCHECKED_CAST")
    val extensionList: List<T> get() = synchronized(PluginDescriptors) { PluginDescriptors.extensions[name].orEmpty().toList() as List<T> }

    fun registerExtension(extension: T, parentDisposable: Disposable? = null) {
        synchronized(PluginDescriptors) { PluginDescriptors.extensions.getOrPut(name) { mutableListOf() } += extension }
        if (parentDisposable != null) Disposer.register(parentDisposable) { synchronized(PluginDescriptors) { PluginDescriptors.extensions[name]?.remove(extension) } }
    }

    companion object {
        fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
    }
}

/** The global registry, filled on first use from every META-INF/plugin.xml on the classpath. */
internal object PluginDescriptors {
    val extensions = HashMap<String, MutableList<Any>>()
    val services = HashMap<String, String>() // service interface -> implementation class

    init {
        val loader = Thread.currentThread().contextClassLoader ?: javaClass.classLoader
        for (url in loader.getResources("META-INF/plugin.xml")) {
            val sections = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("extensions")
            for (i in 0 until sections.length) {
                val section = sections.item(i) as Element
                for (j in 0 until section.childNodes.length) {
                    val element = section.childNodes.item(j) as? Element ?: continue
                    val implementation = element.getAttribute("implementation").ifEmpty { element.getAttribute("implementationClass") }
                    if (element.tagName == "projectService") {
                        val serviceImplementation = element.getAttribute("serviceImplementation")
                        services[element.getAttribute("serviceInterface").ifEmpty { serviceImplementation }] = serviceImplementation
                    } else if (implementation.isNotEmpty()) {
                        // Every extension class is loaded and instantiated when the registry is
                        // first used, while the platform creates extensions lazily on first
                        // request.
                        val cls = Class.forName(implementation, true, loader)
                        val instance = cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) }?.get(null) ?: cls.getDeclaredConstructor().newInstance()
                        extensions.getOrPut(section.getAttribute("defaultExtensionNs") + "." + element.tagName) { mutableListOf() } += instance
                    }
                }
            }
        }
    }
}
