package com.lorvavan.tayenda

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.work.WorkManager
import backend.BackendStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: the backend stub on this machine, then TayendaApplication and MainActivity
 * under Robolectric; prints the dashboard's visible text.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println("== Tayenda dashboard (backend ${System.getProperty("tayenda.baseUrl")}) ==")
        visibleText(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println(it) }
        val work = WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("device_registration_work").get()
        println("== device registration work: ${work.map { it.state }} ==")
    }

    private fun visibleText(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::visibleText)

    companion object {
        init {
            if (System.getProperty("tayenda.baseUrl") == null) {
                System.setProperty("tayenda.baseUrl", BackendStub.start(0).baseUrl())
            }
        }
    }
}
