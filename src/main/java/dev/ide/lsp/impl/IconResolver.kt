package dev.ide.lsp.impl

import javax.swing.Icon
import org.eclipse.lsp4j.MessageType

/** The icon of a message type. */
internal object IconResolver {
    fun resolve(icons: (MessageType) -> Icon, type: MessageType): Icon = icons(type)
}
