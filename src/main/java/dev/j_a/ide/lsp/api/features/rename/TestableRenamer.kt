package dev.j_a.ide.lsp.api.features.rename

/**
 * A renamer that a test can run without asking the user.
 */
interface TestableRenamer {
    fun performRename(newName: String)
}
