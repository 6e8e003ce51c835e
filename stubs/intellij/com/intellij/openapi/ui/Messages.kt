// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

/** Dialogs print `[dialog] title: message` and take their answer from [TestDialogManager]. */
object Messages {
    const val OK = 0
    const val CANCEL = 2

    @JvmStatic fun getOkButton(): String = "OK"

    @JvmStatic fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {
        println("[dialog] $title: $message")
        // With no test dialog set, the answer is -1 and nothing fails, while the platform's
        // default test dialog throws in unit-test mode.
        println("[dialog] answer: ${TestDialogManager.testDialog?.show(message) ?: -1}")
    }

    @JvmStatic fun showDialog(project: Project?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
        println("[dialog] $title: $message ${options.contentToString()}")
        return (TestDialogManager.testDialog?.show(message) ?: -1).also { println("[dialog] answer: $it") }
    }

    @JvmStatic fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?, initialValue: String?, validator: InputValidator?): String? {
        println("[dialog] $title: $message [$initialValue]")
        val answer = TestDialogManager.testInputDialog?.show(message)
        if (answer != null && validator != null && !(validator.checkInput(answer) && validator.canClose(answer))) {
            println("[dialog] rejected: $answer")
            return null
        }
        return answer.also { println("[dialog] answer: $it") }
    }
}

object TestDialogManager {
    @Volatile internal var testDialog: TestDialog? = null
    @Volatile internal var testInputDialog: TestInputDialog? = null

    @JvmStatic fun setTestDialog(dialog: TestDialog?): TestDialog? = testDialog.also { testDialog = dialog }
    @JvmStatic fun setTestInputDialog(dialog: TestInputDialog?): TestInputDialog? = testInputDialog.also { testInputDialog = dialog }
}

fun interface TestDialog {
    fun show(message: String): Int
}

fun interface TestInputDialog {
    fun show(message: String): String?
}

interface InputValidator {
    fun checkInput(inputString: String?): Boolean
    fun canClose(inputString: String?): Boolean
}
