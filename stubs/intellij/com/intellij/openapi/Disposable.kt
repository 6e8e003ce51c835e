// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}
