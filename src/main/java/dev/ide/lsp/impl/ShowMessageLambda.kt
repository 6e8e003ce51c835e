/*
 * Shows a language server message to the user in one of two ways, picked by displayType: as a
 * notification in the ShowMessage group from support, or as a message dialog. Both ways use title
 * and the client's project.
 */
package dev.ide.lsp.impl

import com.intellij.notification.NotificationType
import com.intellij.openapi.ui.Messages
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType

/**
 * Shows the [params] message either as a dialog or a notification.
 */
    internal class ShowMessageLambda(
        private val params: MessageParams,
        private val displayType: ClientWindowUserInterfaceSupport.MessageDisplayType,
        private val support: ClientWindowUserInterfaceSupport,
        private val title: String,
        private val client: LanguageServerClient
    ) {
        operator fun invoke() {
        // Only the dialog branch uses this icon.
        val icon = LanguageServerClient.messageIcon(params.type)
        // Every display type other than Notification falls through to the dialog.
        when (displayType) {
            ClientWindowUserInterfaceSupport.MessageDisplayType.Notification -> {
                // Maps the message's severity to a notification severity. Info, Log and any other
                // type become INFORMATION, so MessageType.Log maps to INFORMATION.
                val notificationType = when (params.type) {
                    MessageType.Error -> NotificationType.ERROR
                    MessageType.Warning -> NotificationType.WARNING
                    else -> NotificationType.INFORMATION
                }

                val group = support.getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.ShowMessage)
                // The notification uses the same title and text as the dialog would.
                val notification = group.createNotification(title, params.message, notificationType)
                notification.notify(client.project)
            }
            else -> Messages.showMessageDialog(
                client.project,
                params.message,
                title,
                icon
            )
        }
    }
}
