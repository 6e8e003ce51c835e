// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object AllIcons {
    object General {
        @JvmField val Error: Icon = BlankIcon("Error")
        @JvmField val Warning: Icon = BlankIcon("Warning")
        @JvmField val Information: Icon = BlankIcon("Information")
    }
}

private class BlankIcon(private val name: String) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
    override fun toString() = name
}
