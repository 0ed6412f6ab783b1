/*
 * Replies to a support ticket through postMultipart, sending postData's form fields in insertion
 * order plus the file parts.
 */
package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

suspend fun GksApiService.replySupportTicket(
    postData: LinkedHashMap<String, RequestBody>,
    files: List<MultipartBody.Part>,
): JsonObject = postMultipart("reply_support_ticket", postData, files)
