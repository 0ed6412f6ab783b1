package com.braratix.app

import com.google.gson.JsonObject

/**
 * Each extension names one server action and passes the raw JSON through.
 */
suspend fun GksApi.saveAddress(body: JsonObject): JsonObject = service.postJson("save_address", body)

suspend fun GksApi.setDefaultAddress(body: JsonObject): JsonObject = service.postJson("set_default_address", body)

suspend fun GksApi.startNativePayment(body: JsonObject): JsonObject = service.postJson("native_payment_start", body)

/**
 * The ticket id is sent as an "id" query parameter next to the action.
 */
suspend fun GksApi.supportTicket(ticketId: Int): JsonObject =
    service.get("support_ticket", mapOf("id" to ticketId.toString()))

suspend fun GksApi.supportTickets(): JsonObject = service.get("support_tickets")

suspend fun GksApi.updateProfile(body: JsonObject): JsonObject = service.postJson("update_profile", body)

suspend fun GksApi.verifyNativePayment(body: JsonObject): JsonObject = service.postJson("native_payment_verify", body)

/**
 * Checks the password-reset OTP through the forgot_password_verify action.
 */
suspend fun GksApi.verifyPasswordOtp(body: JsonObject): JsonObject = service.postJson("forgot_password_verify", body)

suspend fun GksApi.wallet(): JsonObject = service.get("wallet")
