/*
 * Decides how a server's message is shown, and shows it. `getMessageType` maps the LSP message
 * type to a display kind, and `showMessage` turns that kind into nothing, a notification or a
 * modal dialog. Notifications go to a group looked up by an id built from the group type. Every
 * method is open, so a descriptor can override any step.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import javax.swing.Icon
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType

/**
 * How the messages of a server are shown to the user.
 */
open class ClientWindowUserInterfaceSupport {
    enum class MessageDisplayType { Notification, Dialog, Suppressed }

    enum class LanguageServerMessageGroupType { ShowMessage, RenameError }

    /** Errors are shown as dialogs, warnings and information as notifications, log messages not at all. */
    open fun getMessageType(params: MessageParams): MessageDisplayType =
        when (params.type) {
            // `Log`, and a null type, fall to the else branch and are suppressed.
            MessageType.Error -> MessageDisplayType.Dialog
            MessageType.Warning, MessageType.Info -> MessageDisplayType.Notification
            else -> MessageDisplayType.Suppressed
        }

    /**
     * The id is "Language Server " plus the enum name, e.g. "Language Server ShowMessage".
     */
    open fun getMessageGroup(type: LanguageServerMessageGroupType): NotificationGroup =
        NotificationGroupManager.getInstance().getNotificationGroup("Language Server ${type.name}")

    /** Shows the message of the [params] as the display [type] says, titled [title]. */
    open fun showMessage(project: Project, params: MessageParams, type: MessageDisplayType, title: String, icon: (MessageType) -> Icon) {
        when (type) {
            MessageDisplayType.Suppressed -> {}
            MessageDisplayType.Notification -> {
                // The severity is read from `params.type` again, so an error shown as a
                // notification stays an error; `Log` and null become information.
                val notificationType = when (params.type) {
                    MessageType.Error -> NotificationType.ERROR
                    MessageType.Warning -> NotificationType.WARNING
                    else -> NotificationType.INFORMATION
                }
                getMessageGroup(LanguageServerMessageGroupType.ShowMessage)
                    .createNotification(title, params.message, notificationType)
                    .notify(project)
            }
            // The dialog's icon comes from the caller's function for the message type.
            MessageDisplayType.Dialog -> Messages.showMessageDialog(project, params.message, title, icon(params.type))
        }
    }
}
