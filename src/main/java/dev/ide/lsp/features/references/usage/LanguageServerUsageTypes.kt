package dev.ide.lsp.features.references.usage

import com.intellij.usages.impl.rules.UsageType
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle

object LanguageServerUsageTypes {
    /**
     * The type corresponds for simple reference usages.
     */
    @JvmStatic
    val reference: UsageType = UsageType(LanguageServerMessageBundle.lazyI18n("usage.type.reference"))
}
