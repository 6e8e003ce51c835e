package dev.ide.lsp.impl;

import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers;
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes;

import kotlin.collections.CollectionsKt;

import org.eclipse.lsp4j.CallHierarchyCapabilities;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeActionCapabilities;
import org.eclipse.lsp4j.CodeActionKindCapabilities;
import org.eclipse.lsp4j.CodeActionLiteralSupportCapabilities;
import org.eclipse.lsp4j.CodeActionResolveSupportCapabilities;
import org.eclipse.lsp4j.CodeLensCapabilities;
import org.eclipse.lsp4j.CodeLensWorkspaceCapabilities;
import org.eclipse.lsp4j.ColorProviderCapabilities;
import org.eclipse.lsp4j.CompletionCapabilities;
import org.eclipse.lsp4j.CompletionItemCapabilities;
import org.eclipse.lsp4j.CompletionItemKindCapabilities;
import org.eclipse.lsp4j.CompletionItemResolveSupportCapabilities;
import org.eclipse.lsp4j.CompletionItemTag;
import org.eclipse.lsp4j.CompletionItemTagSupportCapabilities;
import org.eclipse.lsp4j.CompletionListCapabilities;
import org.eclipse.lsp4j.DefinitionCapabilities;
import org.eclipse.lsp4j.DiagnosticCapabilities;
import org.eclipse.lsp4j.DiagnosticWorkspaceCapabilities;
import org.eclipse.lsp4j.DiagnosticsTagSupport;
import org.eclipse.lsp4j.DidChangeWatchedFilesCapabilities;
import org.eclipse.lsp4j.DocumentHighlightCapabilities;
import org.eclipse.lsp4j.DocumentLinkCapabilities;
import org.eclipse.lsp4j.DocumentSymbolCapabilities;
import org.eclipse.lsp4j.ExecuteCommandCapabilities;
import org.eclipse.lsp4j.FileOperationsWorkspaceCapabilities;
import org.eclipse.lsp4j.FoldingRangeCapabilities;
import org.eclipse.lsp4j.FoldingRangeKindSupportCapabilities;
import org.eclipse.lsp4j.FoldingRangeSupportCapabilities;
import org.eclipse.lsp4j.FormattingCapabilities;
import org.eclipse.lsp4j.GeneralClientCapabilities;
import org.eclipse.lsp4j.HoverCapabilities;
import org.eclipse.lsp4j.ImplementationCapabilities;
import org.eclipse.lsp4j.InlayHintCapabilities;
import org.eclipse.lsp4j.InlayHintResolveSupportCapabilities;
import org.eclipse.lsp4j.InlayHintWorkspaceCapabilities;
import org.eclipse.lsp4j.LinkedEditingRangeCapabilities;
import org.eclipse.lsp4j.MarkdownCapabilities;
import org.eclipse.lsp4j.OnTypeFormattingCapabilities;
import org.eclipse.lsp4j.PrepareSupportDefaultBehavior;
import org.eclipse.lsp4j.PublishDiagnosticsCapabilities;
import org.eclipse.lsp4j.RangeFormattingCapabilities;
import org.eclipse.lsp4j.ReferencesCapabilities;
import org.eclipse.lsp4j.RegularExpressionsCapabilities;
import org.eclipse.lsp4j.RenameCapabilities;
import org.eclipse.lsp4j.SelectionRangeCapabilities;
import org.eclipse.lsp4j.SemanticTokensCapabilities;
import org.eclipse.lsp4j.SemanticTokensClientCapabilitiesRequests;
import org.eclipse.lsp4j.SemanticTokensClientCapabilitiesRequestsFull;
import org.eclipse.lsp4j.ShowDocumentCapabilities;
import org.eclipse.lsp4j.SignatureHelpCapabilities;
import org.eclipse.lsp4j.SignatureInformationCapabilities;
import org.eclipse.lsp4j.StaleRequestCapabilities;
import org.eclipse.lsp4j.SymbolCapabilities;
import org.eclipse.lsp4j.SymbolKindCapabilities;
import org.eclipse.lsp4j.SymbolTagSupportCapabilities;
import org.eclipse.lsp4j.SynchronizationCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;
import org.eclipse.lsp4j.TypeDefinitionCapabilities;
import org.eclipse.lsp4j.TypeHierarchyCapabilities;
import org.eclipse.lsp4j.WindowClientCapabilities;
import org.eclipse.lsp4j.WindowShowMessageRequestActionItemCapabilities;
import org.eclipse.lsp4j.WindowShowMessageRequestCapabilities;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEditCapabilities;
import org.eclipse.lsp4j.WorkspaceSymbolResolveSupportCapabilities;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public final class ClientCapabilitiesFactory {
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    /*
     * Builds the encoded string table. Each block stores its chunks inline, every chunk preceded
     * by the length of the following chunk.
     */
    static {
        String[] strings = new String[58];
        int count = 0;
        String data = "\u0088\u009f\u00ca\u00bd\u0002<\u00da$\u0016\u00d2!\\\u00d2\u00e9~\u0095\u00d8\u001cW]\u00a7\u00e1\u0002.w\u0002\u00dc\u00a1\u0002P\u00e8\u0007\u00fd\u0083\u0099 &^\u00f5\u0002'0\u0009*\u00bc\u00e9\u00a1\u00fd\u00d6\u00c2]1\r7\u0094=\u00dc\u00fc\u0010\u0005\u00a8\u00f6tev{\u0002\u00a9/\u0006\u0015\u000c\u0095\u0093\u00c4\u000c\u0010\u00bd\u00a3^b\u00e1\u00a7\u00e7y\u0084\u00c5\u00bd\u00e6`\u00fcVr\u0006>k\u00c9\u0004C\u00e8\u0002\u00fcC\r&\u00f6\u0016\u0096\u00e3\u0093\u00e4V\u0099\u00fe\u00d0\u00d6\u00e0\u0006\u00bf\u00fc\u009b(\u00d6\u00d1\u0006\u0019\u0002\u00c2Vu0\u000631g\u00beVg\u00067q\u000e0\u00c6\u00fe\u0002\u00e3\u00ea\u0009e\u00c8\u0000/\u00c0\u0007eg\u00c5\u000f\u00cf\u000f\u0010\u00f7(\u0015\u00de/\u00a3\u0003O\u00ab\u00f1A\u001a\u0002~\u00bf\nB\u00ed[i?\u00f5\u0017\u00ddz8\u0008\u0097\u0087w\u00f6\"e\u0090{\u0008:\u00a4F\u000cs:J\u00ae\u0006}~\u00a1\u00a6L\u00b8\u0001\u00b5\u0003p\u00d99\u0005=\u00076\u0002\u00d3\u0001\u00ce\u00033$\u00ce\u0001D\u0005\u0000\u00e5\u000e\u00d5\u00b0\n\u008aP\u00a36~j\u0007x\u009b[\r7\u00e3\u00de5Z\u00ca^\u00e1\u00dd\u0001!V\u00dc\u0004Em\u00bb\u008f\u0009\u0005\u00af\u0091\u00f6\u00e3\u0092C\u00cb\u008b\u0004\u00ddxcV\u0002{\u00ab\u0010?fc\u00b4\u00e0\u00f9\u00cf\u00a5\u008b\u00ba\u00fe!\u00f1pfn\u0001|\u0006r\u008b\u0095?\u00e9l\u0008\u00ba\u00c6V@q\u00b3\n\u009f\u0003\u00a5\u008c$\u0008\u0005\u00ddC\u00ad\u001eC\u00f4L\u0010L\u00e5`\u00aa&\u00be\u001fZ\u009b\u00b6C~\u0001\u0084me\u000e )4\u00b3'C\u00d2\u00e9\u000cmDj\u00cf\u00dc\u0006Yl\u00f2n\u00007\u0006>\u0088\u001b:\u00d2p\u0005\u00c7\u008cm\u00eai\u0002.8\u0001\u001f\u00096?\u00d5\u00c5O\u00f1$\u0011\u0096\u0002\\\u00e7\u0007\u0091W\u00b5\u00fbY[\u00df\u0008<\u00acn\u0083\u00e7\u009b'\u00fe";
        int dataLength = "\u0088\u009f\u00ca\u00bd\u0002<\u00da$\u0016\u00d2!\\\u00d2\u00e9~\u0095\u00d8\u001cW]\u00a7\u00e1\u0002.w\u0002\u00dc\u00a1\u0002P\u00e8\u0007\u00fd\u0083\u0099 &^\u00f5\u0002'0\u0009*\u00bc\u00e9\u00a1\u00fd\u00d6\u00c2]1\r7\u0094=\u00dc\u00fc\u0010\u0005\u00a8\u00f6tev{\u0002\u00a9/\u0006\u0015\u000c\u0095\u0093\u00c4\u000c\u0010\u00bd\u00a3^b\u00e1\u00a7\u00e7y\u0084\u00c5\u00bd\u00e6`\u00fcVr\u0006>k\u00c9\u0004C\u00e8\u0002\u00fcC\r&\u00f6\u0016\u0096\u00e3\u0093\u00e4V\u0099\u00fe\u00d0\u00d6\u00e0\u0006\u00bf\u00fc\u009b(\u00d6\u00d1\u0006\u0019\u0002\u00c2Vu0\u000631g\u00beVg\u00067q\u000e0\u00c6\u00fe\u0002\u00e3\u00ea\u0009e\u00c8\u0000/\u00c0\u0007eg\u00c5\u000f\u00cf\u000f\u0010\u00f7(\u0015\u00de/\u00a3\u0003O\u00ab\u00f1A\u001a\u0002~\u00bf\nB\u00ed[i?\u00f5\u0017\u00ddz8\u0008\u0097\u0087w\u00f6\"e\u0090{\u0008:\u00a4F\u000cs:J\u00ae\u0006}~\u00a1\u00a6L\u00b8\u0001\u00b5\u0003p\u00d99\u0005=\u00076\u0002\u00d3\u0001\u00ce\u00033$\u00ce\u0001D\u0005\u0000\u00e5\u000e\u00d5\u00b0\n\u008aP\u00a36~j\u0007x\u009b[\r7\u00e3\u00de5Z\u00ca^\u00e1\u00dd\u0001!V\u00dc\u0004Em\u00bb\u008f\u0009\u0005\u00af\u0091\u00f6\u00e3\u0092C\u00cb\u008b\u0004\u00ddxcV\u0002{\u00ab\u0010?fc\u00b4\u00e0\u00f9\u00cf\u00a5\u008b\u00ba\u00fe!\u00f1pfn\u0001|\u0006r\u008b\u0095?\u00e9l\u0008\u00ba\u00c6V@q\u00b3\n\u009f\u0003\u00a5\u008c$\u0008\u0005\u00ddC\u00ad\u001eC\u00f4L\u0010L\u00e5`\u00aa&\u00be\u001fZ\u009b\u00b6C~\u0001\u0084me\u000e )4\u00b3'C\u00d2\u00e9\u000cmDj\u00cf\u00dc\u0006Yl\u00f2n\u00007\u0006>\u0088\u001b:\u00d2p\u0005\u00c7\u008cm\u00eai\u0002.8\u0001\u001f\u00096?\u00d5\u00c5O\u00f1$\u0011\u0096\u0002\\\u00e7\u0007\u0091W\u00b5\u00fbY[\u00df\u0008<\u00acn\u0083\u00e7\u009b'\u00fe".length();
        int chunkLength = '\u0016';
        int position = -1;
        int key = 7;
        boolean lastBlock = false;
        while (true) {
            position++;
            strings[count++] = decodeChunk(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "]:@,t\u00c3\u00b2\u0002\u00d3+";
            dataLength = "]:@,t\u00c3\u00b2\u0002\u00d3+".length();
            chunkLength = '\u0007';
            position = -1;
            key = 30;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[58];
    }

    public static final ClientCapabilities createClientCapabilities() {
        ClientCapabilities clientCapabilities = new ClientCapabilities(createWorkspaceCapabilities(), createTextDocumentCapabilities(), createWindowCapabilities(), null);

        GeneralClientCapabilities general = new GeneralClientCapabilities();
        general.setPositionEncodings(CollectionsKt.listOf(decode(2770, 20569), decode(2795, -3899), decode(2752, 7803)));
        general.setRegularExpressions(new RegularExpressionsCapabilities(decode(2781, 24784), decode(2757, -9996)));
        general.setStaleRequestSupport(new StaleRequestCapabilities(true, CollectionsKt.emptyList()));
        MarkdownCapabilities markdown = new MarkdownCapabilities(decode(2779, -13581), decode(2810, 9030));
        markdown.setAllowedTags(CollectionsKt.listOf(
            decode(2772, 16918),
            decode(2769, 26020),
            decode(2787, 31233),
            decode(2797, -30993),
            decode(2774, -29915),
            decode(2773, -15120),
            decode(2755, -15022),
            decode(2811, 377),
            decode(2798, -7309),
            decode(2759, 31722),
            decode(2761, 6620),
            decode(2794, -31456),
            decode(2784, 18227),
            decode(2814, 6514),
            decode(2766, 27832),
            "",
            decode(2777, -20859),
            decode(2802, -10414),
            decode(2809, 10101),
            decode(2768, -14249),
            "",
            decode(2782, -1645),
            decode(2808, 9287),
            decode(2760, 7577),
            decode(2762, 8053)
        ));
        general.setMarkdown(markdown);

        clientCapabilities.setGeneral(general);
        return clientCapabilities;
    }

    private static final WorkspaceClientCapabilities createWorkspaceCapabilities() {
        WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();

        /*
         * The client supports applying batch edits to the workspace by supporting the request
         * 'workspace/applyEdit'.
         */
        workspace.setApplyEdit(true);
        {
            /*
             * Capabilities specific to the code lens requests scoped to the workspace.
             */
            CodeLensWorkspaceCapabilities codeLens = new CodeLensWorkspaceCapabilities();

            /*
             * Whether the client implementation supports a refresh request sent from the server to
             * the client.
             *
             * Note that this event is global and will force the client to refresh all code lenses
             * currently shown. It should be used with absolute care and is useful for situation
             * where a server for example detected a project wide change that requires such a
             * calculation.
             */
            codeLens.setRefreshSupport(true);
            workspace.setCodeLens(codeLens);
        }

        /*
         * The client supports `workspace/configuration` requests.
         */
        workspace.setConfiguration(true);

        {
            /*
             * Workspace client capabilities specific to diagnostic pull requests.
             */
            DiagnosticWorkspaceCapabilities diagnostics = new DiagnosticWorkspaceCapabilities();

            /*
             * Whether the client implementation supports a refresh request sent from the server to
             * the client.
             *
             * Note that this event is global and will force the client to refresh all pulled
             * diagnostics currently shown. It should be used with absolute care and is useful for
             * situation where a server for example detect a project wide change that requires such
             * a calculation.
             */
            diagnostics.setRefreshSupport(true);
            workspace.setDiagnostics(diagnostics);
        }

        {
            /*
             * Capabilities specific to the `workspace/didChangeWatchedFiles` notification.
             */
            DidChangeWatchedFilesCapabilities didChangeWatchedFiles = new DidChangeWatchedFilesCapabilities();

            /*
             * Did change watched files notification supports dynamic registration. Please note
             * that the current protocol doesn't support static configuration for file changes from
             * the server side.
             */
            didChangeWatchedFiles.setDynamicRegistration(true);
            didChangeWatchedFiles.setRelativePatternSupport(true);

            workspace.setDidChangeWatchedFiles(didChangeWatchedFiles);
        }

        {
            /*
             * Execute command options.
             */
            ExecuteCommandCapabilities executeCommand = new ExecuteCommandCapabilities();

            /*
             * Execute command supports dynamic registration.
             */
            executeCommand.setDynamicRegistration(true);
            workspace.setExecuteCommand(executeCommand);
        }

        {
            /*
             * Capabilities specific to the various file operations.
             */
            FileOperationsWorkspaceCapabilities fileOperations = new FileOperationsWorkspaceCapabilities();

            /*
             * The client has support for sending willCreateFiles requests.
             */
            fileOperations.setWillCreate(true);

            /*
             * The client has support for sending willDeleteFiles requests.
             */
            fileOperations.setWillDelete(true);

            /*
             * The client has support for sending willRenameFiles requests.
             */
            fileOperations.setWillRename(true);

            /*
             * The client has support for sending didCreateFiles notifications.
             */
            fileOperations.setDidCreate(true);

            /*
             * The client has support for sending didDeleteFiles notifications.
             */
            fileOperations.setDidDelete(true);

            /*
             * The client has support for sending didRenameFiles notifications.
             */
            fileOperations.setDidRename(true);

            workspace.setFileOperations(fileOperations);
        }

        {
            /*
             * Workspace client capabilities specific to inlay hints.
             */
            InlayHintWorkspaceCapabilities inlayHint = new InlayHintWorkspaceCapabilities();

            /*
             * Whether the client implementation supports a refresh request sent from the server to
             * the client.
             *
             * Note that this event is global and will force the client to refresh all inlay hints
             * currently shown. It should be used with absolute care and is useful for situation
             * where a server for example detects a project wide change that requires such a
             * calculation.
             */
            inlayHint.setRefreshSupport(true);
            workspace.setInlayHint(inlayHint);
        }

        {
            /*
             * Capabilities specific to the `workspace/symbol` request.
             */
            SymbolCapabilities symbol = new SymbolCapabilities();

            /*
             * Symbol request supports dynamic registration.
             */
            symbol.setDynamicRegistration(true);

            /*
             * Specific capabilities for the `SymbolKind` in the `workspace/symbol` request.
             */
            symbol.setSymbolKind(new SymbolKindCapabilities(CapabilityValueLists.symbolKinds));

            /*
             * The client support partial workspace symbols. The client will send the request
             * `workspaceSymbol/resolve` to the server to resolve additional properties.
             */
            symbol.setResolveSupport(new WorkspaceSymbolResolveSupportCapabilities(CollectionsKt.listOf(decode(2758, -2863))));

            workspace.setSymbol(symbol);
        }

        {
            /*
             * Capabilities specific to `WorkspaceEdit`s.
             */
            WorkspaceEditCapabilities workspaceEdit = new WorkspaceEditCapabilities();

            /*
             * The client supports versioned document changes in `WorkspaceEdit`s
             */
            workspaceEdit.setDocumentChanges(true);

            /*
             * Whether the client normalizes line endings to the client specific setting. If set to
             * `true` the client will normalize line ending characters in a workspace edit to the
             * client specific new line character(s).
             */
            workspaceEdit.setNormalizesLineEndings(true);

            /*
             * The resource operations the client supports.
             */
            workspaceEdit.setResourceOperations(CollectionsKt.listOf(decode(2788, 27510), decode(2754, -19307), decode(2756, 21802)));

            /*
             * The failure handling strategy of a client if applying the workspace edit fails.
             */
            workspaceEdit.setFailureHandling(decode(2775, 7967));

            /*
             * Whether the client supports `ChangeAnnotations` in `WorkspaceEdit`s
             */
            workspaceEdit.setChangeAnnotationSupport(null);

            workspace.setWorkspaceEdit(workspaceEdit);
        }

        /*
         * The client has support for workspace folders.
         */
        workspace.setWorkspaceFolders(true);

        return workspace;
    }

    private static final TextDocumentClientCapabilities createTextDocumentCapabilities() {
        TextDocumentClientCapabilities textDocument = new TextDocumentClientCapabilities();

        {
            /*
             * Capabilities specific to the `textDocument/codeAction` request.
             */
            CodeActionCapabilities codeAction = new CodeActionCapabilities();

            /*
             * Whether code action supports dynamic registration.
             */
            codeAction.setDynamicRegistration(true);

            /*
             * Whether code action supports the `resolve` request.
             */
            codeAction.setResolveSupport(new CodeActionResolveSupportCapabilities(CollectionsKt.listOf(decode(2792, -27002))));

            codeAction.setDataSupport(true);
            codeAction.setIsPreferredSupport(true);
            codeAction.setDisabledSupport(true);
            codeAction.setHonorsChangeAnnotations(true);
            {
                /*
                 * The code action kind is support with the following value set.
                 */
                CodeActionLiteralSupportCapabilities codeActionLiteralSupport = new CodeActionLiteralSupportCapabilities();
                CodeActionKindCapabilities codeActionKind = new CodeActionKindCapabilities();

                /*
                 * The code action kind values the client supports. When this property exists the
                 * client also guarantees that it will handle values outside its set gracefully and
                 * falls back to a default value when unknown.
                 */
                codeActionKind.setValueSet(CollectionsKt.listOf(
                    "",
                    decode(2780, 8452),
                    decode(2812, 28914),
                    decode(2753, -23115),
                    decode(2783, 14671),
                    decode(2790, -28149),
                    decode(2786, -28982),
                    decode(2764, -9383),
                    decode(2763, 13603)
                ));

                codeActionLiteralSupport.setCodeActionKind(codeActionKind);
                codeAction.setCodeActionLiteralSupport(codeActionLiteralSupport);
            }

            textDocument.setCodeAction(codeAction);
        }

        {
            /*
             * Capabilities specific to the `textDocument/codeLens` request.
             */
            CodeLensCapabilities codeLens = new CodeLensCapabilities();

            /*
             * Whether code lens supports dynamic registration.
             */
            codeLens.setDynamicRegistration(true);
            textDocument.setCodeLens(codeLens);
        }

        {
            /*
             * Capabilities specific to the `textDocument/completion` request.
             */
            CompletionCapabilities completion = new CompletionCapabilities();

            /*
             * Whether completion supports dynamic registration.
             */
            completion.setDynamicRegistration(true);

            /*
             * The client supports the following `CompletionItem` specific capabilities.
             */
            {
                CompletionItemCapabilities completionItem = new CompletionItemCapabilities();
                {
                    CompletionListCapabilities completionList = new CompletionListCapabilities(CollectionsKt.listOf(decode(2815, -27708), decode(2796, -29467)));
                    completion.setCompletionList(completionList);
                }

                completionItem.setCommitCharactersSupport(false);
                CompletionItemKindCapabilities completionItemKind = new CompletionItemKindCapabilities(CapabilityValueLists.completionItemKinds);
                completion.setCompletionItemKind(completionItemKind);

                /*
                 * The client supports sending additional context information for a
                 * `textDocument/completion` request.
                 */
                completion.setContextSupport(true);

                /*
                 * Client supports the deprecated property on a completion item.
                 */
                completionItem.setDeprecatedSupport(true);

                /*
                 * Client supports the follow content formats for the documentation property. The
                 * order describes the preferred format of the client.
                 */
                completionItem.setDocumentationFormat(CollectionsKt.listOf(decode(2771, 23041), decode(2776, 2449)));

                /*
                 * The client supports `InsertReplaceEdit`s.
                 */
                completionItem.setInsertReplaceSupport(true);

                /*
                 * The client supports the `labelDetails` property on a completion item.
                 */
                completionItem.setLabelDetailsSupport(true);

                /*
                 * The client does not support the `preselect` property on a completion item.
                 */
                completionItem.setPreselectSupport(false);

                /*
                 * Indicates which properties a client can resolve lazily on a completion item.
                 */
                completionItem.setResolveSupport(new CompletionItemResolveSupportCapabilities(CollectionsKt.listOf(decode(2793, -30100))));

                /*
                 * The client supports snippets as insert text.
                 */
                completionItem.setSnippetSupport(true);

                /*
                 * The client supports the deprecated completion item tag.
                 */
                completionItem.setTagSupport(new CompletionItemTagSupportCapabilities(CollectionsKt.listOf(CompletionItemTag.Deprecated)));

                completion.setCompletionItem(completionItem);
            }

            textDocument.setCompletion(completion);
        }

        {
            /*
             * Capabilities specific to the `textDocument/documentColor` and the
             * `textDocument/colorPresentation` request.
             */
            ColorProviderCapabilities colorProvider = new ColorProviderCapabilities();

            /*
             * Whether color provider supports dynamic registration.
             */
            colorProvider.setDynamicRegistration(true);
            textDocument.setColorProvider(colorProvider);
        }

        {
            /*
             * Capabilities specific to the `textDocument/definition` request.
             */
            DefinitionCapabilities definition = new DefinitionCapabilities();

            definition.setDynamicRegistration(true);
            definition.setLinkSupport(true);
            textDocument.setDefinition(definition);
        }

        {
            /*
             * Capabilities specific to the `textDocument/documentHighlight` request.
             */
            DocumentHighlightCapabilities documentHighlight = new DocumentHighlightCapabilities();

            /*
             * Whether document highlight supports dynamic registration.
             */
            documentHighlight.setDynamicRegistration(true);

            textDocument.setDocumentHighlight(documentHighlight);
        }

        {
            /*
             * Capabilities specific to the `textDocument/documentLink` request.
             */
            DocumentLinkCapabilities documentLink = new DocumentLinkCapabilities();

            /*
             * Whether document link supports dynamic registration.
             */
            documentLink.setDynamicRegistration(true);
            /*
             * Whether the client supports the `tooltip` property on `DocumentLink`.
             */
            documentLink.setTooltipSupport(true);

            textDocument.setDocumentLink(documentLink);
        }

        {
            /*
             * Capabilities specific to the `textDocument/documentSymbol` request.
             */
            DocumentSymbolCapabilities documentSymbol = new DocumentSymbolCapabilities();

            /*
             * Whether document symbol supports dynamic registration.
             */
            documentSymbol.setDynamicRegistration(true);
            documentSymbol.setHierarchicalDocumentSymbolSupport(true);
            documentSymbol.setSymbolKind(new SymbolKindCapabilities(CapabilityValueLists.symbolKinds));

            /*
             * The client supports an additional label presented in the UI when registering a
             * document symbol provider.
             */
            documentSymbol.setLabelSupport(true);

            /*
             * The client supports tags on document symbols.
             */
            documentSymbol.setTagSupport(new SymbolTagSupportCapabilities(CapabilityValueLists.symbolTags));

            textDocument.setDocumentSymbol(documentSymbol);
        }

        {
            /*
             * Capabilities specific to the `textDocument/foldingRange` request.
             */
            FoldingRangeCapabilities foldingRange = new FoldingRangeCapabilities();

            /*
             * Whether implementation supports dynamic registration for folding range providers. If
             * this is set to `true` the client supports the new `FoldingRangeRegistrationOptions`
             * return value for the corresponding server capability as well.
             */
            foldingRange.setDynamicRegistration(true);

            /*
             * If set, the client signals that it only supports folding complete lines. If set,
             * client will ignore specified `startCharacter` and `endCharacter` properties in a
             * FoldingRange.
             */
            foldingRange.setLineFoldingOnly(false);
            /*
             * Specific options for the folding range kind.
             */
            FoldingRangeKindSupportCapabilities foldingRangeKind = new FoldingRangeKindSupportCapabilities();
            foldingRangeKind.setValueSet(CollectionsKt.listOf(decode(2803, 28188), decode(2813, 22014), decode(2778, -3494)));
            foldingRange.setFoldingRangeKind(foldingRangeKind);

            /*
             * Specific options for the folding range.
             */
            FoldingRangeSupportCapabilities foldingRangeSupport = new FoldingRangeSupportCapabilities();
            foldingRangeSupport.setCollapsedText(true);
            foldingRange.setFoldingRange(foldingRangeSupport);

            textDocument.setFoldingRange(foldingRange);
        }

        {
            /*
             * Capabilities specific to `textDocument/formatting`.
             */
            FormattingCapabilities formatting = new FormattingCapabilities();

            /*
             * Whether formatting supports dynamic registration.
             */
            formatting.setDynamicRegistration(true);

            textDocument.setFormatting(formatting);
        }

        {
            /*
             * Capabilities specific to the `textDocument/implementation` request.
             */
            ImplementationCapabilities implementation = new ImplementationCapabilities();

            /*
             * Whether implementation supports dynamic registration. If this is set to `true` the
             * client supports the new `ImplementationRegistrationOptions` return value for the
             * corresponding server capability as well.
             */
            implementation.setDynamicRegistration(true);

            /*
             * The client supports additional metadata in the form of definition links.
             */
            implementation.setLinkSupport(true);

            textDocument.setImplementation(implementation);
        }

        {
            /*
             * Client capabilities specific to the linked editing range request.
             */
            LinkedEditingRangeCapabilities linkedEditingRange = new LinkedEditingRangeCapabilities();

            /*
             * Whether the implementation supports dynamic registration. If this is set to `true`
             * the client supports the new `(TextDocumentRegistrationOptions & StaticRegistrationOptions)`
             * return value for the corresponding server capability as well.
             */
            linkedEditingRange.setDynamicRegistration(true);

            textDocument.setLinkedEditingRange(linkedEditingRange);
        }

        {
            /*
             * Capabilities specific to the `textDocument/rangeFormatting` request.
             */
            RangeFormattingCapabilities rangeFormatting = new RangeFormattingCapabilities();

            /*
             * Whether range formatting supports dynamic registration.
             */
            rangeFormatting.setDynamicRegistration(true);

            textDocument.setRangeFormatting(rangeFormatting);
        }

        {
            /*
             * Capabilities specific to `textDocument/onTypeFormatting`.
             */
            OnTypeFormattingCapabilities onTypeFormatting = new OnTypeFormattingCapabilities();

            /*
             * Whether on type formatting supports dynamic registration.
             */
            onTypeFormatting.setDynamicRegistration(false);

            textDocument.setOnTypeFormatting(onTypeFormatting);
        }

        {
            /*
             * Capabilities specific to the `textDocument/hover` request.
             */
            HoverCapabilities hover = new HoverCapabilities();

            /*
             * Whether hover supports dynamic registration.
             */
            hover.setDynamicRegistration(true);

            /*
             * Client supports the follow content formats for the content property. The order
             * describes the preferred format of the client.
             */
            hover.setContentFormat(CollectionsKt.listOf(decode(2785, 16264), decode(2765, 15336)));

            textDocument.setHover(hover);
        }

        {
            /*
             * Capabilities specific to the `textDocument/selectionRange` request.
             */
            SelectionRangeCapabilities selectionRange = new SelectionRangeCapabilities();
            selectionRange.setDynamicRegistration(true);

            textDocument.setSelectionRange(selectionRange);
        }

        {
            /*
             * Capabilities specific to the `textDocument/references` request.
             */
            ReferencesCapabilities references = new ReferencesCapabilities();
            references.setDynamicRegistration(true);

            textDocument.setReferences(references);
        }

        {
            /*
             * Capabilities specific to the `textDocument/rename` request.
             */
            RenameCapabilities rename = new RenameCapabilities();

            /*
             * Whether rename supports dynamic registration.
             */
            rename.setDynamicRegistration(true);

            rename.setPrepareSupport(true);
            rename.setPrepareSupportDefaultBehavior(PrepareSupportDefaultBehavior.Identifier);
            rename.setHonorsChangeAnnotations(true);

            textDocument.setRename(rename);
        }

        {
            /*
             * Client capabilities specific to the linked editing range request.
             */
            LinkedEditingRangeCapabilities linkedEditingRange = new LinkedEditingRangeCapabilities();
            linkedEditingRange.setDynamicRegistration(true);

            textDocument.setLinkedEditingRange(linkedEditingRange);
        }

        {
            /*
             * Capabilities specific to `textDocument/signatureHelp`.
             */
            SignatureHelpCapabilities signatureHelp = new SignatureHelpCapabilities();

            /*
             * Whether signature help supports dynamic registration.
             */
            signatureHelp.setDynamicRegistration(true);

            signatureHelp.setContextSupport(true);

            SignatureInformationCapabilities signatureInformation = new SignatureInformationCapabilities();
            signatureInformation.setActiveParameterSupport(true);
            signatureInformation.setDocumentationFormat(CollectionsKt.listOf(decode(2765, 15336), decode(2785, 16264)));
            signatureHelp.setSignatureInformation(signatureInformation);

            textDocument.setSignatureHelp(signatureHelp);
        }

        {
            /*
             * Defines which synchronization capabilities the client supports.
             */
            SynchronizationCapabilities synchronization = new SynchronizationCapabilities();

            /*
             * Whether text document synchronization supports dynamic registration.
             */
            synchronization.setDynamicRegistration(true);
            /*
             * The client supports sending will save notifications.
             */
            synchronization.setWillSave(true);

            /*
             * The client supports did save notifications.
             */
            synchronization.setDidSave(true);

            textDocument.setSynchronization(synchronization);
        }

        {
            /*
             * Capabilities specific to `textDocument/typeDefinition`.
             */
            TypeDefinitionCapabilities typeDefinition = new TypeDefinitionCapabilities();

            /*
             * Whether implementation supports dynamic registration. If this is set to `true`
             * the client supports the new `TypeDefinitionRegistrationOptions` return value
             * for the corresponding server capability as well.
             */
            typeDefinition.setDynamicRegistration(true);

            /*
             * The client supports additional metadata in the form of definition links.
             */
            typeDefinition.setLinkSupport(true);

            textDocument.setTypeDefinition(typeDefinition);
        }

        {
            /*
             * Capabilities specific to the diagnostic pull model.
             */
            DiagnosticCapabilities diagnostic = new DiagnosticCapabilities();
            diagnostic.setDynamicRegistration(true);
            diagnostic.setRelatedDocumentSupport(true);

            textDocument.setDiagnostic(diagnostic);
        }

        {
            /*
             * Capabilities specific to `textDocument/publishDiagnostics`.
             */
            PublishDiagnosticsCapabilities publishDiagnostics = new PublishDiagnosticsCapabilities();

            publishDiagnostics.setCodeDescriptionSupport(true);
            publishDiagnostics.setDataSupport(true);
            publishDiagnostics.setRelatedInformation(true);
            publishDiagnostics.setTagSupport(Either.forRight(new DiagnosticsTagSupport(CapabilityValueLists.diagnosticTags)));
            /*
             * Whether the client interprets the version property of the
             * `textDocument/publishDiagnostics` notification's parameter.
             */
            publishDiagnostics.setVersionSupport(true);

            textDocument.setPublishDiagnostics(publishDiagnostics);
        }

        {
            /*
             * Capabilities specific to the various type hierarchy requests.
             */
            TypeHierarchyCapabilities typeHierarchy = new TypeHierarchyCapabilities();
            typeHierarchy.setDynamicRegistration(true);

            textDocument.setTypeHierarchy(typeHierarchy);
        }

        {
            /*
             * Capabilities specific to the various call hierarchy requests.
             */
            CallHierarchyCapabilities callHierarchy = new CallHierarchyCapabilities();
            callHierarchy.setDynamicRegistration(true);

            textDocument.setCallHierarchy(callHierarchy);
        }

        {
            /*
             * Capabilities specific to the various semantic token request.
             */
            SemanticTokensCapabilities semanticTokens = new SemanticTokensCapabilities();
            semanticTokens.setDynamicRegistration(true);

            {
                /*
                 * Which requests the client supports and might send to the server depending on the
                 * server's capability.
                 */
                SemanticTokensClientCapabilitiesRequests requests = new SemanticTokensClientCapabilitiesRequests();

                /*
                 * The client does not send the `textDocument/semanticTokens/range` request.
                 */
                requests.setRange(Either.forLeft(false));
                /*
                 * The client will send the `textDocument/semanticTokens/full` request if
                 * the server provides a corresponding handler.
                 */
                SemanticTokensClientCapabilitiesRequestsFull full = new SemanticTokensClientCapabilitiesRequestsFull();
                full.setDelta(true);
                requests.setFull(Either.forRight(full));

                semanticTokens.setRequests(requests);
            }

            /*
             * The token types that the client supports.
             */
            semanticTokens.setTokenTypes(SemanticTokenTypes.registeredNames());

            /*
             * The token modifiers that the client supports.
             */
            semanticTokens.setTokenModifiers(SemanticTokenModifiers.registeredNames());

            /*
             * The formats the clients supports.
             */
            semanticTokens.setFormats(CollectionsKt.listOf(decode(2791, 24586)));

            semanticTokens.setOverlappingTokenSupport(true);
            semanticTokens.setMultilineTokenSupport(true);

            semanticTokens.setServerCancelSupport(true);
            semanticTokens.setAugmentsSyntaxTokens(true);

            textDocument.setSemanticTokens(semanticTokens);
        }

        {
            /*
             * Capabilities specific to the `textDocument/inlayHint` request.
             */
            InlayHintCapabilities inlayHint = new InlayHintCapabilities();

            /*
             * Whether inlay hints support dynamic registration.
             */
            inlayHint.setDynamicRegistration(true);

            /*
             * Indicates which properties a client can resolve lazily on an inlay hint.
             */
            InlayHintResolveSupportCapabilities resolveSupport = new InlayHintResolveSupportCapabilities(CollectionsKt.listOf(decode(2767, -23215), decode(2799, -29168), decode(2789, -21843)));

            inlayHint.setResolveSupport(resolveSupport);
            textDocument.setInlayHint(inlayHint);
        }

        return textDocument;
    }

    private static final WindowClientCapabilities createWindowCapabilities() {
        WindowClientCapabilities window = new WindowClientCapabilities();

        /*
         * The client supports server initiated progress.
         */
        window.setWorkDoneProgress(true);
        {
            ShowDocumentCapabilities showDocument = new ShowDocumentCapabilities();

            /*
             * state that we support showing a document in the client
             */
            showDocument.setSupport(true);
            window.setShowDocument(showDocument);
        }

        {
            WindowShowMessageRequestCapabilities showMessage = new WindowShowMessageRequestCapabilities();
            {
                WindowShowMessageRequestActionItemCapabilities messageActionItem = new WindowShowMessageRequestActionItemCapabilities();

                /*
                 * Whether the client supports additional attributes which are preserved and send
                 * back to the server in the request's response.
                 */
                messageActionItem.setAdditionalPropertiesSupport(false);

                showMessage.setMessageActionItem(messageActionItem);
            }

            window.setShowMessage(showMessage);
        }

        return window;
    }

    /*
     * Decodes one chunk of the string table.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /*
     * Decodes the table entry selected by the id and caches the result.
     */
    private static String decode(int id, int key) {
        int index = (id ^ 0xacb) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 13; break;
                case 1: seed = 254; break;
                case 2: seed = 134; break;
                case 3: seed = 204; break;
                case 4: seed = 116; break;
                case 5: seed = 93; break;
                case 6: seed = 192; break;
                case 7: seed = 92; break;
                case 8: seed = 102; break;
                case 9: seed = 87; break;
                case 10: seed = 132; break;
                case 11: seed = 148; break;
                case 12: seed = 30; break;
                case 13: seed = 197; break;
                case 14: seed = 75; break;
                case 15: seed = 166; break;
                case 16: seed = 22; break;
                case 17: seed = 109; break;
                case 18: seed = 146; break;
                case 19: seed = 173; break;
                case 20: seed = 136; break;
                case 21: seed = 108; break;
                case 22: seed = 231; break;
                case 23: seed = 79; break;
                case 24: seed = 71; break;
                case 25: seed = 239; break;
                case 26: seed = 14; break;
                case 27: seed = 145; break;
                case 28: seed = 124; break;
                case 29: seed = 131; break;
                case 30: seed = 142; break;
                case 31: seed = 23; break;
                case 32: seed = 31; break;
                case 33: seed = 243; break;
                case 34: seed = 104; break;
                case 35: seed = 234; break;
                case 36: seed = 186; break;
                case 37: seed = 216; break;
                case 38: seed = 127; break;
                case 39: seed = 57; break;
                case 40: seed = 100; break;
                case 41: seed = 230; break;
                case 42: seed = 33; break;
                case 43: seed = 177; break;
                case 44: seed = 129; break;
                case 45: seed = 85; break;
                case 46: seed = 106; break;
                case 47: seed = 207; break;
                case 48: seed = 52; break;
                case 49: seed = 5; break;
                case 50: seed = 94; break;
                case 51: seed = 12; break;
                case 52: seed = 151; break;
                case 53: seed = 89; break;
                case 54: seed = 169; break;
                case 55: seed = 229; break;
                case 56: seed = 200; break;
                case 57: seed = 69; break;
                case 58: seed = 209; break;
                case 59: seed = 54; break;
                case 60: seed = 28; break;
                case 61: seed = 36; break;
                case 62: seed = 58; break;
                case 63: seed = 42; break;
                case 64: seed = 15; break;
                case 65: seed = 211; break;
                case 66: seed = 159; break;
                case 67: seed = 25; break;
                case 68: seed = 66; break;
                case 69: seed = 39; break;
                case 70: seed = 0; break;
                case 71: seed = 161; break;
                case 72: seed = 77; break;
                case 73: seed = 201; break;
                case 74: seed = 103; break;
                case 75: seed = 86; break;
                case 76: seed = 180; break;
                case 77: seed = 160; break;
                case 78: seed = 27; break;
                case 79: seed = 128; break;
                case 80: seed = 91; break;
                case 81: seed = 107; break;
                case 82: seed = 206; break;
                case 83: seed = 51; break;
                case 84: seed = 162; break;
                case 85: seed = 184; break;
                case 86: seed = 195; break;
                case 87: seed = 241; break;
                case 88: seed = 48; break;
                case 89: seed = 18; break;
                case 90: seed = 179; break;
                case 91: seed = 3; break;
                case 92: seed = 155; break;
                case 93: seed = 101; break;
                case 94: seed = 29; break;
                case 95: seed = 219; break;
                case 96: seed = 70; break;
                case 97: seed = 178; break;
                case 98: seed = 251; break;
                case 99: seed = 139; break;
                case 100: seed = 154; break;
                case 101: seed = 225; break;
                case 102: seed = 181; break;
                case 103: seed = 199; break;
                case 104: seed = 183; break;
                case 105: seed = 38; break;
                case 106: seed = 19; break;
                case 107: seed = 120; break;
                case 108: seed = 167; break;
                case 109: seed = 235; break;
                case 110: seed = 115; break;
                case 111: seed = 210; break;
                case 112: seed = 157; break;
                case 113: seed = 205; break;
                case 114: seed = 88; break;
                case 115: seed = 64; break;
                case 116: seed = 9; break;
                case 117: seed = 214; break;
                case 118: seed = 8; break;
                case 119: seed = 98; break;
                case 120: seed = 175; break;
                case 121: seed = 140; break;
                case 122: seed = 150; break;
                case 123: seed = 97; break;
                case 124: seed = 50; break;
                case 125: seed = 191; break;
                case 126: seed = 135; break;
                case 127: seed = 255; break;
                case 128: seed = 105; break;
                case 129: seed = 237; break;
                case 130: seed = 114; break;
                case 131: seed = 117; break;
                case 132: seed = 213; break;
                case 133: seed = 118; break;
                case 134: seed = 196; break;
                case 135: seed = 112; break;
                case 136: seed = 194; break;
                case 137: seed = 126; break;
                case 138: seed = 21; break;
                case 139: seed = 81; break;
                case 140: seed = 217; break;
                case 141: seed = 62; break;
                case 142: seed = 26; break;
                case 143: seed = 249; break;
                case 144: seed = 222; break;
                case 145: seed = 32; break;
                case 146: seed = 174; break;
                case 147: seed = 212; break;
                case 148: seed = 143; break;
                case 149: seed = 56; break;
                case 150: seed = 165; break;
                case 151: seed = 34; break;
                case 152: seed = 130; break;
                case 153: seed = 252; break;
                case 154: seed = 202; break;
                case 155: seed = 185; break;
                case 156: seed = 49; break;
                case 157: seed = 215; break;
                case 158: seed = 53; break;
                case 159: seed = 245; break;
                case 160: seed = 122; break;
                case 161: seed = 221; break;
                case 162: seed = 16; break;
                case 163: seed = 164; break;
                case 164: seed = 90; break;
                case 165: seed = 20; break;
                case 166: seed = 78; break;
                case 167: seed = 242; break;
                case 168: seed = 95; break;
                case 169: seed = 253; break;
                case 170: seed = 244; break;
                case 171: seed = 82; break;
                case 172: seed = 172; break;
                case 173: seed = 176; break;
                case 174: seed = 72; break;
                case 175: seed = 193; break;
                case 176: seed = 144; break;
                case 177: seed = 149; break;
                case 178: seed = 190; break;
                case 179: seed = 10; break;
                case 180: seed = 84; break;
                case 181: seed = 4; break;
                case 182: seed = 125; break;
                case 183: seed = 43; break;
                case 184: seed = 44; break;
                case 185: seed = 60; break;
                case 186: seed = 121; break;
                case 187: seed = 189; break;
                case 188: seed = 152; break;
                case 189: seed = 59; break;
                case 190: seed = 137; break;
                case 191: seed = 40; break;
                case 192: seed = 168; break;
                case 193: seed = 203; break;
                case 194: seed = 226; break;
                case 195: seed = 37; break;
                case 196: seed = 147; break;
                case 197: seed = 7; break;
                case 198: seed = 232; break;
                case 199: seed = 123; break;
                case 200: seed = 247; break;
                case 201: seed = 238; break;
                case 202: seed = 1; break;
                case 203: seed = 187; break;
                case 204: seed = 68; break;
                case 205: seed = 224; break;
                case 206: seed = 158; break;
                case 207: seed = 17; break;
                case 208: seed = 133; break;
                case 209: seed = 119; break;
                case 210: seed = 67; break;
                case 211: seed = 170; break;
                case 212: seed = 74; break;
                case 213: seed = 250; break;
                case 214: seed = 208; break;
                case 215: seed = 55; break;
                case 216: seed = 41; break;
                case 217: seed = 99; break;
                case 218: seed = 46; break;
                case 219: seed = 6; break;
                case 220: seed = 83; break;
                case 221: seed = 236; break;
                case 222: seed = 96; break;
                case 223: seed = 240; break;
                case 224: seed = 163; break;
                case 225: seed = 188; break;
                case 226: seed = 228; break;
                case 227: seed = 248; break;
                case 228: seed = 198; break;
                case 229: seed = 218; break;
                case 230: seed = 246; break;
                case 231: seed = 2; break;
                case 232: seed = 156; break;
                case 233: seed = 110; break;
                case 234: seed = 138; break;
                case 235: seed = 73; break;
                case 236: seed = 35; break;
                case 237: seed = 223; break;
                case 238: seed = 153; break;
                case 239: seed = 76; break;
                case 240: seed = 182; break;
                case 241: seed = 24; break;
                case 242: seed = 63; break;
                case 243: seed = 227; break;
                case 244: seed = 111; break;
                case 245: seed = 141; break;
                case 246: seed = 220; break;
                case 247: seed = 80; break;
                case 248: seed = 233; break;
                case 249: seed = 113; break;
                case 250: seed = 47; break;
                case 251: seed = 11; break;
                case 252: seed = 171; break;
                case 253: seed = 45; break;
                case 254: seed = 65; break;
                default: seed = 61; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
