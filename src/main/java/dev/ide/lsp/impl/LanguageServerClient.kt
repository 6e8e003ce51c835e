/*
 * Connects one language server's client-side LSP calls to an IntelliJ project: documents, dynamic
 * capability registrations, workspace edits, diagnostics, messages, progress and editor refresh
 * requests. The lateinit session and configuration are assigned after construction. Most handlers
 * check whether configuration is set and log or fall back when it is not, but refreshEditors and
 * dispatchNotification require them. Progress tokens and notifications go through one
 * WorkDoneProgressManager, and non-work-done progress values go to the session's request handlers.
 * Any user interface work is switched to the EDT, and diagnostics and refresh requests are sent
 * synchronously on the project message bus. Every log text and bundle key comes from the
 * companion's string table through decrypt.
 */
package dev.ide.lsp.impl

import com.google.gson.JsonArray
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import dev.j_a.ide.lsp.DefaultServerCapabilitiesStore
import dev.j_a.ide.lsp.WorkDoneProgressManager
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.ClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp4j.RunSafely
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.Registration
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.Unregistration
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressBegin
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkDoneProgressEnd
import org.eclipse.lsp4j.WorkDoneProgressNotification
import org.eclipse.lsp4j.WorkDoneProgressReport
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Processes incoming LSP messages from the server and reflects them on the IntelliJ IDEA side.
 *
 * Receives workspace registration, capability registration, and various edit operations — takes
 * custom actions corresponding to these, and sends the results back to the server.
 *
 * @param project
 * The IntelliJ IDEA project this client is for.
 * @param descriptor
 * The server descriptor.
 */
internal class LanguageServerClient(
    val project: Project,
    val descriptor: LanguageServerDescriptor<*>,
    override val workDoneSequence: IntWorkDoneSequence,
    private val clientCapabilities: ClientCapabilities,
) : IdeLanguageClient, LanguageClientAdapter {

    /**
     * URIs of the documents managed by this client.
     */
    private val managedUris: CopyOnWriteArraySet<DocumentUri> = CopyOnWriteArraySet()

    /** The LSP session used for sending requests after the server is up and running. */
    lateinit var session: ServerSession<out LanguageServer>

    /** The LSP configuration for the server. */
    lateinit var configuration: LanguageServerConfiguration<*>

    /**
     * Internal store for server capabilities. Reflects dynamic capability registrations and
     * unregistrations on this simple store.
     */
    val serverCapabilitiesStore: ServerCapabilitiesStore = DefaultServerCapabilitiesStore()

    /** Handles processing of progress notifications. */
    private val progressManager = WorkDoneProgressManager(project) { token ->
        if (!::session.isInitialized) {
            // The progress manager calls this when a progress is cancelled. Before session is
            // assigned there is no server to notify, so it only logs a warning with the token
            // appended.
            log.warn(decrypt(22492, -14690) + token)
        } else {
            // The cancel request runs in the session's coroutine scope, so the manager's callback
            // returns without waiting for the server.
            session.coroutineScope.launch {
                session.cancelWorkDoneProgress(token)
            }
        }
    }

    /**
     * If the client does not support the given feature, logs an error from the client side.
     *
     * @param clientCapabilityRequired
     * The feature the server wants to use.
     */
    private fun requireClientFeature(clientCapabilityRequired: ClientFeature) {
        // contains compares against the ClientCapabilities object this client was built with.
        if (!clientCapabilities.contains(clientCapabilityRequired)) {
            // This only logs an error and never throws, so callers such as createWorkDoneProgress
            // still go on to do the work.
            log.error(decrypt(22472, -7432) + clientCapabilityRequired)
        }
    }

    /**
     * Cleans up the progress manager subordinate to this client.
     */
    fun disposeProgressManager() {
        // Failures during disposal are contained here, so the caller's shutdown sequence can
        // continue.
        try {
            progressManager.dispose()
        } catch (e: CancellationException) {
            // CancellationException is rethrown so that coroutine cancellation still propagates
            // instead of being logged as a failure.
            throw e
        } catch (e: Exception) {
            // Any other exception is logged at warning level together with its stack trace and is
            // then swallowed.
            Logger.getInstance(RunSafely.javaClass).warn(decrypt(22483, -905), e)
        }
    }

    /**
     * Membership is checked against the set filled by manage. The set is copy-on-write, so reads
     * and writes from different threads do not need a lock.
     */
    override fun isManaged(uri: DocumentUri): Boolean = uri in managedUris
    /**
     * Returns false when the file's URI is already managed. Set semantics prevent duplicates, so
     * one unmanage removes it.
     */
    override fun manage(file: VirtualFile): Boolean = managedUris.add(DocumentUri.of(file))

    override fun unmanage(uri: DocumentUri): Boolean {
        // remove returns false when the URI was never managed or has already been unmanaged.
        val wasManaged: Boolean = managedUris.remove(uri)

        if (!wasManaged) {
            // An unmanage for an unknown URI is logged as an error, but it has no other effect.
            log.error(decrypt(22479, 17943) + uri)
        }

        // The result reports whether a removal happened, so callers can tell whether the URI was
        // known.
        return wasManaged
    }

    /**
     * Handles progress notifications from the server.
     *
     * @param token
     * The progress token.
     */
    override fun onProgressToken(token: Either<String, Int>) {
        // The token is an Either of a string or an integer, and it is logged as given.
        log.debug(decrypt(22486, 7966) + token)
        // The token is passed on to the shared progress manager, which tracks it in the same way
        // as tokens from createWorkDoneProgress and notifyProgress.
        progressManager.handle(token)
    }

    // Dynamic Capability Registration

    override suspend fun registerCapability(params: RegistrationParams) {
        // Registrations are applied one at a time in the order the server sent them, so a later
        // entry in the same request sees the effect of an earlier one.
        for (registration: Registration in params.registrations) {
            // Requests for capabilities are answered from this store, so dynamic registrations
            // take effect there and not in the static server capabilities.
            serverCapabilitiesStore.register(registration)
        }
    }

    override suspend fun unregisterCapability(params: UnregistrationParams) {
        // The field is named unregisterations because that is its name on the LSP4J params class.
        for (unregistration: Unregistration in params.unregisterations) {
            // Each removal is applied to the same store that registerCapability filled.
            serverCapabilitiesStore.unregister(unregistration)
        }
    }

    // Server Edit Bridging

    override suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse {
        // Applying an edit needs configuration.positionEncoding. Without it, the edit is refused
        // and the server receives applied=false.
        if (!::configuration.isInitialized) {
            log.error(decrypt(22490, 24205))
            return ApplyWorkspaceEditResponse(false)
        }
        // All changes run inside one write command, so the IDE records them as a single undoable
        // action with the server's label.
        writeCommandAction(
            project,
            params.label ?: LanguageServerMessageBundle.i18n(decrypt(22495, 24317)),
        ) {
            // Positions in the edit are converted with the server's negotiated position encoding.
            // For example, UTF-16 and UTF-8 offsets differ on non-ASCII text.
            WorkspaceEditApplier.applyEdit(configuration.positionEncoding, params.edit)
        }
        // Committing on the EDT keeps PSI in step with the edited documents before the response
        // goes back to the server.
        withContext(Dispatchers.EDT) {
            PsiDocumentManager.getInstance(project).commitAllDocuments()
        }
        // Reaching this line means applied=true is reported. No failure detail is sent back from
        // this method.
        return ApplyWorkspaceEditResponse(true)
    }

    override fun telemetryEvent(summary: Any?) {
        // Telemetry events are ignored.
    }

    // Push Diagnostics

    override suspend fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {
        // Without configuration the listeners could not be told which server sent the diagnostics,
        // so the notification is dropped after an error is logged.
        if (!::configuration.isInitialized) {
            log.error(decrypt(22473, -16948))
            return
        }
        val publisher: LanguageServerPushDiagnosticsListener =
            project.messageBus.syncPublisher(LanguageServerPushDiagnosticsListener.TOPIC)
        // syncPublisher calls subscribers on this thread. Every receivedPushDiagnostics handler
        // finishes before any afterReceivedPushDiagnostics handler runs.
        publisher.receivedPushDiagnostics(configuration, diagnostics)
        publisher.afterReceivedPushDiagnostics(configuration, diagnostics)
        // Only editors of the diagnostics' document are refreshed, because the URI is passed
        // instead of null.
        refreshEditors(
            LanguageServerRefreshListener.EditorRefreshReason.TextDocumentPushDiagnostics,
            DocumentUri.of(diagnostics.uri),
        )
    }

    // Log Messages

    override suspend fun logMessage(message: MessageParams) {
        // Logger is defined in the overall server support.
        val logger: Logger = descriptor.serverSupport.logger
        // Each server log message is written at debug level, with its type and text, to the server
        // support's logger before any filtering by display type.
        logger.debug(decrypt(22494, 12865) + message.type + decrypt(22491, -5496) + message.message)

        // Decides how the message is presented to the user.
        val support: ClientWindowUserInterfaceSupport =
            descriptor.clientCustomization.windowUserInterfaceSupport

        // The customization decides the display type from the message, so the server's message
        // type alone does not decide whether the message is shown.
        val displayType: ClientWindowUserInterfaceSupport.MessageDisplayType =
            support.getMessageType(message)
        // A suppressed message is still logged at debug level above but never reaches the user
        // interface.
        if (displayType == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
            // No need to show the server log message to the user if they've suppressed it.
            return
        }

        // The configuration may not be set yet, so fall back to a generic name.
        val configurationName: String =
            (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
                ?: LanguageServerMessageBundle.i18n(decrypt(22475, 20774))

        // The display call runs on the EDT because it creates Swing UI. messageIcon is passed so
        // the customization can choose an icon for each message type.
        withContext(Dispatchers.EDT) {
            // support.showMessage receives the project, the message, the chosen display type and
            // the server name resolved above.
            support.showMessage(project, message, displayType, configurationName) { type -> messageIcon(type) }
        }
    }

    /**
     * This follows the same suppression and naming steps as logMessage, but it does not write to
     * the debug log and it shows the message through ShowMessageLambda.
     */
    override suspend fun showMessage(message: MessageParams) {
        val support: ClientWindowUserInterfaceSupport = descriptor.clientCustomization.windowUserInterfaceSupport
        // A Suppressed result ends the call before any EDT switch.
        val displayType = support.getMessageType(message)
        if (displayType == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
            return
        }
        // The server's reported name is used when both configuration and serverInfo.name exist.
        // Otherwise a bundle text is used.
        val configurationName: String =
            (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
                ?: LanguageServerMessageBundle.i18n(decrypt(22475, 20774))
        withContext(Dispatchers.EDT) {
            // The lambda object is created and invoked at once on the EDT, with this client passed
            // as its last argument.
            ShowMessageLambda(message, displayType, support, configurationName, this@LanguageServerClient)()
        }
    }

    /**
     * The server waits for the returned item. Returning null tells the server that no action was
     * chosen.
     */
    override suspend fun showMessageRequest(requestParams: ShowMessageRequestParams): MessageActionItem? {
        // A modal dialog would block tests that run headless, so tests always get null.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            // Message requests are not shown in unit tests.
            return null
        }

        // See above for comments on this.
        val configurationName: String =
            (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
                ?: LanguageServerMessageBundle.i18n(decrypt(22474, -32409))
        // The dialog is modal Swing UI, so it has to run on the EDT. Its result becomes the return
        // value of the whole call.
        return withContext(Dispatchers.EDT) {
            // A missing actions list is treated the same as an empty one.
            val actions: List<MessageActionItem> = requestParams.actions.orEmpty()
            // With no actions a single OK button is shown. For example, with no actions the choice
            // is 0 and getOrNull(0) on the empty list still returns null.
            val options: Array<String> =
                if (actions.isEmpty()) arrayOf(Messages.getOkButton()) else actions.map { it.title }.toTypedArray()
            // The buttons are numbered 0, 1 and so on, in the order of the options array. The 0
            // argument makes the first button the default.
            val choice: Int = Messages.showDialog(
                project,
                requestParams.message,
                configurationName,
                options,
                0,
                messageIcon(requestParams.type),
            )
            // A choice that is negative or out of range gives null and not an exception. For
            // example, with two actions a choice of 1 returns the second item.
            actions.getOrNull(choice)
        }
    }

    override suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult {
        return withContext(Dispatchers.EDT) {
            // The URI is looked up as a virtual file URL. A URI the file system cannot resolve
            // gives null.
            val file: VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(params.uri)
            if (file == null) {
                // Failure is reported to the server instead of an exception being thrown.
                ShowDocumentResult(false)
            } else {
                // A missing takeFocus value is treated as false, so the file opens without taking
                // focus.
                OpenFileDescriptor(project, file).navigate(params.takeFocus == true)
                ShowDocumentResult(true)
            }
        }
    }

    override suspend fun getWorkspaceFolders(): List<WorkspaceFolder>? {
        // The descriptor decides which folders belong to this project.
        val workspaceFolders = descriptor.workspaceFolders.findWorkspaceFolders(project)
        // Every folder the descriptor finds is mapped with toWorkspaceFolder, so the list order
        // follows that returned by findWorkspaceFolders.
        return workspaceFolders.map { toWorkspaceFolder(it) }
    }

    // Custom Configurations

    override suspend fun getConfiguration(params: ConfigurationParams): List<Any?>? {
        val resolver: ClientConfiguration = descriptor.clientConfiguration
        // The result has one value per requested item, in the same order, which is the order the
        // LSP workspace/configuration response requires. An item the resolver cannot answer can
        // appear as null.
        return params.items.map { item -> resolver.getConfigurationValue(item) }
    }

    override suspend fun createWorkDoneProgress(params: WorkDoneProgressCreateParams) {
        // A missing client capability is only logged, and the progress is created anyway.
        requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)
        // Creating the token here lets begin, report and end notifications with the same token be
        // matched to it later.
        progressManager.create(params.token)
    }

    override fun notifyProgress(params: ProgressParams) {
        // A left value is a standard work-done notification. A right value is a partial result for
        // a request in progress.
        if (params.value.isLeft) {
            requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)

            // requireNotNull throws IllegalArgumentException when the token is missing, so a
            // notification without a token is never passed on.
            val token: Either<String, Int> =
                requireNotNull(params.token) { decrypt(22493, 13300) }
            val notification: WorkDoneProgressNotification = params.value.left

            // Begin, report and end are expected in that order for each token. A null cancellable
            // counts as false, and the percentage is passed on unchanged, even when it is null.
            when (notification) {
                is WorkDoneProgressBegin ->
                    progressManager.begin(
                        token,
                        notification.title,
                        notification.message,
                        notification.cancellable == true,
                        notification.percentage,
                    )
                is WorkDoneProgressReport ->
                    progressManager.report(
                        token,
                        notification.message,
                        notification.cancellable == true,
                        notification.percentage,
                    )
                is WorkDoneProgressEnd ->
                    progressManager.end(token, notification.message)
                else -> {
                    // A notification is either of begin, report, or end, so this case
                    // should never be executed.
                }
            }
        } else if (params.value.isRight) {
            // Partial results also need a token, because the token is the key used to find the
            // waiting request.
            val token: Either<String, Int> =
                requireNotNull(params.token) { decrypt(22488, -15264) }
            val notification: Any? = params.value.right
            // dispatchNotification matches the value to the waiting request's handler.
            dispatchNotification(token, notification)
        }
    }

    override fun logTrace(params: LogTraceParams) {
        // NO-OP
    }

    // Refreshing Editor Components

    override suspend fun refreshSemanticTokens() {
        // This and the refresh methods below differ only in the reason they pass. None of them
        // passes a URI, so every matching editor is refreshed.
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.SemanticTokens)
    }

    override suspend fun refreshCodeLenses() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.CodeLenses)
    }

    override suspend fun refreshInlayHints() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.InlayHints)
    }

    override suspend fun refreshInlayValues() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.InlayValues)
    }

    override suspend fun refreshWorkspaceDiagnostics() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.WorkspaceDiagnostics)
    }

    /**
     * Notifies the refresh listeners that editors need to be refreshed.
     *
     * @param reason
     * The reason for the refresh.
     * @param uri
     * The URI which needs to be refreshed. Default is none, i.e. refresh all possible.
     */
    private fun refreshEditors(reason: LanguageServerRefreshListener.EditorRefreshReason, uri: DocumentUri? = null) {
        // The assertion only takes effect when JVM assertions are enabled. Either way, the
        // configuration read below needs the property to be set.
        assert(::configuration.isInitialized) { decrypt(22481, -1394) }
        val publisher: LanguageServerRefreshListener =
            project.messageBus.syncPublisher(LanguageServerRefreshListener.TOPIC)
        // A null URI means the refresh applies to all documents. publishDiagnostics passes a
        // single document instead.
        publisher.refreshRequested(configuration, reason, uri)
        // The after-notification is sent only once every refreshRequested subscriber has returned,
        // because the publisher is synchronous.
        publisher.afterRefreshRequested(configuration, reason, uri)
    }

    /**
     * Having received a progress notification with a non-work-done value from the server, sends it
     * to the request waiting for it.
     *
     * @param token
     * The token associated with the subject of the notification.
     * @param param
     * The notification parameters.
     */
    private fun dispatchNotification(token: Either<String, Int>, param: Any?) {
        // Reading session.requestHandlers needs session to be assigned. The map is keyed by the
        // same Either token that the request registered.
        val handler = session.requestHandlers[token]
        if (handler == null) {
            // The check avoids building the message string when debug logging is off.
            if (log.isDebugEnabled) {
                log.debug(decrypt(22484, -25291) + token)
            }
            // A value whose token has no waiting handler is dropped.
            return
        }
        // Both null and an empty JSON array mean there are no partial results, so the handler is
        // told to resolve as empty.
        if (param == null || (param is JsonArray && param.isEmpty)) {
            log.debug(decrypt(22487, -994) + token)

            // Each handler runs in its own scope, so notifyProgress returns without waiting for
            // the handler to finish.
            handler.scope.launch {
                handler.resolveEmpty()
            }

            return
        }
        // Only a JsonArray is accepted as a non-empty value, and the cast on the next line gives
        // it that type.
        assert(param is JsonArray) { decrypt(22480, 728) }
        val array: JsonArray = param as JsonArray
        handler.scope.launch {
            // The handler receives the whole array from one notification. Several notifications
            // for the same token each cause a separate resolve call.
            handler.resolve(array)
        }
    }

    /**
     * The companion holds the shared string table, the logger and messageIcon. Its property
     * initializers and init block run in the order they appear.
     */
    companion object {
        /** Encrypted string table, decoded on demand by [decrypt]. */
        private val encryptedStrings: Array<String?>
        /**
         * This is a lazy cache. Slot i is filled on the first decrypt call that maps to i and is
         * reused after that.
         */
        private val decryptedStrings: Array<String?>

        /**
         * decrypt uses the low byte of a stored string's first character as an index into this
         * 256-entry table. The value found there is subtracted from both seed bytes.
         */
        private val stringKeyTable: IntArray = intArrayOf(
            252, 101, 37, 66, 184, 158, 79, 31, 60, 99,
            220, 156, 154, 235, 199, 237, 89, 135, 68, 239,
            217, 54, 132, 146, 153, 118, 172, 117, 196, 249,
            130, 122, 251, 212, 133, 126, 121, 124, 97, 167,
            50, 42, 242, 21, 83, 125, 16, 163, 45, 20,
            254, 192, 155, 100, 39, 206, 181, 243, 53, 129,
            147, 236, 207, 120, 29, 32, 210, 107, 186, 159,
            230, 149, 152, 71, 24, 103, 145, 78, 191, 63,
            116, 2, 91, 195, 55, 17, 170, 144, 136, 244,
            52, 28, 27, 248, 250, 179, 205, 22, 166, 15,
            197, 138, 6, 61, 151, 221, 238, 174, 223, 38,
            139, 108, 127, 161, 240, 75, 193, 51, 162, 23,
            247, 255, 82, 11, 80, 62, 9, 173, 175, 26,
            215, 169, 86, 128, 98, 137, 160, 142, 25, 93,
            104, 143, 3, 58, 1, 12, 131, 69, 219, 36,
            13, 201, 157, 10, 92, 64, 8, 165, 204, 227,
            87, 229, 216, 203, 198, 84, 34, 102, 35, 74,
            253, 228, 110, 209, 67, 134, 5, 185, 140, 90,
            56, 123, 14, 168, 40, 59, 77, 148, 94, 57,
            183, 73, 7, 46, 211, 72, 141, 226, 214, 182,
            0, 81, 18, 246, 70, 43, 188, 208, 231, 189,
            4, 177, 41, 187, 33, 95, 109, 213, 234, 44,
            224, 113, 112, 65, 150, 194, 85, 106, 114, 19,
            245, 47, 200, 49, 30, 111, 88, 190, 225, 178,
            176, 115, 164, 218, 202, 76, 105, 171, 241, 48,
            233, 232, 119, 222, 180, 96,
        )

        /**
         * Both arrays have to be filled before log is initialized, because log's initializer calls
         * decrypt.
         */
        init {
            // Two packed blobs of length-prefixed chunks, each chunk masked with its blob's key.
            val strings = arrayOfNulls<String>(21)
            // count is the next free slot in strings. Together the two blobs must give at most 21
            // chunks, or the write goes out of bounds.
            var count = 0
            // Each chunk after the first is preceded by one character holding its length. The
            // first chunk of each blob has no prefix, so its length is set in chunkLength.
            var blob = "\u00bc\u000c\u008b;\u00f8\u00f5\u00ae\u00ad\u00a7\u001e\u009a?\u00b4\u00a4-\u00ba\u00fa\u00f3\u0096?n\$\u00c4\u00b8\u00f8\u009bQ\u0019\u0009S\u00add\u00dd\$\u00a9\u00dc=2\u00a4\u00f9\u00dfO\u0005\u0092\u000bD\u008bo\u00f0\u0017\u00e0\u009b'\u0019\u00c7>jHqb\u0095c)%r\u0019\u00a6\u0002'\u0086\u001f\u00b6w8\u00de2\u0009\u00ac\u0099\n\u00ca\u00cc\u00c7&\u009d2W0}\u00ca\u0017]}\u00fc\u00af\u00aa\u00b1\u0003\u00fdj\u000c+}\u0081M\u00b6\u00e8Yzf\u00d2G\u00aa@0\u00e8\u00e7\u0087}\u0098P\u009bh\u009a&\u00e2_\u00dd\u00d5VN\u0089\u00ee\u00a2\\P2\u00d1\u00d3\u00f4\u00fc\u00c1\u001a\u0090\u000b\"\u00df\u001a\u00be\u00d6\u0015\$Q\u008c\u0081\u00e1\u0001G\u008b\u00fe\u009b6\u00e0\u00f6\u00a8V0t\u0086\u00ca\u00c7\u0092\u00cd\u00b2V\u00ce\u008a\u00e5m\u00ea\u0014\u009a4\u00d2\u0086\u0017\u000eD\u00b1\u00cdz\u00a4\u00bd\u00c1K\u00a2\u001b\u00e4\u00f4#\u0018%\u00f9q\u00c0\u00ca\u00fc\u00a3\u009f\u00ee\u00c0d\u00ecOb:A\u0080\u00c7\u00d4\u00c8\u001b|\u00e1U\u00bb\u00f8O\u009e\u00b6\u0005#\u00f1\u00df\u0013\u00a4\u00bcS\u00f16\u0008xlA\u00d8R\u00ee\u001e\u00a1#)\u00a7za\u008egz}\u009d\u00d8\u0015\u00ae\u00e0\u0080\u00e6\u00ba\u0083\u00f3\u00b9l\u009fya\u00dc\u00e0\u0002D\u009bl\u0097w\u00f2tm6Pp\u00c0\n\u00a9\u00a8\u0097Ye/2\u00f13\u00b5\u0000\u00af\u00a4\u00a6\u00b9\u009dw\u00ebew2\u00abg#\u00e4\u0012\u0098\u00e4\u00fa\u00d5Y\u00f8.\u000b\u0015\u0081'5\u00cd\u00c2\u00b3\u00d6T\u00d4\u001dw^\u00fb\u00ae\u00b2>\u00c8V\u0006\u00e7\u0095\u0098\u00dd\u00b9\u00d63d\u00a68\u00d0\u00dcAu5\u00b7-\u0004\r\u00aeFH\u00be]\u00815e\u00a1*\u00e2h\u00ff\u00a4\u00a7D\u0091<\u00b9W\u009c\u00a7\u0016=\u0087(\u00a5|\u00d4\u008a\u0097\u0088\u00155\u009e\u0096\u0007\u00d3\u00bf\"-\u001bG\u00e5\u00a93R+\u00d7\u00ee\nu\$NeT1QAu\u00b0,\u0083K\u00c8\nAy\u008e\u00c7Mx\u00e0^ \u00d4\u00f7\u00cd\u00f5\u00aap<k\u0085\u009eZ\\w\u00a9]z.L\u00a02\u009a\u00fa\u0016M\u00df\u00f5\u00a4`SjSq\u0019\u00fb\u00a4\u00ce\u0087\u00ab[\u001b\u0097\u0084\u00a0y\u0011`\u009d\u00c2\u00f2(\u00dcx\u00c4\u00d1_\\\u00d2\u00b7\u0006\u00e7\u0095\u0098\u00dd\u00b9\u00d65)\u00d6\u00e1\u0081\u00f9\u00cf\"\u00fa\u00c9n\u00c3\u00d5U\u00a0\u00112\u0085j\u00e5\u0016O\u0093Hul}\u00d2c\u008a#\u00d6g\u00f4Pl\u0017\u000em\u008e\u0080\u00f2\u0085\u0005\u00f5\u00b2\u00a3\n+\u009f\u00a2\u0095m\u008e\u001c\u001e\u0007\u00b9\u0092J\u0092\u00ea\u00c5\u009c\u00f8\u00a3!\u00b6\u0081J\u0016&\u00c7^\u0083;\u0009\u00a3\u000c\u0099\u001f\u00e9\u0084"
            // Each character is XORed with key xor mask. For example, with key 95 and index 0 the
            // mask is 16, so the XOR value is 95 xor 16 = 79.
            var key = 95
            var chunkLength = 3
            // Starting at -1 lets the increment at the top of the loop step past the length-prefix
            // character. On the first pass it lands on 0.
            var position = -1
            var lastBlob = false
            while (true) {
                // After the first chunk, position points at a length prefix, and the increment
                // moves it to the first character of that chunk.
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                for (index in chars.indices) {
                    // The mask repeats every seven characters of a chunk and restarts at index 0
                    // for each new chunk.
                    val mask = when (index % 7) {
                        0 -> 16
                        1 -> 121
                        2 -> 124
                        3 -> 36
                        4 -> 47
                        5 -> 36
                        else -> 30
                    }
                    // This XOR is applied once per character and gives the stored form that
                    // decrypt later transforms.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                // Interning makes equal strings share one instance.
                strings[count++] = String(chars).intern()
                // Now position points just past the chunk, at the next chunk's length prefix, if
                // there is one.
                position += chunkLength
                if (position < blob.length) {
                    // The prefix character's code is the length of the next chunk.
                    chunkLength = blob[position].code
                    continue
                }
                // The loop ends after the second blob has been used up. The first blob's end only
                // switches to the second blob.
                if (lastBlob) {
                    break
                }
                lastBlob = true
                // The second blob is read with the same layout but its own key and first-chunk
                // length, and count continues from where the first blob stopped.
                blob = "3\u00af\u0001\u009a@\u008e\u00b6[\n6l\u00e5R\u0004\u00cb\u00bb\u000bo\u00e6\u008b1\u0015\u00ff\u0092\u000f\u00d1&@5^+\u00b1\u00e4\u001cq\u0001\u00e5G\u00f2}x\u00da\u000bY'\u00b6g\u0003\u000c\u00b8\u00fdL\u00ce\u00f37k\u0009\u001c\u00ad\u0011\u00adj\u00d3\u00a0\u001e\u00cd\u00fdP\u00f3\u00e9Atqt[\u00aa\u00f9/&m2^?\u00e4E\u0000\u00b5Pu\u00b1\u00dar2\u0095\u00a62\u0082U\u000b\u001bG@\\\u00d9*iY2\u001a\u00c7\u00af\u00d9[\u00a0R\u000c.]\u00b4'\u0004\u00ec\u00c1\u00f2\u00eeIs}R\u00ed\u00ce\u001e\r\u00a3=\u0001\u000c\u00a0\u0082D\u00e8N\u00b36yN0bx\u00de\u008e\u001e\u000f3S?\u000b\u0087\u00c6\u00d5N\u00afq\u008a\u0088qS\u00f7\u00a0\u008f}\u00fd\u001b5\u00bf\u00d7\u007f< \u001dZ\u0095\u0005\u00ea\u00a0]\u008a\u00e7\u00ad\u00edbB\u0001\u00b2\u00e1"
                key = 44
                chunkLength = 28
                // Resetting position to -1 makes the next pass start at index 0 of the new blob.
                position = -1
            }
            encryptedStrings = strings
            // The cache has the same size as the string table, and every slot is null until its
            // first decrypt.
            decryptedStrings = arrayOfNulls(21)
        }

        /**
         * This is declared after the init block so that the decrypt call here finds both string
         * arrays already filled.
         */
        private val log: Logger = Logger.getInstance(decrypt(22489, 18186))

        /** The icon of a message type. */
        fun messageIcon(type: MessageType): Icon =
            when (type) {
                // Error and Warning get their own icons. Every other message type, including Info
                // and Log, gets the information icon.
                MessageType.Error -> AllIcons.General.Error
                MessageType.Warning -> AllIcons.General.Warning
                else -> AllIcons.General.Information
            }

        /**
         * id selects the stored string and seed sets the two starting keys. A given id is decoded
         * only once, and the result is cached no matter which seed later calls pass.
         */
        private fun decrypt(id: Int, seed: Int): String {
            // XOR with 0x57db maps each id to a slot. For example, 22492 xor 22491 is 7, so
            // decrypt(22492, …) uses slot 7.
            val index = (id xor 0x57db) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The starting keys depend on the stored string's own first character, looked up
                // through stringKeyTable.
                val tableValue = stringKeyTable[chars[0].code and 0xff]
                // The low byte of the seed starts the key for even positions. For example, seed
                // -14690 has low byte 0x9E, which is 158.
                var evenKey = (seed and 0xff) - tableValue
                // Adding 256 wraps a negative difference back into the range 0 to 255, so the key
                // always fits in one byte.
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The second byte of the seed starts the key for odd positions. For seed -14690,
                // seed and 0xffff is 0xC69E, which gives 198.
                var oddKey = ((seed and 0xffff) ushr 8) - tableValue
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each have their own key, so the two bytes of the seed are
                // applied to alternating characters.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, its key is rotated right by 3 within 8 bits and
                        // XORed with the character just produced. Each character therefore depends
                        // on all earlier characters at the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning matches the init block, so equal texts share one instance. Later calls
                // skip the loop and return this cached string.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
