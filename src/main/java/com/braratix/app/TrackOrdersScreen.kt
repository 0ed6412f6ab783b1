/*
 * Lists the customer's orders with a text filter and, once one is selected, shows its items,
 * totals, design proofs, outstanding balance and invoice actions. The selection is a single order
 * number: while it is null the list shows, otherwise an effect keyed on it and detailRefreshKey
 * fetches that order into detail. Payment starts from the balance card, which records the order
 * number and opens Razorpay; the outcome arrives later through RazorpayPaymentBridge callbacks
 * that stay installed while the screen is composed. Proof decisions end with refreshAll, so the
 * list and the open order reload together. The JSON readers oString and oInt here are also used by
 * the support screen.
 */
package com.braratix.app

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

internal val OrderBlue = Color(0xFF1F66E5)
private val OrderInk = Color(0xFF17243A)
private val OrderMuted = Color(0xFF667085)
private val OrderRed = Color(0xFFB42318)
private val OrderGreen = Color(0xFF067647)

/**
 * A missing key, JSON null, array or object gives ""; numbers and booleans give their text, so
 * callers never see null.
 */
internal fun oString(obj: JsonObject, key: String): String =
    obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

/**
 * Parsing goes through Double so decimal text works: "3" and "3.0" give 3, "3.9" truncates to 3,
 * and text that is not a number gives 0.
 */
internal fun oInt(obj: JsonObject, key: String): Int = oString(obj, key).toDoubleOrNull()?.toInt() ?: 0

/**
 * Unparseable or missing amounts are formatted as 0.0, so a field the server left out still shows
 * a rupee value.
 */
private fun oMoney(obj: JsonObject, key: String) = "₹" + invoiceMoney(oString(obj, key).toDoubleOrNull() ?: 0.0)

private fun orderObjects(array: JsonArray?): List<JsonObject> = array?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

/** Reloads the list and the open order; the selection stays, so the open order reloads in place. */
internal fun refreshAll(refreshKey: MutableIntState, selectedNumber: MutableState<String?>, detailRefreshKey: MutableIntState) {
    // The detail key is bumped only while an order is open; with no selection the detail effect
    // would return early anyway.
    refreshKey.intValue++
    if (selectedNumber.value != null) detailRefreshKey.intValue++
}

/** Track orders: the list with its search, and one order's detail, proofs, balance and invoice. */
@Composable
fun TrackOrdersScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val refreshKey = remember { mutableIntStateOf(0) }
    val detailRefreshKey = remember { mutableIntStateOf(0) }
    val orders = remember { mutableStateOf<List<JsonObject>?>(null) }
    val search = remember { mutableStateOf("") }
    val selectedNumber = remember { mutableStateOf<String?>(null) }
    val detail = remember { mutableStateOf<JsonObject?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val paymentLoading = remember { mutableStateOf(false) }
    // Number of the order whose payment is in flight; the bridge callbacks read it later, since
    // the checkout result does not arrive through this screen's call.
    val pendingPaymentNumber = remember { mutableStateOf("") }
    // 0 means no proof was picked, which makes the latest proof the one shown.
    val selectedProofId = remember { mutableIntStateOf(0) }
    // A non-null bitmap is what opens the proof dialog at the end of this screen.
    val proofImage = remember { mutableStateOf<Bitmap?>(null) }
    val approving = remember { mutableStateOf(false) }
    val requestingChanges = remember { mutableStateOf(false) }
    val changeNote = remember { mutableStateOf("") }
    // Only two levels: from an order back to the list, then out of the screen; the old detail
    // stays in state until the effect below clears it for the next order.
    val back = { if (selectedNumber.value != null) selectedNumber.value = null else onBack() }
    BackHandler(onBack = back)

    // Opens an order requested by a notification; clearing the request right away is safe because
    // the fetch runs in a separate effect keyed on selectedNumber, and the rerun this causes finds
    // null and does nothing.
    LaunchedEffect(GksNotificationNavigation.orderNumber) {
        GksNotificationNavigation.orderNumber?.let {
            selectedNumber.value = it
            GksNotificationNavigation.orderNumber = null
        }
    }
    // Runs on entry and after each refreshKey bump; on error the previous list stays and only the
    // message is shown.
    LaunchedEffect(refreshKey.intValue) {
        when (val result = GksApi.orders()) {
            is ApiResult.Success -> orders.value = orderObjects(result.data.getAsJsonArray("orders"))
            is ApiResult.Error -> error.value = result.message
        }
    }
    // Restarting on a new number or key cancels any fetch still running for the old one.
    LaunchedEffect(selectedNumber.value, detailRefreshKey.intValue) {
        val number = selectedNumber.value ?: return@LaunchedEffect
        // Cleared first so the spinner card shows instead of the previous order's figures while
        // the fetch runs.
        detail.value = null
        when (val result = GksApi.order(number)) {
            is ApiResult.Success -> detail.value = result.data.getAsJsonObject("order")
            is ApiResult.Error -> error.value = result.message
        }
    }
    // Installs the payment result callbacks once for as long as the screen is composed; the
    // returned disposer's dispose runs when the screen leaves composition.
    DisposableEffect(Unit) {
        RazorpayPaymentBridge.onSuccess = { orderId, paymentId, signature ->
            scope.launch {
                // The confirmation is handed the pending order number and every state it may
                // update, including both refresh keys.
                confirmNativePayment(orderId, paymentId, signature, pendingPaymentNumber, error, paymentLoading, notice, refreshKey, selectedNumber, detailRefreshKey)
            }
        }
        // The message is shown at once and reported with pendingPaymentNumber, which is still ""
        // if Pay was not tapped on this screen.
        RazorpayPaymentBridge.onError = { message ->
            error.value = message
            scope.launch { reportPaymentFailure(message, pendingPaymentNumber) }
        }
        RazorpayBridgeDisposer()
    }

    // Sends a proof decision; on success the server's message, or a default text, becomes the
    // notice and both the list and the open order reload. Neither branch clears the other message,
    // so an older notice or error can remain visible.
    fun decide(proofId: Int, decision: String, note: String) {
        scope.launch {
            when (val result = GksApi.designProofDecision(proofId, decision, note)) {
                is ApiResult.Success -> {
                    notice.value = oString(result.data, "message").ifBlank { "Your decision was sent." }
                    refreshAll(refreshKey, selectedNumber, detailRefreshKey)
                }
                is ApiResult.Error -> error.value = result.message
            }
        }
    }

    val order = detail.value
    val proofs = order?.let { orderObjects(it.getAsJsonArray("proofs")) }.orEmpty()
    // With proof ids [3, 5, 8]: selection 0 shows 8, selection 5 shows 5, and a selection no
    // longer present after a reload (say 4) falls back to 8.
    val shownProof = proofs.firstOrNull { oInt(it, "id") == selectedProofId.intValue } ?: proofs.lastOrNull()
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F8FC)),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            ScreenHeader(OrderBlue) {
                IconButton(onClick = back, content = TrackOrdersScreenSlots.backIcon)
                Text(
                    selectedNumber.value?.let { "#$it" } ?: gksText("Track Orders", "ऑर्डर ट्रैक करें"),
                    color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                // The same refresh action serves both views; only the icon slot differs between
                // list and detail.
                IconButton(
                    onClick = { refreshAll(refreshKey, selectedNumber, detailRefreshKey) },
                    content = if (selectedNumber.value == null) TrackOrdersScreenSlots.listRefreshIcon else TrackOrdersScreenSlots.detailRefreshIcon
                )
            }
            notice.value?.let { Text(it, color = OrderGreen, modifier = Modifier.padding(16.dp, 8.dp)) }
            // Notice and error are separate states, so both can show at once.
            error.value?.let { Text(it, color = OrderRed, modifier = Modifier.padding(16.dp, 8.dp)) }
        }
        if (selectedNumber.value == null) {
            item {
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    placeholder = TrackOrdersScreenSlots.searchPlaceholder,
                    leadingIcon = TrackOrdersScreenSlots.searchIcon,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                )
            }
            // A blank query keeps every order, since any text contains "".
            val query = search.value.trim()
            val shown = orders.value.orEmpty().filter { order ->
                listOf("order_number", "type", "status").any { oString(order, it).contains(query, ignoreCase = true) }
            }
            // "No orders found." covers both an empty account and a query with no matches.
            if (orders.value == null) item { CircularProgressIndicator(Modifier.padding(16.dp), color = OrderBlue) }
            else if (shown.isEmpty()) item { Text(gksText("No orders found.", "कोई ऑर्डर नहीं मिला।"), color = OrderMuted, modifier = Modifier.padding(16.dp)) }
            // Rows are keyed by order number, so each number must be unique in the filtered list;
            // a missing number keys as "".
            items(shown.size, key = { oString(shown[it], "order_number") }) { index ->
                val row = shown[index]
                ScreenCard(Modifier.clickable(onClick = OrderSelectionClick(row, notice, error, selectedNumber))) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("#" + oString(row, "order_number"), color = OrderInk, fontWeight = FontWeight.Bold)
                            Text(oString(row, "type").replace('_', ' ') + " · " + oString(row, "created_at"), color = OrderMuted, fontSize = 12.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(oMoney(row, "total"), color = OrderInk, fontWeight = FontWeight.Bold)
                            Text(oString(row, "status").replace('_', ' '), color = OrderBlue, fontSize = 12.sp)
                        }
                    }
                }
            }
        } else if (order == null) {
            // The order is still loading or its fetch failed; "check again" bumps the detail key
            // to run the fetch again.
            item {
                ScreenCard {
                    CircularProgressIndicator(color = OrderBlue)
                    TextButton(onClick = { detailRefreshKey.intValue++ }, content = TrackOrdersScreenSlots.checkAgainText)
                }
            }
        } else {
            item {
                ScreenCard {
                    Text(gksText("Status", "स्थिति") + ": " + oString(order, "status").replace('_', ' '), color = OrderInk, fontWeight = FontWeight.Bold)
                    Text(gksText("Payment", "भुगतान") + ": " + oString(order, "payment_status").replace('_', ' '), color = OrderMuted)
                    orderObjects(order.getAsJsonArray("items")).forEach { item ->
                        Row(Modifier.padding(top = 6.dp)) {
                            // Quantity goes through oInt, so "2" or "2.0" shows as "× 2".
                            Text("${oString(item, "name")} × ${oInt(item, "quantity")}", color = OrderInk, modifier = Modifier.weight(1f))
                            Text(oMoney(item, "line_total"), color = OrderInk)
                        }
                    }
                    // Each label is paired with the JSON field it reads; a field missing from the
                    // order shows as a formatted zero.
                    listOf(
                        "Subtotal" to "subtotal", "Delivery" to "delivery_charge", "Wallet used" to "wallet_used",
                        "Order total" to "total", "Paid" to "amount_paid", "Balance due" to "balance_due"
                    ).forEach { (label, key) ->
                        Row(Modifier.padding(top = 4.dp)) {
                            Text(label, color = OrderMuted, modifier = Modifier.weight(1f))
                            Text(oMoney(order, key), color = OrderInk, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
            // The proof card appears only when the order has at least one proof.
            if (shownProof != null) item {
                ScreenCard {
                    Text(gksText("Design proofs", "डिज़ाइन प्रूफ"), color = OrderInk, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val proofItem = ProofItemContent(proofs, oInt(shownProof, "id"), selectedProofId)
                        items(proofs.size) { proofItem(this, it) }
                    }
                    Text(gksText("Proof status", "प्रूफ स्थिति") + ": " + oString(shownProof, "status").replace('_', ' '), color = OrderMuted)
                    oString(shownProof, "customer_note").takeIf { it.isNotBlank() }?.let { Text(it, color = OrderMuted, fontSize = 12.sp) }
                    // Downloads the shown proof and decodes it; bytes that are not a decodable
                    // image set an error instead of opening the dialog.
                    OutlinedButton(onClick = {
                        scope.launch {
                            GksApi.downloadDesignProof(oInt(shownProof, "id"))
                                .onSuccess { bytes -> decodeDownloadBitmap(bytes)?.let { proofImage.value = it } ?: run { error.value = "The proof could not be shown." } }
                                .onFailure { error.value = it.message ?: "The proof could not be opened." }
                        }
                    }, content = TrackOrdersScreenSlots.openProofText)
                    // Approve and request-changes appear only for the exact status "pending".
                    if (oString(shownProof, "status") == "pending") Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = { approving.value = true },
                            colors = ButtonDefaults.buttonColors(containerColor = OrderGreen)
                        ) { Text(gksText("Approve", "स्वीकृत करें"), fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                        // The note is emptied each time the dialog opens, so an earlier draft is
                        // not resent.
                        OutlinedButton(onClick = { changeNote.value = ""; requestingChanges.value = true }, content = TrackOrdersScreenSlots.requestChangesText)
                    }
                }
            }
            // The card shows only when balance_due parses to a number above zero; missing or
            // unparseable text counts as 0.
            if ((oString(order, "balance_due").toDoubleOrNull() ?: 0.0) > 0.0) item {
                ScreenCard {
                    Text(gksText("Balance due", "बकाया राशि") + ": " + oMoney(order, "balance_due"), color = OrderInk, fontWeight = FontWeight.Bold)
                    // The order number is stored before the request so the bridge callbacks can
                    // tie a later result to it, and paymentLoading disables the button against a
                    // second tap.
                    Button(
                        onClick = {
                            val number = oString(order, "order_number")
                            pendingPaymentNumber.value = number
                            error.value = null
                            paymentLoading.value = true
                            scope.launch {
                                // The server may report the order already paid, in which case only
                                // a refresh follows; otherwise its "payment" object opens the
                                // checkout.
                                when (val payment = GksApi.startNativePayment(number)) {
                                    is ApiResult.Error -> error.value = payment.message
                                    is ApiResult.Success -> if (payment.data.get("payment_complete")?.asBoolean == true) {
                                        refreshAll(refreshKey, selectedNumber, detailRefreshKey)
                                    } else {
                                        val gateway = payment.data.getAsJsonObject("payment")
                                        // openNativeRazorpay returns null once the checkout opens,
                                        // which clears the error; any other return is the reason
                                        // shown to the user.
                                        error.value = if (gateway == null) "Payment details were not received from the server." else openNativeRazorpay(context, gateway)
                                    }
                                }
                                // Runs after every branch, so the button re-enables once the
                                // checkout is open, not when the payment finishes.
                                paymentLoading.value = false
                            }
                        },
                        enabled = !paymentLoading.value,
                        colors = ButtonDefaults.buttonColors(containerColor = OrderBlue)
                    ) { Text(gksText("Pay ", "भुगतान करें ") + oMoney(order, "balance_due")) }
                }
            }
            item { Column(Modifier.padding(horizontal = 16.dp)) { InvoiceActionsCard(order) } }
        }
    }

    // Approval sends an empty note; the dialog needs a shown proof, so it cannot open when the
    // order has none.
    if (approving.value && shownProof != null) AlertDialog(
        onDismissRequest = { approving.value = false },
        title = TrackOrdersScreenSlots.approveTitle,
        text = TrackOrdersScreenSlots.approveMessage,
        confirmButton = {
            TextButton(onClick = { approving.value = false; decide(oInt(shownProof, "id"), "approved", "") }, content = TrackOrdersScreenSlots.approveText)
        },
        dismissButton = { TextButton(onClick = { approving.value = false }, content = TrackOrdersScreenSlots.cancelText) }
    )
    // The platform default width is turned off so the note field can use the wider space; confirm
    // stays disabled until the note has non-blank text.
    if (requestingChanges.value && shownProof != null) AlertDialog(
        onDismissRequest = { requestingChanges.value = false },
        modifier = Modifier.padding(24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = TrackOrdersScreenSlots.requestChangesTitle,
        text = { OutlinedTextField(changeNote.value, { changeNote.value = it }, placeholder = TrackOrdersScreenSlots.changeNotePlaceholder, minLines = 3) },
        confirmButton = {
            TextButton(
                onClick = { requestingChanges.value = false; decide(oInt(shownProof, "id"), "changes_requested", changeNote.value) },
                enabled = changeNote.value.isNotBlank(),
                content = TrackOrdersScreenSlots.sendChangesText
            )
        },
        dismissButton = { TextButton(onClick = { requestingChanges.value = false }, content = TrackOrdersScreenSlots.cancelText) }
    )
    // Every way out of this dialog clears the bitmap, which is what closes it.
    proofImage.value?.let { bitmap ->
        AlertDialog(
            onDismissRequest = { proofImage.value = null },
            text = { Image(bitmap.asImageBitmap(), contentDescription = "Design proof", modifier = Modifier.fillMaxWidth()) },
            confirmButton = { TextButton(onClick = { proofImage.value = null }, content = TrackOrdersScreenSlots.doneText) },
            dismissButton = TrackOrdersScreenSlots.noButton
        )
    }
}
