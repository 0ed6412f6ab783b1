/*
 * Drives the account screen of MainActivity against the stub server, then checks both what the
 * screen shows and what the server stored. Every test starts with openAccount, which signs in the
 * seed customer, opens Account and waits until no indeterminate progress indicator remains, so
 * later taps land on rows that have stopped moving. After the UI reports success, the tests read
 * server.accounts and server.accountData directly, and the password test confirms the change by
 * logging in again through GksApi.
 */
package com.braratix.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 12: the account screen from MainActivity against stubs/. */
class AccountTest : AppTest() {
    /**
     * Waiting for a catalogue title shows the home screen has loaded before the Account tab is
     * tapped.
     */
    private fun openAccount() {
        signedInLaunch()
        waitForText("Classic Visiting Card")
        click("Account")
        waitForText("My Account")
        // The addresses' loading row moves the rows below it: wait for the list before tapping there.
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * hasText matches the whole text by default, so this polls for up to 5 s until no node reads
     * exactly [text], and throws ComposeTimeoutException if a node still does.
     */
    private fun gone(text: String) = compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun editTheProfileAndSeeTheWallet() {
        openAccount()
        compose.onNodeWithContentDescription("Edit profile").performClick()
        waitForText("Edit personal details")
        compose.onNodeWithText("Full name").performTextReplacement("Asha V. Sharma")
        click("Save")
        gone("Edit personal details")
        waitForText("Asha V. Sharma")
        // Reading the stub's stored account means a name that only changed on screen would fail
        // here.
        assertEquals("Asha V. Sharma", server.accounts.first().name)
        scrollTo("Welcome credit")
        waitForText("+₹200")
    }

    @Test
    fun changeThePasswordOnlyWithTheCurrentOne() {
        openAccount()
        type("Current password", "not-it")
        type("New password", "asha-pass-2")
        click("Update password")
        waitForText("Your current password is not correct.")
        // The wrong password is replaced, because type appends to what the field already holds.
        compose.onNodeWithText("Current password").performTextReplacement("asha-pass-1")
        click("Update password")
        waitForText("Password changed")
        click("Done")
        // Logging in again with the new password shows that the server changed it, not just the
        // dialog.
        assertTrue(runBlocking { GksApi.login("asha@example.com", "asha-pass-2") } is ApiResult.Success)
    }

    private fun addAddress(label: String, line: String) {
        // The two leading spaces must match the button's text exactly, because onNodeWithText
        // matches whole text by default.
        scrollTo("  Add address")
        click("  Add address")
        waitForText("New address")
        type("Label", label)
        type("Recipient", "Asha Verma")
        type("Address line", line)
        type("City", "Lucknow")
        type("Pincode", "226001")
        click("Save address")
        gone("New address")
        waitForText(label) // the reloaded list holds it
    }

    @Test
    fun addTwoAddressesMakeTheSecondDefaultAndDeleteTheFirst() {
        openAccount()
        addAddress("Home", "12 Example Road")
        addAddress("Office", "4 Market Lane")
        scrollTo("Set default")
        // click fails unless exactly one node matches, so only one "Set default" may be on screen
        // here.
        click("Set default")
        waitForText("Office · Default")
        scrollTo("Home")
        // Index 0 takes the first Delete icon in semantics order; the assertion below checks that
        // only Office, as default, remains.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.waitUntil(5_000) { server.accountData.addresses.size == 1 }
        assertEquals("Office" to true, server.accountData.addresses.single().let { it.fields.get("label").asString to it.isDefault })
    }

    @Test
    fun deleteTheAccountOnlyAfterDeleteIsTyped() {
        openAccount()
        scrollTo("Delete account")
        click("Delete account")
        waitForText("Delete your account?")
        // Two nodes now read "Delete account", and the second is taken as the dialog's confirm
        // button.
        val confirm = compose.onAllNodes(hasText("Delete account"))[1]
        type("Reason (optional)", "Moving away")
        // A reason alone does not enable the confirm button; it enables only once DELETE is typed.
        confirm.assertIsNotEnabled()
        type("Type DELETE to confirm", "DELETE")
        confirm.assertIsEnabled().performClick()
        // After deletion the app returns to the sign-in screen.
        waitForText("Continue with Google")
        assertTrue(server.accounts.none { it.email == "asha@example.com" })
    }
}
