/*
 * Posts the given JSON body to request_account_deletion and returns the JSON response.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.requestAccountDeletion(body: JsonObject): JsonObject = postJson("request_account_deletion", body)
