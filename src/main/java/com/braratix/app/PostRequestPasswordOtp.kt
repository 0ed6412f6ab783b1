/*
 * Posts the JSON body to forgot_password_request through postJson and returns the JSON reply.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.requestPasswordOtp(body: JsonObject): JsonObject = postJson("forgot_password_request", body)
