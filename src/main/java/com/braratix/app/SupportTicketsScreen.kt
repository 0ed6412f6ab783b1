/*
 * Shows the customer's support tickets and lets them open one, reply, close it or file a new one,
 * all from remembered states that this composable passes down to suspend helpers and row classes.
 * Three views share the screen, chosen in this order: an open ticket, then the new-ticket form,
 * then the list, and back walks the same order. The list reloads each time refreshKey is bumped,
 * while loadTicket fetches a single ticket for the refresh button or a pending notification id.
 * One document picker serves both the reply and the new-ticket attachment, and a save launcher
 * hands a chosen destination plus the pending bytes to writeAttachment.
 */
package com.braratix.app

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

private val SupportBlue = Color(0xFF1F66E5)
private val SupportInk = Color(0xFF17243A)
private val SupportMuted = Color(0xFF667085)
private val SupportRed = Color(0xFFB42318)
/**
 * The first entry is the form's initial category; the chips show each value title-cased while the
 * state keeps the lowercase value.
 */
private val SupportCategories = listOf("order", "payment", "design", "other")

/**
 * Delegates to oString, so a missing key, JSON null, array or object reads as "" and a number or
 * boolean reads as its text.
 */
internal fun JsonObject.supportString(key: String): String = oString(this, key)

/**
 * Delegates to oInt, which parses through Double, so "12.0" and "12.9" both give 12 and
 * unparseable text gives 0.
 */
internal fun JsonObject.supportInt(key: String): Int = oInt(this, key)

/**
 * A missing array gives an empty list, and elements that are not objects are dropped rather than
 * failing the whole list.
 */
private fun JsonObject.supportObjects(key: String): List<JsonObject> =
    getAsJsonArray(key)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

/** Opens one ticket with its messages from the server; it replaces the selection. */
internal suspend fun loadTicket(loading: MutableState<Boolean>, error: MutableState<String?>, selectedTicket: MutableState<JsonObject?>, ticketId: Int) {
    // loading and error are set before the request so the spinner appears and an old message
    // disappears while it runs.
    loading.value = true
    error.value = null
    // On success the selection is replaced by the response's "ticket" object; on error the current
    // selection is kept and only the message is shown.
    when (val result = GksApi.supportTicket(ticketId)) {
        is ApiResult.Success -> selectedTicket.value = result.data.getAsJsonObject("ticket")
        is ApiResult.Error -> error.value = result.message
    }
    // Runs after either branch, so the spinner stops on failure as well as success.
    loading.value = false
}

/** Support: the customer's tickets, one ticket's messages with reply and close, and a new ticket. */
@Composable
fun SupportTicketsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumping this restarts the list-loading effect below; the back handler, refresh button and
    // new-ticket callback all bump it.
    val refreshKey = remember { mutableIntStateOf(0) }
    // null means the first load has not succeeded yet and shows a spinner; an empty list means the
    // server returned no tickets.
    val tickets = remember { mutableStateOf<List<JsonObject>?>(null) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val selectedTicket = remember { mutableStateOf<JsonObject?>(null) }
    val sending = remember { mutableStateOf(false) }
    // File name and bytes waiting for the user to choose where to save them; it is passed to the
    // message rows and read back when the save dialog returns.
    val pendingSave = remember { mutableStateOf<Pair<String, ByteArray>?>(null) }
    val reply = remember { mutableStateOf("") }
    // The reply and the new-ticket form keep separate attachments, so switching views does not
    // move a picked file between them.
    val replyAttachment = remember { mutableStateOf<ProductDesignFile?>(null) }
    val creating = remember { mutableStateOf(false) }
    val category = remember { mutableStateOf(SupportCategories.first()) }
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val orderNumber = remember { mutableStateOf("") }
    val attachment = remember { mutableStateOf<ProductDesignFile?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val saveAttachment = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val pending = pendingSave.value
        // Cleared before the uri is checked, so a cancelled save dialog (null uri) discards the
        // pending bytes instead of leaving them for the next save.
        pendingSave.value = null
        if (uri != null && pending != null) scope.launch { writeAttachment(context, uri, pending, error) }
    }
    // A state that holds one of the two attachment states; every attach button sets it before
    // launching the picker, so the picked file lands in the form that asked for it.
    val attachTo = remember { mutableStateOf(replyAttachment) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) attachTo.value.value = productDesignFile(context, uri)
    }
    // An open ticket is closed first and the list is reloaded so changes made inside it show; only
    // with no ticket and no form does back leave the screen.
    val back: () -> Unit = {
        when {
            selectedTicket.value != null -> { selectedTicket.value = null; refreshKey.intValue++ }
            creating.value -> creating.value = false
            else -> onBack()
        }
    }
    // The system back gesture and the header arrow share this lambda, so both follow the same
    // order.
    BackHandler(onBack = back)

    // Runs on entry and after each refreshKey bump. On error the previous list stays, so a failed
    // first load leaves the spinner showing under the error text.
    LaunchedEffect(refreshKey.intValue) {
        when (val result = GksApi.supportTickets()) {
            is ApiResult.Success -> tickets.value = result.data.supportObjects("tickets")
            is ApiResult.Error -> error.value = result.message
        }
    }
    // Cleared only once loaded: clearing it restarts this effect, which would cancel the load.
    LaunchedEffect(GksNotificationNavigation.ticketId) {
        // Also returns on the rerun caused by clearing the id to null below.
        val ticketId = GksNotificationNavigation.ticketId ?: return@LaunchedEffect
        loadTicket(loading, error, selectedTicket, ticketId)
        GksNotificationNavigation.ticketId = null
    }

    // Read once per composition, so the header and the branch below agree on which ticket is
    // shown; an open ticket wins even when creating is true.
    val ticket = selectedTicket.value
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F8FC)),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            ScreenHeader(SupportBlue) {
                IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
                Text(
                    ticket?.supportString("subject") ?: gksText("Support", "सहायता"),
                    color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                // Always reloads the list, and when a ticket is open it also refetches that ticket
                // by its id.
                IconButton(onClick = {
                    refreshKey.intValue++
                    ticket?.let { scope.launch { loadTicket(loading, error, selectedTicket, it.supportInt("id")) } }
                }) { Icon(Icons.Default.Refresh, "Refresh", tint = Color.White) }
            }
            error.value?.let { Text(it, color = SupportRed, modifier = Modifier.padding(16.dp, 6.dp)) }
            // Only loading and sending show this spinner; submitting a new ticket disables its
            // button instead.
            if (loading.value || sending.value) CircularProgressIndicator(Modifier.padding(16.dp, 6.dp), color = SupportBlue)
        }
        when {
            ticket != null -> {
                item {
                    // With id 42, category payment, status open and order number A1, this reads
                    // "#42 · payment · open · #A1"; a blank order number adds nothing.
                    Text(
                        "#${ticket.supportInt("id")} · ${ticket.supportString("category")} · ${ticket.supportString("status")}" +
                            ticket.supportString("order_number").takeIf { it.isNotBlank() }?.let { " · #$it" }.orEmpty(),
                        color = SupportMuted, modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
                val messages = ticket.supportObjects("messages")
                val row = MessageItemContent(messages, scope, saveAttachment, sending, pendingSave, error)
                // Row keys come from each message's id, so ids must be distinct within the ticket:
                // LazyColumn rejects duplicate keys, and a missing id reads as 0.
                val messageKey = MessageItemKey({ (it as JsonObject).supportInt("id") }, messages)
                items(
                    messages.size,
                    key = { messageKey(it)!! },
                    contentType = MessageItemContentType(MessageItemDefaultContentType, messages)
                ) { row(this, it, currentComposer, 0) }
                // Only the exact status "closed" hides the reply form; any other status keeps it.
                if (ticket.supportString("status") == "closed") item {
                    Text(gksText("This ticket is closed.", "यह टिकट बंद है।"), color = SupportMuted, modifier = Modifier.padding(horizontal = 16.dp))
                } else item {
                    ScreenCard {
                        OutlinedTextField(reply.value, { reply.value = it }, label = { Text(gksText("Your reply", "आपका जवाब")) }, modifier = Modifier.fillMaxWidth())
                        // Pointing the picker at replyAttachment first keeps a file picked here
                        // out of the new-ticket form.
                        AttachmentRow(replyAttachment) { attachTo.value = replyAttachment; picker.launch(arrayOf("*/*")) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // sending is set before the coroutine starts, so the button is
                            // disabled at once and a double tap cannot send twice.
                            Button(
                                onClick = {
                                    sending.value = true
                                    error.value = null
                                    scope.launch { replyToTicket(ticket, reply, replyAttachment, selectedTicket, error, sending) }
                                },
                                enabled = !sending.value && reply.value.isNotBlank(),
                                colors = ButtonDefaults.buttonColors(containerColor = SupportBlue)
                            ) { Text(gksText("Send reply", "जवाब भेजें")) }
                            // Close shares the sending flag with reply, so each disables the other
                            // while one is in progress.
                            OutlinedButton(
                                onClick = {
                                    sending.value = true
                                    error.value = null
                                    scope.launch { closeTicket(ticket, selectedTicket, error, sending) }
                                },
                                enabled = !sending.value
                            ) { Text(gksText("Close ticket", "टिकट बंद करें")) }
                        }
                    }
                }
            }
            creating.value -> item {
                ScreenCard {
                    Text(gksText("New ticket", "नया टिकट"), color = SupportInk, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One chip per category; the selected chip is the one whose value equals
                        // the state, so exactly one is highlighted.
                        SupportCategories.forEach { value ->
                            FilterChip(category.value == value, { category.value = value }, label = { Text(value.replaceFirstChar { it.titlecase() }) })
                        }
                    }
                    OutlinedTextField(subject.value, { subject.value = it }, label = { Text(gksText("Subject", "विषय")) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(message.value, { message.value = it }, label = { Text(gksText("Message", "संदेश")) }, minLines = 3, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(orderNumber.value, { orderNumber.value = it }, label = { Text(gksText("Order number (optional)", "ऑर्डर नंबर (वैकल्पिक)")) }, modifier = Modifier.fillMaxWidth())
                    // Pointing the picker at attachment first keeps a file picked here out of the
                    // reply form.
                    AttachmentRow(attachment) { attachTo.value = attachment; picker.launch(arrayOf("*/*")) }
                    Button(
                        onClick = {
                            submitting.value = true
                            error.value = null
                            scope.launch {
                                // On creation the form is emptied and closed, the returned ticket
                                // is opened, and the list is queued for reload so the new ticket
                                // appears on going back.
                                submitNewSupportTicket(
                                    onCreated = {
                                        creating.value = false
                                        subject.value = ""; message.value = ""; orderNumber.value = ""; attachment.value = null
                                        selectedTicket.value = it
                                        refreshKey.intValue++
                                    },
                                    category, subject, message, orderNumber, attachment, error, submitting
                                )
                            }
                        },
                        enabled = !submitting.value && subject.value.isNotBlank() && message.value.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = SupportBlue)
                    ) { Text(gksText("Submit ticket", "टिकट भेजें")) }
                }
            }
            else -> {
                item {
                    Button(
                        onClick = { creating.value = true },
                        modifier = Modifier.padding(horizontal = 16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = SupportBlue)
                    ) { Text(gksText("New ticket", "नया टिकट")) }
                }
                val list = tickets.value.orEmpty()
                // A null list shows only the spinner; since list is then empty, the rows below add
                // nothing until the first load succeeds.
                if (tickets.value == null) item { CircularProgressIndicator(Modifier.padding(16.dp), color = SupportBlue) }
                else if (list.isEmpty()) item { Text(gksText("No tickets yet.", "अभी कोई टिकट नहीं।"), color = SupportMuted, modifier = Modifier.padding(16.dp)) }
                // Each row remembers its open action and rebuilds it only when the scope or the
                // ticket object changes, so loading, error and selectedTicket must stay the same
                // state objects for the screen's life.
                val row = TicketItemContent(list, scope, loading, error, selectedTicket)
                // TicketItemKey looks up the ticket at a row position and returns its id, so
                // missing ids (read as 0) or repeated ids would give duplicate keys.
                val ticketKey = TicketItemKey({ (it as JsonObject).supportInt("id") }, list)
                items(
                    list.size,
                    key = { ticketKey(it)!! },
                    contentType = TicketItemContentType(TicketItemDefaultContentType, list)
                ) { row(this, it, currentComposer, 0) }
            }
        }
    }
}


@Composable
private fun AttachmentRow(file: MutableState<ProductDesignFile?>, onPick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The file name takes the free width, keeping the buttons at the end of the row.
        Text(file.value?.name ?: gksText("No attachment", "कोई अटैचमेंट नहीं"), color = SupportMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
        // Remove appears only while a file is attached and clears just this row's state.
        if (file.value != null) TextButton(onClick = { file.value = null }) { Text(gksText("Remove", "हटाएँ")) }
        TextButton(onClick = onPick) { Text(gksText("Attach file", "फ़ाइल जोड़ें")) }
    }
}

/** One ticket in the list; a tap opens it. */
@Composable
fun SupportTicketCard(ticket: JsonObject, onOpen: () -> Unit) {
    // The whole card, inside its side margins, opens the ticket.
    ScreenCard(Modifier.clickable(onClick = onOpen)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(ticket.supportString("subject"), color = SupportInk, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Only the exact status "closed" is muted; every other status shows in blue.
            Text(ticket.supportString("status"), color = if (ticket.supportString("status") == "closed") SupportMuted else SupportBlue, fontSize = 12.sp)
        }
        // With id 7 and category design this starts "#7 · design · ", followed by updated_at as
        // the server sent it.
        Text("#${ticket.supportInt("id")} · ${ticket.supportString("category")} · ${ticket.supportString("updated_at")}", color = SupportMuted, fontSize = 12.sp)
    }
}

/** One message of a ticket, the customer's on the right; an attachment has its save button. */
@Composable
fun TicketMessageBubble(message: JsonObject, onSave: () -> Unit) {
    // Only the sender value "customer" counts as the user's own message; any other or missing
    // sender is drawn on the left in white.
    val mine = message.supportString("sender") == "customer"
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier.background(if (mine) Color(0xFFE3ECFD) else Color.White, RoundedCornerShape(14.dp)).padding(12.dp)
        ) {
            Text(message.supportString("message"), color = SupportInk)
            // The save button appears only when the message has a non-blank attachment name, and
            // its label ends with that name.
            message.supportString("attachment_name").takeIf { it.isNotBlank() }?.let {
                TextButton(onClick = onSave) { Text(gksText("Save ", "सहेजें ") + it) }
            }
            Text(message.supportString("created_at"), color = SupportMuted, fontSize = 10.sp)
        }
    }
}

/** The compiled-form ticket row's call (…, composer, changed) reaches the composable card. */
@JvmName("SupportTicketCardRow")
internal fun SupportTicketCard(ticket: JsonObject, onOpen: () -> Unit, composer: Composer, changed: Int) {
    @Suppress("UNCHECKED_CAST")
    ((@Composable { SupportTicketCard(ticket, onOpen) }) as (Composer, Int) -> Unit)(composer, changed)
}

/** The compiled-form message row's call (…, composer, changed) reaches the composable bubble. */
@JvmName("TicketMessageBubbleRow")
internal fun TicketMessageBubble(message: JsonObject, onSave: () -> Unit, composer: Composer, changed: Int) {
    @Suppress("UNCHECKED_CAST")
    ((@Composable { TicketMessageBubble(message, onSave) }) as (Composer, Int) -> Unit)(composer, changed)
}
