package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Multipart product order: form text fields + uploads. */
suspend fun GksApiService.createProductOrder(
    fields: LinkedHashMap<String, RequestBody>,
    uploadParts: List<MultipartBody.Part>
): JsonObject = postMultipart("create_product_order", fields, uploadParts)
