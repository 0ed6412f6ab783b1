/*
 * Outcome of an API call: a JSON payload, or an error message.
 */
package com.braratix.app

import com.google.gson.JsonObject

sealed interface ApiResult {
    data class Error(val message: String, val statusCode: Int? = null) : ApiResult
    data class Success(val data: JsonObject) : ApiResult
}
