package dev.j_a.ide.lsp.api

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/**
 * The library's messages, read from `messages/LanguageServerMessageBundle.properties`.
 */
object LanguageServerMessageBundle {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.LanguageServerMessageBundle") }

    /** The message of [key], its `{0}`, `{1}`, … filled with [params]. */
    @JvmStatic
    fun i18n(key: String, vararg params: Any?): String {
        val pattern = bundle.getString(key)
        return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
    }

    /** The message of [key], read when asked for. */
    @JvmStatic
    fun lazyI18n(key: String, vararg params: Any?): Supplier<String> = Supplier { i18n(key, *params) }
}
