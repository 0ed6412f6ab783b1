package com.braratix.app

import com.google.gson.JsonObject

/**
 * Deletes an address by posting [body] as JSON to delete_address.
 */
suspend fun GksApi.deleteAddress(body: JsonObject): JsonObject =
    service.postJson("delete_address", body)
