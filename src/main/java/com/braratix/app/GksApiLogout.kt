/*
 * Posts a newly built, empty JsonObject as the body to "logout".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.logout(): JsonObject {
    val body = JsonObject()
    return postJson("logout", body)
}
