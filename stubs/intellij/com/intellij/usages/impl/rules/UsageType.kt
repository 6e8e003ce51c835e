// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.usages.impl.rules

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import java.util.function.Supplier

class UsageType(private val nameComputable: Supplier<String>) {
    override fun toString(): String = nameComputable.get()
}

interface UsageTypeProvider {
    fun getUsageType(element: PsiElement): UsageType?

    companion object {
        @JvmField val EP_NAME = ExtensionPointName<UsageTypeProvider>("com.intellij.usageTypeProvider")
    }
}
