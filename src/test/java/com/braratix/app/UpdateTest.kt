/*
 * Drives MainActivity against the stub server's release list and checks the in-app update prompt:
 * a newer release shows its version and notes, and "Maybe Later" closes it. A mandatory release
 * offers no "Maybe Later", and only a download whose bytes match the release opens the installer.
 * Each download is finished by hand through Robolectric's DownloadManager shadow. Started
 * activities are read from the activity shadow's queue of started intents.
 */
package com.braratix.app

import android.app.DownloadManager
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.braratix.stubs.StubServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 17: the in-app update prompt from MainActivity against stubs/. */
class UpdateTest : AppTest() {
    private val newer = StubServer.Release(8, "3.3.0", "Faster checkout.", false, "BraraTix 3.3.0 package".toByteArray())

    /** The system's download manager finishes the newest request with [bytes]. */
    private fun completeDownload(bytes: ByteArray) {
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        var request: DownloadManager.Request? = null
        compose.waitUntil(5_000) {
            // Ids are scanned from 20 down to 0, so the newest request wins. Only requests whose
            // status is still 0 or pending qualify, so a request that an earlier call already
            // marked successful is skipped, and the retry in the last test finds the new one.
            request = (20L downTo 0L).firstNotNullOfOrNull { id -> manager.getRequest(id)?.takeIf { shadowOf(it).status == 0 || shadowOf(it).status == DownloadManager.STATUS_PENDING } }
            request != null
        }
        val shadow = shadowOf(request!!)
        // The bytes go to the request's own destination file, with its folder created if missing,
        // so the app's check reads exactly these bytes.
        File(shadow.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        shadow.totalSize = bytes.size.toLong()
        shadow.bytesSoFar = bytes.size.toLong()
        shadow.status = DownloadManager.STATUS_SUCCESSFUL
    }

    private fun started(scenario: ActivityScenario<MainActivity>): List<Intent> {
        val intents = mutableListOf<Intent>()
        // Each nextStartedActivity call removes one intent and gives null once the queue is empty,
        // which ends the sequence. Each call therefore drains the queue, and a later call sees
        // only intents started since the previous one.
        scenario.onActivity { activity -> generateSequence { shadowOf(activity).nextStartedActivity }.forEach { intents += it } }
        return intents
    }

    @Test
    fun anOlderVersionGetsThePromptAndMaybeLaterClosesIt() {
        server.releases += newer
        launch()
        waitForText("3.3.0")
        waitForText("Faster checkout.")
        click("Maybe Later")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Faster checkout.").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aMandatoryReleaseHasNoMaybeLater() {
        server.releases += StubServer.Release(9, "4.0.0", "Required for payments.", true, ByteArray(64) { it.toByte() })
        launch()
        waitForText("Required for payments.")
        compose.onNodeWithText("Maybe Later").assertDoesNotExist()
    }

    @Test
    fun onlyADownloadWhoseBytesMatchOpensTheInstaller() {
        server.releases += newer
        val scenario = launch()
        waitForText("Faster checkout.")
        click("Update")
        completeDownload("tampered package".toByteArray())
        waitForText("did not match this release")
        assertTrue(started(scenario).none { it.action == Intent.ACTION_VIEW })
        click("Try again")
        completeDownload(newer.bytes)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Faster checkout.").fetchSemanticsNodes().isEmpty() }
        val installer = started(scenario).single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.braratix.app.fileprovider", installer.data!!.authority)
    }
}
