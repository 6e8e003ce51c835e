// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.diagnostic

/** Writes `LEVEL [category] message` (and the stack trace) to System.err. */
class Logger private constructor(private val category: String) {
    val isDebugEnabled: Boolean get() = System.getProperty("idea.log.debug").orEmpty().split(',').let { "true" in it || category in it }

    fun debug(message: String?) = debug(message, null)
    fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) log("DEBUG", message, t) }
    fun info(message: String?) = log("INFO", message, null)
    fun info(message: String?, t: Throwable?) = log("INFO", message, t)
    fun warn(message: String?) = log("WARN", message, null)
    fun warn(message: String?, t: Throwable?) = log("WARN", message, t)
    fun warn(t: Throwable) = log("WARN", t.message, t)
    fun error(message: String?) = log("ERROR", message, null)
    fun error(message: String?, t: Throwable?) = log("ERROR", message, t)
    fun error(t: Throwable) = log("ERROR", t.message, t)

    private fun log(level: String, message: String?, t: Throwable?) = synchronized(System.err) {
        System.err.println("$level [$category] $message")
        t?.printStackTrace(System.err)
    }

    companion object {
        @JvmStatic fun getInstance(category: String): Logger = Logger(category)
        @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger(cls.name)
    }
}
