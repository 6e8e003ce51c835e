// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    /**
     * The project argument is ignored in this stub: it prints and publishes only on the
     * application message bus, while the platform posts to the given project's bus.
     */
    fun notify(project: Project?) {
        println("[notification $type] $title: $content")
        ApplicationManager.getApplication().messageBus.syncPublisher(Notifications.TOPIC).notify(this)
    }
}

interface Notifications {
    fun notify(notification: Notification)

    companion object {
        @JvmField val TOPIC: Topic<Notifications> = Topic.create("notifications", Notifications::class.java)
    }
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType) = Notification(displayId, title, content, type)
}

class NotificationGroupManager private constructor() {
    private val groups = ConcurrentHashMap<String, NotificationGroup>()

    fun getNotificationGroup(groupId: String): NotificationGroup = groups.computeIfAbsent(groupId, ::NotificationGroup)

    companion object {
        private val instance = NotificationGroupManager()
        @JvmStatic fun getInstance(): NotificationGroupManager = instance
    }
}
