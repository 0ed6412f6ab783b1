/*
 * Part of the stubs/ server replacement: the customers' support tickets, their messages and the
 * files attached to them.
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Account
import com.braratix.stubs.StubServer.Call
import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.braratix.stubs.StubServer.Failure
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class StubSupport(private val server: StubServer) {
    class Message(val id: Int, val sender: String, val text: String, val attachment: StubServer.Upload?) {
        val created: String = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
    }

    class Ticket(val id: Int, val account: Account, val category: String, val subject: String, val orderNumber: String) {
        var status = "open"
        val messages = mutableListOf<Message>()
    }

    val tickets = mutableListOf<Ticket>()
    private var messageIds = 0

    fun reset() {
        tickets.clear(); messageIds = 0
    }

    private fun ticketJson(ticket: Ticket, withMessages: Boolean = true): JsonObject = json(
        "id" to ticket.id,
        "category" to ticket.category,
        "subject" to ticket.subject,
        "status" to ticket.status,
        "order_number" to ticket.orderNumber,
        "updated_at" to ticket.messages.lastOrNull()?.created
    ).apply {
        if (withMessages) add("messages", JsonArray().apply {
            ticket.messages.forEach {
                add(json("id" to it.id, "sender" to it.sender, "message" to it.text, "created_at" to it.created, "attachment_name" to it.attachment?.name))
            }
        })
    }

    private fun find(call: Call, key: String = "ticket_id"): Ticket =
        tickets.firstOrNull { it.account === call.user() && it.id.toString() == call.text(key) } ?: throw Failure(404, "Ticket not found.")

    /** The customer's message with its optional attachment part. */
    private fun addMessage(ticket: Ticket, call: Call) {
        val text = call.text("message").ifBlank { throw Failure(422, "Please write your message.") }
        ticket.messages += Message(++messageIds, "customer", text, call.files.firstOrNull { it.field == "attachment" })
    }

    fun registerActions() {
        server.actions["support_tickets"] = { call ->
            val mine = tickets.filter { it.account === call.user() }.reversed()
            ok("tickets" to JsonArray().apply { mine.forEach { add(ticketJson(it, withMessages = false)) } })
        }
        server.actions["support_ticket"] = { call -> ok("ticket" to ticketJson(find(call, "id"))) }
        server.actions["create_support_ticket"] = { call ->
            val account = call.user()
            val subject = call.text("subject").ifBlank { throw Failure(422, "Please add a subject.") }
            val digits = call.text("order_number")
            val order = if (digits.isBlank()) null else server.orders.find(call)
            val ticket = Ticket(501 + tickets.size, account, call.text("category").ifBlank { "other" }, subject, order?.number.orEmpty())
            addMessage(ticket, call)
            tickets += ticket
            ok("ticket" to ticketJson(ticket))
        }
        server.actions["reply_support_ticket"] = { call ->
            val ticket = find(call)
            if (ticket.status == "closed") throw Failure(422, "This ticket is closed.")
            addMessage(ticket, call)
            ticket.status = "open"
            ok("ticket" to ticketJson(ticket))
        }
        server.actions["close_support_ticket"] = { call ->
            val ticket = find(call)
            ticket.status = "closed"
            ok("ticket" to ticketJson(ticket))
        }
        server.actions["support_attachment"] = { call ->
            val file = tickets.filter { it.account === call.user() }.flatMap { it.messages }
                .firstOrNull { it.id.toString() == call.text("id") }?.attachment ?: throw Failure(404, "Attachment not found.")
            call.download = file.bytes to file.mimeType
            JsonObject()
        }
    }
}
