package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Multipart passport order: text fields + file parts. */
suspend fun GksApiService.createPassportOrder(
    fields: LinkedHashMap<String, RequestBody>,
    files: List<MultipartBody.Part>
): JsonObject = postMultipart("create_passport_order", fields, files)
