/*
 * Runs a rename in the editor through the language servers configured for the current file. The
 * interactive path runs under a modal progress dialog started from the event thread. It first asks
 * servers for linked editing ranges, and if one returns ranges, it starts linked editing and sends
 * no rename. Otherwise it tries each rename-capable server in turn: it may call prepareRename to
 * locate the identifier, then hands the first usable target to a rename action on the EDT. The
 * test path sends a rename with a given name to every rename-capable server and applies each
 * returned workspace edit in a write command. Server errors and read-only failures become
 * notifications, and message keys come from an encoded string table that is decoded on demand and
 * cached.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.rename.Renamer
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle.i18n
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.features.rename.TestableRenamer
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.rename.linkedEditingRange.LinkedEditingRangeTarget
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.LinkedEditingRangeParams
import org.eclipse.lsp4j.LinkedEditingRanges
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior
import org.eclipse.lsp4j.PrepareRenameResult
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.RenameParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.Either3

/**
 * Holds only the data context of the invoking action. Each entry point re-reads the project,
 * editor and file from it, so a context that lacks any of them makes the call do nothing.
 */
class LanguageServerChoosingRenamer(private val dataContext: DataContext) : Renamer, TestableRenamer, DumbAware {

    /**
     * The bundle key for the label is taken from the encoded string table and then resolved
     * through i18n.
     */
    override fun getPresentableText(): String = i18n(decodedString(-3512, -10713))

    /**
     * Must run on the event thread, because it reads the caret and then blocks under a modal
     * progress. The caret offset is captured once, before any background work, so moving the caret
     * later does not change the target. Linked editing takes priority: the server rename flow runs
     * only when no server returned linked ranges.
     */
    override fun performRename() {
        ThreadingAssertions.assertEventDispatchThread()

        // A missing project, editor or file ends the call silently, with no message to the user.
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
        val virtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val document = editor.document
        val editorOffset = editor.caretModel.offset
        val fileUri = DocumentUri.of(virtualFile)

        // Blocks the event thread while the suspend block runs behind a modal dialog. Steps that
        // touch UI switch back to Dispatchers.EDT explicitly.
        runWithModalProgressBlocking(project, i18n(decodedString(-3509, -17103))) {
            // A true result means linked editing was started, so the rename flow is skipped
            // entirely.
            if (renameWithLinkedEditingRanges(project, fileUri, virtualFile, editor, document, editorOffset)) {
                return@runWithModalProgressBlocking
            }

            performInteractiveLanguageServerRename(project, virtualFile, editor, editorOffset, fileUri)
        }
    }

    /**
     * Test-only entry point; the assertion is checked only when JVM assertions are enabled. It
     * sends the same newName to every rename-capable server in list order. The Boolean from
     * sendRenameRequest is ignored, so a failure with one server does not stop the requests to the
     * others.
     */
    override fun performRename(newName: String) {
        assert(ApplicationManager.getApplication().isUnitTestMode) { decodedString(-3516, 28016) }

        ThreadingAssertions.assertEventDispatchThread()

        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
        val virtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val document = editor.document
        val editorOffset = editor.caretModel.offset
        val fileUri = DocumentUri.of(virtualFile)
        val languageServerConfigurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { supportsRename(virtualFile, it) }

        // Returning here avoids opening a progress dialog when no server can rename this file.
        if (languageServerConfigurations.isEmpty()) {
            return
        }

        runWithModalProgressBlocking(project, i18n(decodedString(-3510, -27675))) {
            for (languageServerConfiguration in languageServerConfigurations) {
                // The position is computed separately for each server, because each configuration
                // carries its own position encoding. The same offset can therefore map to a
                // different character column for different servers.
                val positionToApply = readAction { positionAt(languageServerConfiguration, document, editorOffset) }
                sendRenameRequest(languageServerConfiguration, fileUri.asIdentifier(), positionToApply, newName)
            }
        }
    }

    /**
     * Tries rename-capable servers in order, and the first one for which the per-server overload
     * returns true ends the search. If no server yields a target, or a ResponseErrorException
     * escapes, ReportRenameErrorAction is created on the EDT. It receives the caught exception, or
     * null when the servers simply had nothing to rename. An empty server list goes straight to
     * that report with null.
     */
    private suspend fun performInteractiveLanguageServerRename(
        project: Project,
        virtualFile: VirtualFile,
        editor: Editor,
        editorOffset: Int,
        fileUri: DocumentUri
    ) {
        val languageServerConfigurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { supportsRename(virtualFile, it) }

        // Stays null unless a server request throws a response error.
        var responseErrorException: ResponseErrorException? = null

        try {
            val textDocumentIdentifier = fileUri.asIdentifier()
            for (languageServerConfiguration in languageServerConfigurations) {
                // A response error thrown by any server leaves this loop at once, so the remaining
                // servers are not tried.
                if (performInteractiveLanguageServerRename(
                        project,
                        languageServerConfiguration,
                        editor,
                        editorOffset,
                        virtualFile,
                        textDocumentIdentifier
                    )
                ) {
                    return
                }
            }
        } catch (responseError: ResponseErrorException) {
            responseErrorException = responseError
        }

        // Reached on two paths: when no server produced a target (the exception is null) and when
        // a server reported an error.
        withContext(Dispatchers.EDT) {
            ReportRenameErrorAction(editor, responseErrorException)
        }
    }

    /**
     * Returns false when the server answered prepareRename with null, or when no identifier text
     * could be derived, so the caller moves on to the next server. Returns true once the rename
     * action has been created. prepareRename is sent only if this server supports it; otherwise
     * the response stays null and identifierText falls back to the client's syntax support.
     */
    private suspend fun performInteractiveLanguageServerRename(
        project: Project,
        languageServerConfiguration: LanguageServerConfiguration<out Any>,
        editor: Editor,
        editorOffset: Int,
        virtualFile: VirtualFile,
        textDocumentIdentifier: TextDocumentIdentifier
    ): Boolean {
        // The offset-to-position conversion reads the document, so it runs inside a read action.
        val positionToApply = readAction { positionAt(languageServerConfiguration, editor, editorOffset) }
        val prepareRenameResponse = if (languageServerConfiguration.isSupported(
                virtualFile,
                ServerFeatures.TextDocument.prepareRename,
                null
            )
        ) {
            // A null reply counts as "nothing renameable here for this server" and makes the
            // caller try the next one.
            languageServerConfiguration.sendRequestAsync(
                PrepareRenameRequest(
                    textDocumentIdentifier,
                    positionToApply
                )
            ) ?: return false
        } else {
            null
        }

        // Computed under a read action because it reads the document text. A null result, for
        // example when the server declines default behaviour, also moves on to the next server.
        val renameTarget: String =
            readAction { identifierText(editor, prepareRenameResponse, languageServerConfiguration, editorOffset) }
                ?: return false

        // Created on the EDT with the current identifier text, this server and the position
        // computed above. Once it is created, this server counts as handled whatever the user does
        // next, and the caller stops trying others.
        withContext(Dispatchers.EDT) {
            ApplyRenameEditAction(
                project,
                languageServerConfiguration,
                renameTarget,
                textDocumentIdentifier,
                positionToApply,
                this@LanguageServerChoosingRenamer
            )
        }
        return true
    }

    /**
     * Returns true when the server sent no edit (nothing to apply) or the edit was applied.
     * Returns false after turning a read-only failure or a server response error into an error
     * notification in the server's rename-error message group. Any other exception propagates to
     * the caller.
     */
    internal suspend fun sendRenameRequest(
        languageServerConfiguration: LanguageServerConfiguration<*>,
        textDocumentIdentifier: TextDocumentIdentifier,
        positionToApply: Position,
        newName: String
    ): Boolean {
        try {
            val renameParams = RenameParams(textDocumentIdentifier, positionToApply, newName)
            // A null response is treated as success with nothing to change, so no write command is
            // opened.
            val response =
                languageServerConfiguration.sendRequestAsync(RenameRequest(renameParams)) ?: return true

            // Wrapping the edit in writeCommandAction applies it under write access as one
            // command, titled with a refactoring bundle message.
            writeCommandAction(languageServerConfiguration.project, RefactoringBundle.message(decodedString(-3515, -28443))) {
                applyWorkspaceEdit(languageServerConfiguration, response)
            }
        } catch (readOnlyModificationException: ReadOnlyModificationException) {
            languageServerConfiguration.descriptor.clientCustomization.windowUserInterfaceSupport
                .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
                .createNotification(
                    i18n(decodedString(-3507, 15930)),
                    i18n(decodedString(-3514, 24787)),
                    NotificationType.ERROR
                )
                .notify(languageServerConfiguration.project)
            return false
        } catch (responseError: ResponseErrorException) {
            // When the server supplied a message, the description includes the error code and the
            // message passed through escapeForHtml, so markup in the server's text is not
            // rendered. With no message, a generic description is used instead.
            val errorDescription = if (responseError.responseError?.message != null) {
                i18n(
                    decodedString(-3506, -19581),
                    responseError.responseError!!.code,
                    MarkupEscaping.escapeForHtml(responseError.responseError!!.message)
                )
            } else {
                i18n(decodedString(-3508, -23341))
            }

            languageServerConfiguration.descriptor.clientCustomization.windowUserInterfaceSupport
                .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
                .createNotification(
                    i18n(decodedString(-3505, -19399)),
                    errorDescription,
                    NotificationType.ERROR
                )
                .notify(languageServerConfiguration.project)
            return false
        }

        return true
    }

    /**
     * Asks each server that supports linked editing ranges in turn, and the first one returning a
     * non-empty list wins. The target records the text of the first range, the file URI, the caret
     * offset, the server id and all the returned ranges. Returns false when no server answered
     * with ranges, which lets the caller fall back to the rename flow.
     */
    private suspend fun renameWithLinkedEditingRanges(
        project: Project,
        fileUri: DocumentUri,
        virtualFile: VirtualFile,
        editor: Editor,
        document: Document,
        editorOffset: Int
    ): Boolean {
        val languageServerConfigurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { supportsLinkedEditingRange(virtualFile, it) }

        for (languageServerConfiguration in languageServerConfigurations) {
            val positionToApply = readAction { positionAt(languageServerConfiguration, document, editorOffset) }

            val linkedEditingRangesParams = LinkedEditingRangeParams()
            linkedEditingRangesParams.textDocument = fileUri.asIdentifier()
            linkedEditingRangesParams.position = positionToApply

            val foundLinkedEditingRanges = languageServerConfiguration
                .sendRequestAsync(LinkedEditingRangeRequest(linkedEditingRangesParams))

            // A null reply or an empty range list means this server has no linked ranges here, so
            // the next server is tried.
            if (foundLinkedEditingRanges == null || foundLinkedEditingRanges.ranges.isEmpty()) {
                continue
            }

            // The first range is converted to a document TextRange using this server's position
            // encoding; the list is known to be non-empty at this point.
            val foundOriginalRange =
                readAction { firstLinkedRange(languageServerConfiguration, document, foundLinkedEditingRanges) }
            val linkedRangesTarget = LinkedEditingRangeTarget(
                foundOriginalRange.subSequence(document.charsSequence).toString(),
                DocumentUri.of(virtualFile),
                editorOffset,
                languageServerConfiguration.id,
                foundLinkedEditingRanges
            )

            // The linked-ranges action is created on the EDT. Returning true right after it makes
            // performRename skip sending any rename request.
            withContext(Dispatchers.EDT) {
                ApplyLinkedRangesAction(editor, linkedRangesTarget)
            }

            return true
        }

        return false
    }

    /**
     * Holds the string table plus stateless helpers shared by the rename paths. None of them keep
     * per-call state except the decoded-string cache.
     */
    private companion object {
        /**
         * Filled once by init with twelve raw entries; decodedString reads them by index.
         */
        private val encodedStrings: Array<String?>
        /**
         * Same size as encodedStrings; each slot stays null until its string is first requested.
         */
        private val decodedStrings: Array<String?>

        // Unpacks the encoded message strings in chunks, each prefixed by its length.
        init {
            // Exactly twelve slots. The total number of chunks across both passes must not exceed
            // this, or count++ indexes past the array.
            val strings = arrayOfNulls<String>(12)
            var count = 0
            var data = "\u00ee\u00e0(\u00b6\u0013\u00f8\u00cb\u0001\u00b8P\u00feN\u00f4G\u0002\u00d6\u00c3M\u008a\u0003\u00c7W\u00e0\u00e0<Bo\u00d5\u009b\u00cfV=3n\u009c\u00f6XQ\u0096&9\u00c2\u00d2\u00f2Lp \u0010\u00c5rQ\n\u0001\u00cf\u00bc\u00c7\u0014opG\u008f\u00c8\u000f\u00ed\u00ad\u00c9\u00fa\u00fbV\u00f7\u0004(\u00b4\u00b4\u0006\u00a1\u0007.\u001fM\u00c8\\\u00b3\u009dX\u001a\u0015\u0082\u00d2\u00b9\u001e\u001cM\u001f\u0097`e\u00fe\u0006^\u00e05\u00e8\u00eai\u0013\u00e8Up\u0092\u001e\u0000z\u00f5\u00e5\u00a8\u0092\u00bcLV\u00f9#{O\u00e1u\u0002-\u00d7WPk*\u0093\u00b1>B\u0089\u0081\n\u00c8\u0006CEazJ0\u0017d\u00dfyQ9\u0004\u008e\u0080\r\u00ac\u00ec\u00e1\u00e8\u00c6f\u0005J\u00e9^\u0086\u0002\u00eb\u00b8\u001fe\u00f6\u001a\u0087k\u0018e\u0000\u00da\u00ce\u00db\u008fU)\u00dc\u00d9\u00a5\" \u00eaO\u00c0\u00fe\u009cP\u00b2\u0082CA\u00e3\u00a7\u0017[\u0016\u00dd\u009b\u0093\u009bzp9\u00c0\u00a7N\u00da\u0011-\u00dc\u008c\u00cb\u00e1\u00b1_!\u008d\u000c\\\u000b~\u00cb\u00d9W\u0092\u00ee\u0095\u00f4\u0098\u00d9"
            var dataLength = "\u00ee\u00e0(\u00b6\u0013\u00f8\u00cb\u0001\u00b8P\u00feN\u00f4G\u0002\u00d6\u00c3M\u008a\u0003\u00c7W\u00e0\u00e0<Bo\u00d5\u009b\u00cfV=3n\u009c\u00f6XQ\u0096&9\u00c2\u00d2\u00f2Lp \u0010\u00c5rQ\n\u0001\u00cf\u00bc\u00c7\u0014opG\u008f\u00c8\u000f\u00ed\u00ad\u00c9\u00fa\u00fbV\u00f7\u0004(\u00b4\u00b4\u0006\u00a1\u0007.\u001fM\u00c8\\\u00b3\u009dX\u001a\u0015\u0082\u00d2\u00b9\u001e\u001cM\u001f\u0097`e\u00fe\u0006^\u00e05\u00e8\u00eai\u0013\u00e8Up\u0092\u001e\u0000z\u00f5\u00e5\u00a8\u0092\u00bcLV\u00f9#{O\u00e1u\u0002-\u00d7WPk*\u0093\u00b1>B\u0089\u0081\n\u00c8\u0006CEazJ0\u0017d\u00dfyQ9\u0004\u008e\u0080\r\u00ac\u00ec\u00e1\u00e8\u00c6f\u0005J\u00e9^\u0086\u0002\u00eb\u00b8\u001fe\u00f6\u001a\u0087k\u0018e\u0000\u00da\u00ce\u00db\u008fU)\u00dc\u00d9\u00a5\" \u00eaO\u00c0\u00fe\u009cP\u00b2\u0082CA\u00e3\u00a7\u0017[\u0016\u00dd\u009b\u0093\u009bzp9\u00c0\u00a7N\u00da\u0011-\u00dc\u008c\u00cb\u00e1\u00b1_!\u008d\u000c\\\u000b~\u00cb\u00d9W\u0092\u00ee\u0095\u00f4\u0098\u00d9".length
            // The first chunk's length is given directly. Each later length is read from the
            // character right after the previous chunk. Position starts at -1 and is incremented
            // before each substring, so the length character itself is skipped.
            var chunkLength = '\''.code
            var position = -1
            var seed = 97
            var lastPass = false
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var charIndex = 0
                // The do-while processes at least one character, so every chunk length must be at
                // least 1. Each character is XORed with the seed combined with a mask that repeats
                // every seven characters.
                do {
                    val mask = when (charIndex % 7) {
                        0 -> 52
                        1 -> 41
                        2 -> 108
                        3 -> 106
                        4 -> 24
                        5 -> 6
                        else -> 9
                    }
                    chars[charIndex] = (chars[charIndex].code xor (seed xor mask)).toChar()
                    charIndex++
                } while (charIndex < chars.size)
                // Interning makes equal strings share one instance.
                strings[count++] = String(chars).intern()
                position += chunkLength
                // While characters remain, the character at the new position holds the next chunk
                // length. The continue then steps past that length character.
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // After the first data string is used up, the loop switches once to a second data
                // string with its own first length and seed. The lastPass flag ends the loop after
                // that second string is done.
                if (lastPass) {
                    break
                }
                data = "gX\u00c3\u0091#U+\u00e3\u00b5\u00fdxd\u00c24\u00cd[,n\u00a6\u00e4\u00f5&\u00eb\u0089\u00f3\u0083\u00da\u00c8\u00eb\u00c4{\u00dc\u00df\u0092\u0003\u0088\u00b1\u001d\u00bbx\u00e7\u00e3\u00f0>5\u00af\u00d2\u0006AGcxH2&;\u0084\u00d0xNc\"0\u00c74S\u0080\u0003\u00dc\u00be\u00e7\u0016)r\u00cd\u009a\u00cc\u0009\u00d1C&\u00c2\u001blT\u00ea\u000c\u00e6\nd4\u0009\u00de"
                dataLength = "gX\u00c3\u0091#U+\u00e3\u00b5\u00fdxd\u00c24\u00cd[,n\u00a6\u00e4\u00f5&\u00eb\u0089\u00f3\u0083\u00da\u00c8\u00eb\u00c4{\u00dc\u00df\u0092\u0003\u0088\u00b1\u001d\u00bbx\u00e7\u00e3\u00f0>5\u00af\u00d2\u0006AGcxH2&;\u0084\u00d0xNc\"0\u00c74S\u0080\u0003\u00dc\u00be\u00e7\u0016)r\u00cd\u009a\u00cc\u0009\u00d1C&\u00c2\u001blT\u00ea\u000c\u00e6\nd4\u0009\u00de".length
                chunkLength = '/'.code
                position = -1
                seed = 99
                lastPass = true
            }
            encodedStrings = strings
            // Starts empty; decodedString fills entries lazily.
            decodedStrings = arrayOfNulls(12)
        }

        // Decodes the stored string selected by id with the given key, caching the result.
        fun decodedString(id: Int, key: Int): String {
            // The index is the low 16 bits of id XORed with a fixed constant. It must land in
            // 0..11, and the !! below assumes that slot was filled by init.
            val index = (id xor 0xfffff24d.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the stored string's first character, read before decoding,
                // selects a shift from a fixed 256-entry table.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 57
                    1 -> 28
                    2 -> 72
                    3 -> 153
                    4 -> 16
                    5 -> 149
                    6 -> 245
                    7 -> 2
                    8 -> 235
                    9 -> 106
                    10 -> 68
                    11 -> 87
                    12 -> 198
                    13 -> 199
                    14 -> 103
                    15 -> 34
                    16 -> 127
                    17 -> 195
                    18 -> 78
                    19 -> 193
                    20 -> 219
                    21 -> 0
                    22 -> 157
                    23 -> 101
                    24 -> 207
                    25 -> 108
                    26 -> 42
                    27 -> 171
                    28 -> 189
                    29 -> 86
                    30 -> 247
                    31 -> 151
                    32 -> 139
                    33 -> 71
                    34 -> 138
                    35 -> 221
                    36 -> 158
                    37 -> 253
                    38 -> 5
                    39 -> 232
                    40 -> 99
                    41 -> 26
                    42 -> 88
                    43 -> 51
                    44 -> 216
                    45 -> 69
                    46 -> 93
                    47 -> 4
                    48 -> 241
                    49 -> 228
                    50 -> 230
                    51 -> 84
                    52 -> 96
                    53 -> 17
                    54 -> 244
                    55 -> 155
                    56 -> 134
                    57 -> 104
                    58 -> 32
                    59 -> 45
                    60 -> 186
                    61 -> 225
                    62 -> 63
                    63 -> 22
                    64 -> 201
                    65 -> 170
                    66 -> 141
                    67 -> 211
                    68 -> 121
                    69 -> 107
                    70 -> 180
                    71 -> 203
                    72 -> 163
                    73 -> 46
                    74 -> 128
                    75 -> 25
                    76 -> 229
                    77 -> 161
                    78 -> 166
                    79 -> 23
                    80 -> 249
                    81 -> 27
                    82 -> 250
                    83 -> 115
                    84 -> 224
                    85 -> 92
                    86 -> 233
                    87 -> 90
                    88 -> 52
                    89 -> 137
                    90 -> 240
                    91 -> 119
                    92 -> 191
                    93 -> 130
                    94 -> 190
                    95 -> 62
                    96 -> 175
                    97 -> 50
                    98 -> 41
                    99 -> 206
                    100 -> 208
                    101 -> 9
                    102 -> 226
                    103 -> 38
                    104 -> 15
                    105 -> 179
                    106 -> 3
                    107 -> 197
                    108 -> 181
                    109 -> 168
                    110 -> 60
                    111 -> 183
                    112 -> 246
                    113 -> 254
                    114 -> 21
                    115 -> 160
                    116 -> 205
                    117 -> 144
                    118 -> 53
                    119 -> 54
                    120 -> 202
                    121 -> 204
                    122 -> 40
                    123 -> 140
                    124 -> 147
                    125 -> 74
                    126 -> 164
                    127 -> 210
                    128 -> 194
                    129 -> 188
                    130 -> 146
                    131 -> 152
                    132 -> 116
                    133 -> 120
                    134 -> 59
                    135 -> 136
                    136 -> 177
                    137 -> 214
                    138 -> 118
                    139 -> 122
                    140 -> 102
                    141 -> 223
                    142 -> 89
                    143 -> 98
                    144 -> 185
                    145 -> 97
                    146 -> 18
                    147 -> 169
                    148 -> 83
                    149 -> 154
                    150 -> 218
                    151 -> 124
                    152 -> 196
                    153 -> 81
                    154 -> 182
                    155 -> 135
                    156 -> 143
                    157 -> 56
                    158 -> 145
                    159 -> 117
                    160 -> 131
                    161 -> 222
                    162 -> 227
                    163 -> 142
                    164 -> 192
                    165 -> 251
                    166 -> 217
                    167 -> 61
                    168 -> 255
                    169 -> 7
                    170 -> 184
                    171 -> 132
                    172 -> 66
                    173 -> 35
                    174 -> 167
                    175 -> 178
                    176 -> 112
                    177 -> 19
                    178 -> 114
                    179 -> 1
                    180 -> 165
                    181 -> 174
                    182 -> 159
                    183 -> 133
                    184 -> 55
                    185 -> 105
                    186 -> 239
                    187 -> 113
                    188 -> 200
                    189 -> 212
                    190 -> 126
                    191 -> 14
                    192 -> 64
                    193 -> 58
                    194 -> 85
                    195 -> 20
                    196 -> 65
                    197 -> 213
                    198 -> 242
                    199 -> 123
                    200 -> 44
                    201 -> 80
                    202 -> 173
                    203 -> 76
                    204 -> 91
                    205 -> 176
                    206 -> 82
                    207 -> 75
                    208 -> 31
                    209 -> 172
                    210 -> 220
                    211 -> 49
                    212 -> 70
                    213 -> 109
                    214 -> 231
                    215 -> 43
                    216 -> 111
                    217 -> 12
                    218 -> 8
                    219 -> 187
                    220 -> 10
                    221 -> 209
                    222 -> 6
                    223 -> 95
                    224 -> 252
                    225 -> 13
                    226 -> 33
                    227 -> 110
                    228 -> 67
                    229 -> 94
                    230 -> 48
                    231 -> 162
                    232 -> 29
                    233 -> 215
                    234 -> 237
                    235 -> 234
                    236 -> 236
                    237 -> 238
                    238 -> 150
                    239 -> 248
                    240 -> 77
                    241 -> 125
                    242 -> 39
                    243 -> 47
                    244 -> 129
                    245 -> 30
                    246 -> 79
                    247 -> 156
                    248 -> 36
                    249 -> 11
                    250 -> 100
                    251 -> 243
                    252 -> 73
                    253 -> 37
                    254 -> 24
                    else -> 148
                }
                // The low byte of the key minus the shift, wrapped into 0..255. For example, a low
                // byte of 10 with a shift of 30 gives -20, which becomes 236.
                var evenKey = (key and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Bits 8 to 15 of the key give the starting key for odd positions, wrapped into
                // 0..255 the same way.
                var oddKey = ((key and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys. After each character, its key
                // is rotated right by three bits within a byte and XORed with the decoded
                // character, so each character depends on all earlier characters of the same
                // parity. For example, a key of 1 rotates to 32 before the mix.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Cached on first use. Later calls with the same id return this value without
                // looking at the key again.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * A file counts as renameable by a server only when both the server capability and the
         * client capability for rename are enabled for that file.
         */
        fun supportsRename(file: VirtualFile, configuration: LanguageServerConfiguration<*>): Boolean = configuration
            .isSupported(
                file,
                ServerFeatures.TextDocument.rename,
                ClientFeatures.TextDocument.rename
            )

        /**
         * The same check as supportsRename, applied to linked editing ranges; it selects the
         * servers asked first in performRename.
         */
        fun supportsLinkedEditingRange(file: VirtualFile, configuration: LanguageServerConfiguration<*>): Boolean =
            configuration
                .isSupported(
                    file,
                    ServerFeatures.TextDocument.linkedEditingRange,
                    ClientFeatures.TextDocument.linkedEditingRanges
                )

        /**
         * Converts the editor offset using the server's own position encoding. The caller must
         * hold read access, as it does inside readAction.
         */
        fun positionAt(languageServerConfiguration: LanguageServerConfiguration<*>, editor: Editor, editorOffset: Int) =
            languageServerConfiguration.positionEncoding.toPosition(editor.document, editorOffset)

        /**
         * Identical to the editor overload, for callers that already hold the Document.
         */
        fun positionAt(
            languageServerConfiguration: LanguageServerConfiguration<*>,
            document: Document,
            editorOffset: Int
        ) = languageServerConfiguration.positionEncoding.toPosition(document, editorOffset)

        /**
         * Maps a prepareRename reply to the text to rename. A null reply, or defaultBehavior set
         * to true, lets the client's syntax support find the identifier around the offset. A
         * Range, or a result carrying a range, is converted with the server's encoding.
         * defaultBehavior set to false, or an empty Either3, yields null.
         */
        fun identifierText(
            editor: Editor,
            prepareRenameResponse: Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>?,
            languageServerConfiguration: LanguageServerConfiguration<*>,
            editorOffset: Int
        ): String? {
            val document = editor.document
            val editorText = document.charsSequence
            val targetTextRange = when {
                prepareRenameResponse == null -> {
                    languageServerConfiguration.descriptor.clientCustomization.languageSyntaxSupport.findIdentifierRange(
                        document,
                        editorOffset,
                        null
                    )
                }

                prepareRenameResponse.isFirst -> {
                    rangeToTextRange(languageServerConfiguration.positionEncoding, document, prepareRenameResponse.first)
                }

                prepareRenameResponse.isSecond -> {
                    rangeToTextRange(
                        languageServerConfiguration.positionEncoding,
                        document,
                        prepareRenameResponse.second.range
                    )
                }

                prepareRenameResponse.isThird -> {
                    if (prepareRenameResponse.third.isDefaultBehavior) {
                        languageServerConfiguration.descriptor.clientCustomization.languageSyntaxSupport.findIdentifierRange(
                            document,
                            editorOffset,
                            null
                        )
                    } else {
                        null
                    }
                }

                else -> null
            }

            // The text is cut from the whole document. The result is null whenever no range was
            // found.
            return targetTextRange?.subSequence(editorText)?.toString()
        }

        /**
         * Applies the edit using the server's position encoding. The only shown caller runs it
         * inside writeCommandAction.
         */
        fun applyWorkspaceEdit(languageServerConfiguration: LanguageServerConfiguration<*>, edit: WorkspaceEdit) {
            WorkspaceEditApplier.applyEdit(languageServerConfiguration.positionEncoding, edit)
        }

        /**
         * first() throws on an empty list; the only shown caller checks for emptiness before
         * calling it. Positions are converted with the server's encoding.
         */
        fun firstLinkedRange(
            languageServerConfiguration: LanguageServerConfiguration<*>,
            document: Document,
            foundLinkedEditingRanges: LinkedEditingRanges
        ) = foundLinkedEditingRanges.ranges.first()
            .let { rangeToTextRange(languageServerConfiguration.positionEncoding, document, it) }
    }
}
