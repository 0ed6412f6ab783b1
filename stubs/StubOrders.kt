/*
 * Part of the stubs/ server replacement: orders of every kind, their files and design proofs, their
 * payments through the Razorpay gateway (the gateway's orders and its HMAC-SHA256 signatures,
 * checked with the server's own secret) and the customers' wallets.
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Account
import com.braratix.stubs.StubServer.Call
import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.braratix.stubs.StubServer.Failure
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt

class StubOrders(private val server: StubServer) {
    class Order(val number: String, val account: Account, val kind: String, val items: JsonArray, val total: Double, val details: JsonObject) {
        var walletUsed = 0.0
        var paid = 0.0
        var status = "placed"
        var gatewayOrderId = ""
        var gatewayAmount = 0.0
        val created: String = java.time.LocalDate.now().toString()
        /** The uploads that came with the order, by file id. */
        val files = linkedMapOf<Int, StubServer.Upload>()
        val proofs = mutableListOf<Proof>()
        val payments = mutableListOf<Payment>()
        val failures = mutableListOf<String>()
        val balanceDue get() = total - walletUsed - paid
    }

    /** A design proof the shop shows the customer; the shop prepares version 1 from the design upload. */
    class Proof(val id: Int, val version: Int, val file: StubServer.Upload) {
        var status = "pending"
        var note = ""
    }

    /** A verified gateway payment: its receipt number, Razorpay's payment id and the amount. */
    class Payment(val id: Int, val reference: String, val amount: Double)

    class WalletEntry(val id: Int, val account: Account, val amount: Double, val note: String)

    val orders = mutableListOf<Order>()
    val wallet = mutableListOf<WalletEntry>()
    val razorpayKeyId = "rzp_test_stub"
    /** The gateway's secret: Razorpay signs "order_id|payment_id" with it. */
    val razorpaySecret = "stub-razorpay-secret"

    private var fileIds = 0

    fun reset() {
        orders.clear(); wallet.clear(); fileIds = 0
        server.accounts.forEach { credit(it, 200.0, "Welcome credit") }
    }

    fun balance(account: Account) = wallet.filter { it.account === account }.sumOf { it.amount }

    fun credit(account: Account, amount: Double, note: String) {
        wallet += WalletEntry((wallet.maxOfOrNull { it.id } ?: 0) + 1, account, amount, note)
    }

    /** Places an order: the wallet pays what it can when asked to, the rest is due. */
    fun place(call: Call, kind: String, items: JsonArray, total: Double, details: JsonObject): Order {
        val account = call.user()
        val order = Order("GK-" + (1001 + orders.size), account, kind, items, total, details)
        if (call.text("use_wallet") == "1") {
            order.walletUsed = minOf(balance(account), total).coerceAtLeast(0.0)
            if (order.walletUsed > 0) credit(account, -order.walletUsed, "Used for order ${order.number}")
        }
        call.files.forEach { order.files[++fileIds] = it }
        call.files.firstOrNull { it.field.startsWith("design") && it.mimeType.startsWith("image/") }
            ?.let { order.proofs += Proof(++fileIds, 1, it) }
        orders += order
        server.notify(account, "Order ${order.number} placed", "We have received your order.", "order", order.number)
        return order
    }

    fun find(call: Call, key: String = "order_number"): Order {
        val digits = call.text(key).filter(Char::isDigit)
        return orders.firstOrNull { it.account === call.user() && it.number.filter(Char::isDigit) == digits }
            ?: throw Failure(404, "Order not found.")
    }

    fun orderJson(order: Order): JsonObject = json(
        "order_number" to order.number,
        "type" to order.kind,
        "status" to order.status,
        "created_at" to order.created,
        "customer_name" to order.account.name,
        "email" to order.account.email,
        "phone" to order.account.phone,
        "address" to order.details.get("address")?.asString,
        "fulfillment" to order.details.get("fulfillment")?.asString,
        "subtotal" to order.total,
        "total" to order.total,
        "wallet_used" to order.walletUsed,
        "amount_paid" to order.paid,
        "balance_due" to order.balanceDue,
        "payment_method" to order.details.get("payment_method")?.asString,
        "payment_status" to when {
            order.balanceDue <= 0.0 -> "paid"
            order.paid > 0.0 || order.walletUsed > 0.0 -> "partial"
            else -> "unpaid"
        },
        "items" to order.items,
        "invoice" to json("invoice_number" to "INV-" + order.number.filter(Char::isDigit)),
        "files" to JsonArray().apply {
            order.files.forEach { (id, file) -> add(json("id" to id, "name" to file.name, "mime_type" to file.mimeType)) }
        },
        "proofs" to JsonArray().apply {
            order.proofs.forEach { add(json("id" to it.id, "version" to it.version, "status" to it.status, "customer_note" to it.note)) }
        }
    )

    fun registerActions() {
        server.actions["orders"] = { call ->
            ok("orders" to JsonArray().apply { orders.filter { it.account === call.user() }.reversed().forEach { add(orderJson(it)) } })
        }
        server.actions["order"] = { call -> ok("order" to orderJson(find(call, "number"))) }
        server.actions["order_file"] = { call ->
            val id = call.text("id").toIntOrNull()
            val file = orders.filter { it.account === call.user() }.firstNotNullOfOrNull { it.files[id] } ?: throw Failure(404, "File not found.")
            call.download = file.bytes to file.mimeType
            JsonObject()
        }
        server.actions["design_proof_file"] = { call ->
            val proof = proof(call, call.text("id"))
            call.download = proof.file.bytes to proof.file.mimeType
            JsonObject()
        }
        server.actions["design_proof_decision"] = ::decideProof
        server.actions["downloads"] = { call -> ok("downloads" to downloads(call.user())) }
        server.actions["native_payment_start"] = ::startPayment
        server.actions["native_payment_verify"] = ::verifyPayment
        server.actions["native_payment_failed"] = { call ->
            find(call).failures += call.text("message")
            ok("message" to "We noted that the payment did not go through.")
        }
    }

    /** A gateway order for what is payable now: half first on the advance plan, else the balance. */
    private fun startPayment(call: Call): JsonObject {
        val order = find(call)
        if (order.balanceDue <= 0.0) return ok("payment_complete" to true, "order" to orderJson(order))
        val advance = order.details.get("payment_plan")?.asString == "advance" && order.paid == 0.0
        order.gatewayAmount = if (advance) (order.balanceDue / 2).roundToInt().toDouble() else order.balanceDue
        // The gateway order id is made up here from a random UUID and nothing is sent to Razorpay.
        // Razorpay itself issues order ids when its Orders API creates an order.
        order.gatewayOrderId = "order_" + java.util.UUID.randomUUID().toString().replace("-", "").take(14)
        return ok("payment" to json(
            "key" to razorpayKeyId,
            "order_id" to order.gatewayOrderId,
            "amount" to (order.gatewayAmount * 100).roundToInt(),
            "currency" to "INR",
            "name" to "BraraTix",
            "description" to "Order ${order.number}",
            "prefill" to json("name" to order.account.name, "email" to order.account.email, "contact" to order.account.phone)
        ))
    }

    private fun verifyPayment(call: Call): JsonObject {
        val order = find(call)
        val gatewayOrderId = call.text("razorpay_order_id")
        val expected = sign("$gatewayOrderId|${call.text("razorpay_payment_id")}")
        if (order.gatewayOrderId.isEmpty() || gatewayOrderId != order.gatewayOrderId || expected != call.text("razorpay_signature")) {
            throw Failure(400, "The payment could not be verified.")
        }
        order.paid += order.gatewayAmount
        order.payments += Payment(++fileIds, call.text("razorpay_payment_id"), order.gatewayAmount)
        order.gatewayOrderId = ""
        order.status = "confirmed"
        server.notify(order.account, "Payment received for ${order.number}", "Thank you, your payment is confirmed.", "order", order.number)
        return ok("order" to orderJson(order))
    }

    /** The customer's documents, newest order first: invoices, payment receipts, approved proofs and uploads. */
    private fun downloads(account: Account) = JsonArray().apply {
        orders.filter { it.account === account }.reversed().forEach { order ->
            fun entry(id: String, kind: String, title: String, documentId: Int, fileName: String, mimeType: String) = json(
                "id" to id, "kind" to kind, "title" to title, "order_number" to order.number, "created_at" to order.created,
                "document_id" to documentId, "file_name" to fileName, "mime_type" to mimeType
            ).also(::add)
            entry("invoice-${order.number}", "invoice", "Invoice ${order.number}", 0, "GKS-Invoice-${order.number}.pdf", "application/pdf")
            order.payments.forEach {
                entry("receipt-${it.id}", "receipt", "Payment receipt ${order.number}", it.id, "GKS-Receipt-${it.id}.pdf", "application/pdf").apply {
                    addProperty("customer_name", account.name)
                    addProperty("payment_type", "razorpay")
                    addProperty("reference_number", it.reference)
                    addProperty("amount", it.amount)
                }
            }
            order.proofs.filter { it.status == "approved" }
                .forEach { entry("proof-${it.id}", "proof", "Approved design v${it.version}", it.id, it.file.name, it.file.mimeType) }
            order.files.forEach { (id, file) -> entry("upload-$id", "upload", file.name, id, file.name, file.mimeType) }
        }
    }

    private fun proof(call: Call, id: String): Proof =
        orders.filter { it.account === call.user() }.flatMap { it.proofs }.firstOrNull { it.id.toString() == id }
            ?: throw Failure(404, "Design proof not found.")

    /** The customer approves the proof, or asks for changes with a note; a proof is answered once. */
    private fun decideProof(call: Call): JsonObject {
        val proof = proof(call, call.text("proof_id"))
        val order = orders.first { proof in it.proofs }
        if (proof.status != "pending") throw Failure(422, "This proof has already been answered.")
        when (call.text("decision")) {
            "approved" -> { proof.status = "approved"; order.status = "design_approved" }
            "changes_requested" -> {
                proof.note = call.text("customer_note").ifBlank { throw Failure(422, "Please describe the changes you need.") }
                proof.status = "changes_requested"
                order.status = "design_changes"
            }
            else -> throw Failure(422, "Unknown decision.")
        }
        return ok("message" to if (proof.status == "approved") "Design approved. Production will begin." else "Your changes were sent to the designer.")
    }

    fun sign(text: String): String = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(razorpaySecret.toByteArray(), "HmacSHA256")) }
        .doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
