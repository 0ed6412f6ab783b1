/*
 * Adds a suspending extension call that reads the addresses endpoint as JSON.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.addresses(): JsonObject = get("addresses")
