/*
 * Part of the stubs/ server replacement: what a signed-in customer keeps in their account
 * (profile, password, saved addresses with one default, wallet, account deletion).
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Account
import com.braratix.stubs.StubServer.Call
import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.braratix.stubs.StubServer.Failure
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class StubAccounts(private val server: StubServer) {
    class Address(val id: Int, val account: Account, var fields: JsonObject) {
        var isDefault = false
    }

    val addresses = mutableListOf<Address>()
    private val addressFields = listOf("label", "recipient_name", "phone", "address_line", "landmark", "city", "state", "pincode")

    fun reset() = addresses.clear()

    fun registerActions() {
        server.actions["update_profile"] = { call ->
            val account = call.user()
            if (call.text("name").isBlank()) throw Failure(422, "Please enter your name.")
            if (call.text("phone").length !in 10..12) throw Failure(422, "Please enter a valid mobile number.")
            account.name = call.text("name")
            account.phone = call.text("phone")
            ok("user" to server.userJson(account))
        }
        server.actions["change_password"] = { call ->
            val account = call.user()
            if (account.password.isEmpty() || account.password != call.text("current_password")) {
                throw Failure(422, "Your current password is not correct.")
            }
            if (call.text("new_password").length < 8) throw Failure(422, "Password must be at least 8 characters.")
            account.password = call.text("new_password")
            ok("message" to "Password changed.")
        }
        server.actions["addresses"] = { call -> ok("addresses" to list(call.user())) }
        server.actions["save_address"] = ::save
        server.actions["delete_address"] = { call ->
            val address = find(call)
            addresses -= address
            if (address.isDefault) addresses.firstOrNull { it.account === address.account }?.isDefault = true
            ok("addresses" to list(address.account))
        }
        server.actions["set_default_address"] = { call ->
            val address = find(call)
            addresses.filter { it.account === address.account }.forEach { it.isDefault = it === address }
            ok("addresses" to list(address.account))
        }
        server.actions["wallet"] = { call ->
            val account = call.user()
            ok(
                "balance" to server.orders.balance(account),
                "entries" to JsonArray().apply {
                    server.orders.wallet.filter { it.account === account }.reversed()
                        .forEach { add(json("id" to it.id, "amount" to it.amount, "note" to it.note)) }
                }
            )
        }
        server.actions["request_account_deletion"] = { call ->
            val account = call.user()
            if (call.text("confirmation") != "DELETE") throw Failure(422, "Type DELETE to confirm.")
            server.accounts -= account
            server.tokens.values.removeAll { it === account }
            ok("message" to "Your account has been deleted.")
        }
    }

    private fun find(call: Call): Address =
        addresses.firstOrNull { it.account === call.user() && it.id.toString() == call.text("id") } ?: throw Failure(404, "Address not found.")

    private fun list(account: Account) = JsonArray().apply {
        addresses.filter { it.account === account }.forEach { address ->
            add(address.fields.deepCopy().apply { addProperty("id", address.id); addProperty("is_default", address.isDefault) })
        }
    }

    /** A new address, or the one with the given id; the first, or one marked default, is the default. */
    private fun save(call: Call): JsonObject {
        val account = call.user()
        if (call.text("recipient_name").isBlank() || call.text("address_line").isBlank() || call.text("city").isBlank()) {
            return json("ok" to false, "message" to "Please fill in the name, address and city.")
        }
        if (call.text("pincode").length != 6) return json("ok" to false, "message" to "Please enter a 6-digit pincode.")
        val fields = JsonObject().apply { addressFields.forEach { addProperty(it, call.text(it)) } }
        val existing = call.text("id").takeIf { it.isNotEmpty() }?.let { find(call) }
        val address = existing?.also { it.fields = fields } ?: Address((addresses.maxOfOrNull { it.id } ?: 0) + 1, account, fields).also { addresses += it }
        val mine = addresses.filter { it.account === account }
        if (call.json.get("is_default")?.asBoolean == true || mine.none { it.isDefault }) mine.forEach { it.isDefault = it === address }
        return ok("addresses" to list(account))
    }
}
