// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.find.usages.api

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.util.Query
import com.intellij.util.concurrency.ThreadingAssertions

interface SearchTarget

interface Usage {
    val declaration: Boolean
}

interface PsiUsage : Usage {
    val file: PsiFile
    val range: TextRange

    companion object {
        @JvmStatic fun textUsage(file: PsiFile, range: TextRange): PsiUsage = object : PsiUsage {
            override val file = file
            override val range = range
            override val declaration = false
        }
    }
}

interface UsageSearchParameters {
    val project: Project
    val target: SearchTarget
}

class DefaultUsageSearchParameters(override val project: Project, override val target: SearchTarget) : UsageSearchParameters

interface UsageSearcher {
    fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>>

    companion object {
        @JvmField val EP_NAME = ExtensionPointName<UsageSearcher>("com.intellij.usageSearcher")
    }
}

object UsageSearch {
    fun search(parameters: UsageSearchParameters): List<Usage> {
        ThreadingAssertions.assertBackgroundThread()
        return UsageSearcher.EP_NAME.extensionList.flatMap { it.collectSearchRequests(parameters) }.flatMap { it.findAll() }
    }
}
