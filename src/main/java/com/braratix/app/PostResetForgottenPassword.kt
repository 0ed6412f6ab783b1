/*
 * Posts the JSON body to forgot_password_reset through postJson and returns the JSON reply.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.resetForgottenPassword(body: JsonObject): JsonObject = postJson("forgot_password_reset", body)
