package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Multipart support ticket: text fields + file parts. */
suspend fun GksApi.createSupportTicket(
    fields: LinkedHashMap<String, RequestBody>,
    files: List<MultipartBody.Part>
): JsonObject = service.postMultipart("create_support_ticket", fields, files)
