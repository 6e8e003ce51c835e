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
        val icon = IconResolver.resolve(LanguageServerClient.icons, params.getType())
        when (displayType) {
            ClientWindowUserInterfaceSupport.MessageDisplayType.Notification -> {
                val notificationType = when (params.getType()) {
                    MessageType.Error -> NotificationType.ERROR
                    MessageType.Warning -> NotificationType.WARNING
                    else -> NotificationType.INFORMATION
                }

                val group = support.getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.ShowMessage)
                val notification = group.createNotification(title, params.getMessage(), notificationType)
                val project = LanguageServerClient.getProject(client)
                notification.notify(project)
            }
            else -> Messages.showMessageDialog(
                LanguageServerClient.getProject(client),
                params.getMessage(),
                title,
                icon
            )
        }
    }
}
