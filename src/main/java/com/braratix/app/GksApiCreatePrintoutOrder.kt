package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Multipart printout order: form text fields + uploads. */
suspend fun GksApiService.createPrintoutOrder(
    fields: LinkedHashMap<String, RequestBody>,
    uploadParts: List<MultipartBody.Part>
): JsonObject = postMultipart("create_printout_order", fields, uploadParts)
