/*
 * Renders the signed-in customer's account as one scrolling list and hosts the dialogs that list
 * opens. AccountScreen keeps all screen state in remembered MutableStates, and a LaunchedEffect
 * keyed on refreshKey loads addresses and the wallet; bumping that key reloads both. Each dialog
 * is shown while its flag is set, or while editing holds an object. Each save button sets its busy
 * flag, then launches a task object in the dialog's scope and hands it the very states it should
 * write back. Profile changes reach the caller through onUserChanged, while logout and account
 * deletion end in onSignedOut.
 */
package com.braratix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * These two colours are internal because AccountScreenSlots tints its icons and titles with them;
 * the muted and red colours are only used in this file.
 */
internal val AccountBlue = Color(0xFF1F66E5)
internal val AccountInk = Color(0xFF17243A)
private val AccountMuted = Color(0xFF667085)
private val AccountRed = Color(0xFFB42318)
/** Dialogs that hold text fields lay out at the full width given to them. */
private val AccountDialog = DialogProperties(usePlatformDefaultWidth = false)

/** The customer's account: profile, password, addresses, wallet, deletion, logout, preferences. */
@Composable
fun AccountScreen(user: JsonObject?, onUserChanged: (JsonObject) -> Unit, onSignedOut: () -> Unit, onBack: () -> Unit) {
    // While this screen is composed, the system back gesture is routed to onBack, the same action
    // as the header arrow.
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // Only a change in this value matters: each increment restarts the LaunchedEffect below.
    val refreshKey = remember { mutableIntStateOf(0) }
    // Null means the addresses have not loaded yet and drives the spinner row; an empty list means
    // they loaded and there are none.
    val addresses = remember { mutableStateOf<List<JsonObject>?>(null) }
    // Starts as an empty object, so getAsJsonArray("entries") returns null and the wallet rows are
    // empty before the first load.
    val wallet = remember { mutableStateOf(JsonObject()) }
    val error = remember { mutableStateOf("") }
    val busyId = remember { mutableIntStateOf(0) }
    // Null hides the address dialog, an empty JsonObject opens it to create an address, and an
    // object with an "id" opens it to edit that address.
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val editProfile = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }
    val preferences = remember { mutableStateOf(false) }
    // The two password fields are cleared only when the Done button of the success alert is
    // pressed, not when the save starts.
    val passwordChanged = remember { mutableStateOf(false) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    val savingPassword = remember { mutableStateOf(false) }

    // Reruns on every refreshKey change and is cancelled if the screen leaves composition. An
    // address failure writes error, but a wallet failure is dropped and the previous wallet stays
    // shown.
    LaunchedEffect(refreshKey.intValue) {
        when (val result = GksApi.addresses()) {
            is ApiResult.Success -> addresses.value = accountObjects(result.data.getAsJsonArray("addresses"))
            is ApiResult.Error -> error.value = result.message
        }
        (GksApi.wallet() as? ApiResult.Success)?.let { wallet.value = it.data }
    }

    // Falls back to an empty list while loading, so items() below gets a count of 0.
    val list = addresses.value.orEmpty()
    // Rebuilt from the wallet JSON on every recomposition, so rows always matches the last loaded
    // wallet.
    val rows = accountObjects(wallet.value.getAsJsonArray("entries"))
    // Built on every composition from the current list and states; addressItem is later called
    // with the LazyItemScope and an index.
    val addressItem = SavedAddressItemContent(list, scope, busyId, editing, refreshKey, error)
    val walletItem = AccountItemContent(rows)
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F8FC)),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            ScreenHeader(AccountBlue) {
                IconButton(onClick = onBack, content = AccountScreenSlots.backIcon)
                Text(gksText("My Account", "मेरा खाता"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Incrementing refreshKey restarts the effect above, which reloads both the
                // addresses and the wallet.
                IconButton(onClick = { refreshKey.intValue++ }, content = AccountScreenSlots.refreshIcon)
            }
        }
        item {
            ScreenCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // When user is null, each of these three lines shows an empty string.
                        Text(user?.let { pString(it, "name") }.orEmpty(), color = AccountInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(user?.let { pString(it, "email") }.orEmpty(), color = AccountMuted)
                        Text(user?.let { pString(it, "phone") }.orEmpty(), color = AccountMuted)
                    }
                    IconButton(onClick = { editProfile.value = true }, content = AccountScreenSlots.editProfileIcon)
                }
            }
        }
        item {
            ScreenCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AccountScreenSlots.lockIcon.invoke()
                    Text("  " + gksText("Change password", "पासवर्ड बदलें"), color = AccountInk, fontWeight = FontWeight.Bold)
                }
                // Passing true makes AccountField mask both password inputs.
                AccountField(gksText("Current password", "मौजूदा पासवर्ड"), currentPassword, password = true)
                AccountField(gksText("New password", "नया पासवर्ड"), newPassword, password = true)
                if (passwordError.value.isNotBlank()) Text(passwordError.value, color = AccountRed)
                // The button turns itself off through savingPassword before launching. Only
                // ChangePasswordTask is given savingPassword here, so the button comes back on
                // only once the task sets it to false.
                Button(
                    onClick = {
                        passwordError.value = ""
                        savingPassword.value = true
                        scope.launch { ChangePasswordTask(currentPassword, newPassword, passwordChanged, passwordError, savingPassword)(this) }
                    },
                    enabled = !savingPassword.value
                ) { Text(gksText("Update password", "पासवर्ड अपडेट करें")) }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(gksText("Saved addresses", "सहेजे गए पते"), color = AccountInk, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // An empty object has no "id", so AddressDialog opens in create mode.
                IconButton(onClick = { editing.value = JsonObject() }, content = AccountScreenSlots.addAddressIcon)
            }
            // The same error state is passed to SavedAddressItemContent, so address actions can
            // also show their message here.
            if (error.value.isNotBlank()) Text(error.value, color = AccountRed, modifier = Modifier.padding(horizontal = 16.dp))
        }
        if (addresses.value == null) item(content = AccountScreenSlots.addressesLoadingItem)
        // Rows are keyed by address id so each row keeps its state when the list changes;
        // LazyColumn throws if two items share a key.
        items(list.size, key = { accountInt(list[it], "id") }) { addressItem(this, it) }
        item {
            OutlinedButton(onClick = { editing.value = JsonObject() }, modifier = Modifier.padding(horizontal = 16.dp), content = AccountScreenSlots.addAddressButtonContent)
        }
        item {
            // A missing "balance" shows as 0.0.
            Text(
                gksText("Wallet balance", "वॉलेट बैलेंस") + ": ₹" + invoiceMoney(wallet.value.get("balance")?.asDouble ?: 0.0),
                color = AccountInk, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
        // with() brings walletItem into scope, so its Content member runs for row index it.
        items(rows.size) { with(walletItem) { Content(it) } }
        item {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { preferences.value = true }, modifier = Modifier.fillMaxWidth()) { Text(gksText("Preferences", "पसंद")) }
                // LogoutTask runs in the screen's scope and is given onSignedOut.
                OutlinedButton(onClick = { scope.launch { LogoutTask(onSignedOut)(this) } }, modifier = Modifier.fillMaxWidth()) { Text(gksText("Logout", "लॉग आउट")) }
                TextButton(onClick = { deleting.value = true }) { Text(gksText("Delete account", "खाता हटाएँ"), color = AccountRed) }
            }
        }
    }

    // These dialogs come after the list, so they draw above it. The profile dialog closes first,
    // then the saved user is passed up to the caller.
    if (editProfile.value) EditProfileDialog(user, onDismiss = { editProfile.value = false }) { saved ->
        editProfile.value = false
        onUserChanged(saved)
    }
    // takeIf turns an empty object into null, which is what switches the dialog into create mode.
    editing.value?.let { address ->
        AddressDialog(address.takeIf { it.has("id") }, onDismiss = { editing.value = null }) {
            editing.value = null
            // Clearing editing closes the dialog, and the refreshKey bump reloads the list with
            // the saved address.
            refreshKey.intValue++
        }
    }
    // A successful deletion goes straight to onSignedOut, and the deleting flag is never reset
    // here.
    if (deleting.value) DeleteAccountDialog(onDismiss = { deleting.value = false }, onDeleted = onSignedOut)
    if (preferences.value) GksUiPreferencesDialog(onDismiss = { preferences.value = false })
    if (passwordChanged.value) AlertDialog(
        onDismissRequest = { passwordChanged.value = false },
        title = { Text(gksText("Password changed", "पासवर्ड बदल गया")) },
        confirmButton = {
            TextButton(onClick = { passwordChanged.value = false; currentPassword.value = ""; newPassword.value = "" }, content = AccountScreenSlots.passwordDoneText)
        }
    )
}

/**
 * Name and phone are seeded from user once; because of remember, later changes to user do not
 * reset fields already shown. Email is shown on the card but cannot be edited here.
 */
@Composable
private fun EditProfileDialog(user: JsonObject?, onDismiss: () -> Unit, onSaved: (JsonObject) -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(user?.let { pString(it, "name") }.orEmpty()) }
    val phone = remember { mutableStateOf(user?.let { pString(it, "phone") }.orEmpty()) }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = AccountDialog,
        modifier = Modifier.padding(24.dp),
        title = AccountScreenSlots.editProfileTitle,
        text = {
            Column {
                AccountField(gksText("Full name", "पूरा नाम"), name)
                AccountField(gksText("Mobile number", "मोबाइल नंबर"), phone)
                if (error.value.isNotBlank()) Text(error.value, color = AccountRed)
            }
        },
        confirmButton = {
            Button(onClick = { saving.value = true; error.value = ""; scope.launch { EditProfileTask(onSaved, name, phone, error, saving)(this) } }, enabled = !saving.value) {
                Text(gksText("Save", "सहेजें"))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = AccountScreenSlots.editProfileCancelText) }
    )
}

@Composable
private fun AddressDialog(existing: JsonObject?, onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Each call makes a new state seeded from existing; calling it inside remember seeds each
    // field only once for as long as the dialog stays shown.
    fun field(key: String) = mutableStateOf(existing?.let { pString(it, key) }.orEmpty())
    val label = remember { field("label") }
    val recipient = remember { field("recipient_name") }
    val phone = remember { field("phone") }
    val line = remember { field("address_line") }
    val landmark = remember { field("landmark") }
    val city = remember { field("city") }
    val state = remember { field("state") }
    val pincode = remember { field("pincode") }
    // A missing or false "is_default" leaves the box unchecked.
    val isDefault = remember { mutableStateOf(existing?.get("is_default")?.asBoolean == true) }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = AccountDialog,
        modifier = Modifier.padding(16.dp),
        title = { Text(if (existing == null) gksText("New address", "नया पता") else gksText("Edit address", "पता बदलें"), color = AccountInk) },
        text = {
            LazyColumn {
                item {
                    AccountField(gksText("Label", "नाम"), label)
                    AccountField(gksText("Recipient", "प्राप्तकर्ता"), recipient)
                    AccountField(gksText("Phone", "फ़ोन"), phone)
                    AccountField(gksText("Address line", "पता"), line)
                    AccountField(gksText("Landmark", "लैंडमार्क"), landmark)
                    AccountField(gksText("City", "शहर"), city)
                    AccountField(gksText("State", "राज्य"), state)
                    AccountField(gksText("Pincode", "पिनकोड"), pincode)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isDefault.value, onCheckedChange = { isDefault.value = it })
                        Text(gksText("Default address", "डिफ़ॉल्ट पता"))
                    }
                    if (error.value.isNotBlank()) Text(error.value, color = AccountRed)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    saving.value = true
                    error.value = ""
                    scope.launch { AddressSaveTask(existing, onSaved, label, recipient, phone, line, landmark, city, state, pincode, isDefault, error, saving)(this) }
                },
                enabled = !saving.value
            ) { Text(gksText("Save address", "पता सहेजें")) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = AccountScreenSlots.addressCancelText) }
    )
}

/**
 * Only the reason is passed to DeleteAccountTask; the typed confirmation serves only to unlock the
 * button.
 */
@Composable
private fun DeleteAccountDialog(onDismiss: () -> Unit, onDeleted: () -> Unit) {
    val scope = rememberCoroutineScope()
    val reason = remember { mutableStateOf("") }
    val typed = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = AccountDialog,
        modifier = Modifier.padding(24.dp),
        icon = AccountScreenSlots.deleteAccountIcon,
        title = AccountScreenSlots.deleteAccountTitle,
        text = {
            Column {
                OutlinedTextField(reason.value, { reason.value = it }, label = AccountScreenSlots.deleteReasonLabel, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(typed.value, { typed.value = it }, label = AccountScreenSlots.deleteConfirmLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
                if (error.value.isNotBlank()) Text(error.value, color = AccountRed)
            }
        },
        confirmButton = {
            Button(
                onClick = { submitting.value = true; error.value = ""; scope.launch { DeleteAccountTask(onDeleted, reason, error, submitting)(this) } },
                enabled = typed.value.trim() == "DELETE" && !submitting.value,
                colors = ButtonDefaults.buttonColors(containerColor = AccountRed)
            ) { Text(gksText("Delete account", "खाता हटाएँ")) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = AccountScreenSlots.keepAccountText) }
    )
}


/**
 * Each field is single-line and full width. With password true, the typed characters show as dots.
 */
@Composable
private fun AccountField(label: String, state: MutableState<String>, password: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun AddressCard(address: JsonObject, busy: Boolean, onEdit: () -> Unit, onSetDefault: () -> Unit, onDelete: () -> Unit) {
    // A missing or false "is_default" counts as not default.
    val isDefault = address.get("is_default")?.asBoolean == true
    ScreenCard {
        Text(
            pString(address, "label") + if (isDefault) " · " + gksText("Default", "डिफ़ॉल्ट") else "",
            color = AccountInk, fontWeight = FontWeight.Bold
        )
        // Blank parts are skipped, so recipient "A", address line "B", a blank landmark and city
        // "C" give "A, B, C". The phone number is not shown.
        Text(listOf("recipient_name", "address_line", "landmark", "city", "state", "pincode").map { pString(address, it) }.filter { it.isNotBlank() }.joinToString(", "), color = AccountMuted)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onEdit, enabled = !busy, content = AccountScreenSlots.editAddressButtonContent)
            // Set default is hidden on the address that is already the default. busy turns off all
            // three actions.
            if (!isDefault) TextButton(onClick = onSetDefault, enabled = !busy, content = AccountScreenSlots.setDefaultText)
            IconButton(onClick = onDelete, enabled = !busy, content = AccountScreenSlots.deleteAddressIcon)
        }
    }
}

@Composable
internal fun AccountWalletRow(entry: JsonObject) {
    val amount = entry.get("amount")?.asDouble ?: 0.0
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(pString(entry, "note"), color = AccountInk, modifier = Modifier.weight(1f))
        // The sign picks the prefix and colour: an amount of -150 shows a minus sign (not a
        // hyphen) and ₹150 in red. An amount of 0 counts as positive and shows "+₹" in green.
        Text((if (amount < 0) "−₹" else "+₹") + invoiceMoney(kotlin.math.abs(amount)), color = if (amount < 0) AccountRed else Color(0xFF079455), fontWeight = FontWeight.Bold)
    }
}

/**
 * Used for the lazy-list keys of the address rows.
 */
internal fun accountInt(obj: JsonObject, key: String): Int = pInt(obj, key)

/**
 * A null array gives an empty list, and elements that are not JSON objects are dropped.
 */
private fun accountObjects(array: JsonArray?): List<JsonObject> = array?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()
