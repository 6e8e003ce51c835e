package dev.j_a.ide.lsp.features.rename.linkedEditingRange

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.LinkedEditingRanges

/**
 * One linked edit: the current [text] of the first range, the [document], the caret [offset], the
 * server's [configurationId] and the linked [ranges].
 */
data class LinkedEditingRangeTarget(
    val text: String,
    val document: DocumentUri,
    val offset: Int,
    val configurationId: String,
    val ranges: LinkedEditingRanges,
)
