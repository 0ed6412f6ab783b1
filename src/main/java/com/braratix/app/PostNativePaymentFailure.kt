/*
 * Reports a native payment failure by posting the caller's JSON body through postJson.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.reportNativePaymentFailure(body: JsonObject): JsonObject = postJson("native_payment_failed", body)
