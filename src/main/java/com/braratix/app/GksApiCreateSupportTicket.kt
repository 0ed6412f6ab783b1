package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Multipart support ticket: text fields + file parts. */
suspend fun GksApiService.createSupportTicket(
    fields: LinkedHashMap<String, RequestBody>,
    files: List<MultipartBody.Part>
): JsonObject = postMultipart("create_support_ticket", fields, files)
