/*
 * Declares the Retrofit calls to the single app-api.php script, where the action query parameter
 * picks the operation. The JSON methods return a parsed JsonObject, download streams a raw body,
 * and postMultipart sends text fields and file parts together.
 */
package com.braratix.app

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface GksApiService {
    /**
     * Streaming leaves the body unbuffered, so the caller must read and close it.
     */
    @GET("app-api.php")
    @Streaming
    suspend fun download(
        @Query("action") action: String,
        @QueryMap query: Map<String, String> = emptyMap()
    ): ResponseBody

    @GET("app-api.php")
    suspend fun get(
        @Query("action") action: String,
        @QueryMap query: Map<String, String> = emptyMap()
    ): JsonObject

    @POST("app-api.php")
    suspend fun postJson(@Query("action") action: String, @Body body: JsonObject): JsonObject

    /**
     * JvmSuppressWildcards keeps the map value type as RequestBody rather than a wildcard, which
     * Retrofit needs to accept the PartMap.
     */
    @Multipart
    @POST("app-api.php")
    suspend fun postMultipart(
        @Query("action") action: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part files: List<MultipartBody.Part>
    ): JsonObject
}
