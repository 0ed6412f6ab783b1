/*
 * Builds one lazily created Retrofit client, keeps the session token and the notification token in
 * private shared preferences, and turns most server calls into an ApiResult. initialize must run
 * first. It captures the application context and loads the saved token into authToken, which the
 * header interceptor reads on each request. The public suspend methods trim or digit-filter their
 * inputs, build a JSON or multipart body, and pass the service call through safeCall. Login,
 * register, code exchange and Google sign-in then save any returned token and push the stored
 * notification token. File downloads bypass safeCall and return Kotlin Result values instead.
 */
package com.braratix.app

import android.content.Context
import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GksApi {
    /**
     * All four keys live in this one private preferences file, so clearToken removes only the
     * session token and leaves onboarding and the notification token in place.
     */
    private const val PREFS_NAME = "gks_secure_session"
    private const val TOKEN_KEY = "customer_token"
    private const val FCM_TOKEN_KEY = "firebase_messaging_token"
    private const val ONBOARDING_KEY = "onboarding_complete_v1"
    /**
     * Null until initialize runs. Storage-backed methods then either throw IllegalStateException
     * or fall back: clearToken skips the disk write and storedFcmToken returns an empty string.
     */
    private var appContext: Context? = null
    /**
     * Volatile because the interceptor may read it on OkHttp worker threads while saveToken and
     * clearToken write it from callers; a blank value means signed out.
     */
    @Volatile private var authToken: String = ""

    /**
     * Built on first access, so the base URL and interceptors are fixed from then on; the token
     * itself is read per request, so later saveToken or clearToken calls take effect without
     * rebuilding.
     */
    val service: GksApiService by lazy {
        // Level NONE, so this interceptor passes traffic through without logging headers or
        // bodies.
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        // Adds the JSON accept header, device name and, when signed in, the bearer token.
        val headers = Interceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Device-Name", "${Build.MANUFACTURER} ${Build.MODEL}")
                .apply { if (authToken.isNotBlank()) header("Authorization", "Bearer $authToken") }
                .build()
            chain.proceed(request)
        }
        // Reads and writes may each take up to 180 seconds, against 30 for connecting; a timeout
        // surfaces as an IOException, which safeCall maps to the connection message.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .addInterceptor(headers)
            .addInterceptor(logging)
            .build()
        // GsonConverterFactory lets service methods return JsonObject directly; Retrofit rejects a
        // baseUrl that does not end in a slash.
        Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GksApiService::class.java)
    }

    /**
     * Using applicationContext keeps no activity alive in this singleton; calling it again reloads
     * the token from disk.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        authToken = appContext
            ?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.getString(TOKEN_KEY, "")
            .orEmpty()
    }

    /**
     * Checks memory only, so it reflects the stored token only after initialize has loaded it.
     */
    fun hasToken(): Boolean = authToken.isNotBlank()

    /**
     * Returns false when the flag was never written.
     */
    fun hasCompletedOnboarding(): Boolean {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(ONBOARDING_KEY, false)
    }

    fun completeOnboarding() {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(ONBOARDING_KEY, true)
            .apply()
    }

    /**
     * Memory is updated before the asynchronous apply write, so requests made right after already
     * carry the new token; a token of only spaces becomes blank, which hasToken treats as signed
     * out.
     */
    fun saveToken(token: String) {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        authToken = token.trim()
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(TOKEN_KEY, authToken)
            .apply()
    }

    /**
     * Before initialize only the in-memory token is cleared, because the preferences chain stops
     * at the null context.
     */
    fun clearToken() {
        appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.remove(TOKEN_KEY)
            ?.apply()
        authToken = ""
    }

    fun saveFcmToken(token: String) {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val cleanToken = token.trim()
        // Blank input returns early, so an empty token never overwrites one already stored.
        if (cleanToken.isBlank()) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(FCM_TOKEN_KEY, cleanToken)
            .apply()
    }

    /**
     * Returns an empty string instead of throwing when initialize has not run.
     */
    fun storedFcmToken(): String {
        val context = appContext ?: return ""
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(FCM_TOKEN_KEY, "")
            .orEmpty()
    }

    suspend fun health() = safeCall { service.health() }
    suspend fun appUpdate(versionCode: Int = 7) = safeCall { service.appUpdate(versionCode) }
    suspend fun bootstrap() = safeCall { service.bootstrap() }
    suspend fun login(email: String, password: String): ApiResult {
        val body = JsonObject().apply {
            addProperty("email", email.trim())
            // Only the email is trimmed; the password goes through exactly as typed.
            addProperty("password", password)
        }
        // saveTokenFrom runs after the call finishes and does nothing for errors or responses
        // without a token.
        return safeCall { service.login(body) }.also { saveTokenFrom(it) }
    }
    suspend fun register(name: String, email: String, phone: String, password: String): ApiResult {
        val body = JsonObject().apply {
            addProperty("name", name.trim())
            addProperty("email", email.trim())
            // Keeps digits only, e.g. "(555) 010-12" becomes "55501012".
            addProperty("phone", phone.filter(Char::isDigit))
            addProperty("password", password)
        }
        return safeCall { service.register(body) }.also { saveTokenFrom(it) }
    }
    suspend fun requestPasswordOtp(email: String) = safeCall {
        service.requestPasswordOtp(JsonObject().apply { addProperty("email", email.trim()) })
    }
    suspend fun verifyPasswordOtp(email: String, challenge: String, otp: String) = safeCall {
        service.verifyPasswordOtp(JsonObject().apply {
            addProperty("email", email.trim())
            addProperty("challenge", challenge.trim())
            // Digits only, so "12 34-56" is sent as "123456".
            addProperty("otp", otp.filter(Char::isDigit))
        })
    }
    suspend fun resetForgottenPassword(
        email: String,
        challenge: String,
        verificationToken: String,
        newPassword: String
    ) = safeCall {
        service.resetForgottenPassword(JsonObject().apply {
            addProperty("email", email.trim())
            addProperty("challenge", challenge.trim())
            addProperty("verification_token", verificationToken.trim())
            // The new password is not trimmed, unlike the other fields.
            addProperty("new_password", newPassword)
        })
    }
    suspend fun exchangeLoginCode(code: String): ApiResult {
        val body = JsonObject().apply { addProperty("code", code.trim()) }
        // Same token handling as login: a successful exchange stores the returned token and syncs
        // the notification token.
        return safeCall { service.exchangeLoginCode(body) }.also { saveTokenFrom(it) }
    }
    suspend fun googleNative(idToken: String, phone: String = ""): ApiResult {
        val body = JsonObject().apply {
            addProperty("id_token", idToken.trim())
            // A blank phone leaves the key out entirely instead of sending an empty string.
            if (phone.isNotBlank()) addProperty("phone", phone.filter(Char::isDigit))
        }
        return safeCall { service.googleNative(body) }.also { saveTokenFrom(it) }
    }
    suspend fun printoutQuote(files: JsonArray) = safeCall {
        service.printoutQuote(JsonObject().apply { add("files", files) })
    }

    suspend fun createPrintoutOrder(
        files: List<PrintoutFile>,
        name: String,
        email: String,
        phone: String,
        fulfillment: String,
        deliveryPincode: String,
        address: String,
        notes: String,
        useWallet: Boolean = false
    ): ApiResult {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val textType = "text/plain".toMediaType()
        // linkedMapOf keeps insertion order, so the multipart body lists the shared fields first
        // and then each file's fields in index order.
        val fields = linkedMapOf(
            "name" to name.trim().toRequestBody(textType),
            "email" to email.trim().toRequestBody(textType),
            "phone" to phone.filter(Char::isDigit).toRequestBody(textType),
            "fulfillment" to fulfillment.toRequestBody(textType),
            "delivery_pincode" to deliveryPincode.filter(Char::isDigit).toRequestBody(textType),
            "address" to address.trim().toRequestBody(textType),
            "notes" to notes.trim().toRequestBody(textType),
            "use_wallet" to (if (useWallet) "1" else "0").toRequestBody(textType),
            "payment_method" to "razorpay".toRequestBody(textType)
        )
        // mapIndexed both fills the per-file fields and builds the file parts, so index i in every
        // bracketed key matches the i-th documents[] part. For example, two files add pages[0] and
        // pages[1] and two documents[] parts in that order. This side effect is why fields must be
        // mutable and complete before safeCall.
        val parts = files.mapIndexed { index, item ->
            fields["pages[$index]"] = item.pages.toString().toRequestBody(textType)
            fields["pdf_protected[$index]"] = (if (item.pdfProtected) "1" else "0").toRequestBody(textType)
            fields["pdf_password[$index]"] = item.pdfPassword.toRequestBody(textType)
            fields["range_mode[$index]"] = item.rangeMode.toRequestBody(textType)
            fields["page_range[$index]"] = item.pageRange.toRequestBody(textType)
            fields["copies[$index]"] = item.copies.toString().toRequestBody(textType)
            fields["color_mode[$index]"] = item.colorMode.toRequestBody(textType)
            fields["side[$index]"] = item.side.toRequestBody(textType)
            fields["paper_type[$index]"] = item.paperType.toRequestBody(textType)
            fields["pages_per_sheet[$index]"] = item.pagesPerSheet.toString().toRequestBody(textType)
            // Page size, orientation and duplex edge are not taken from PrintoutFile; every file
            // sends these same fixed values.
            fields["detected_page_size[$index]"] = "Unknown".toRequestBody(textType)
            fields["orientation[$index]"] = "unknown".toRequestBody(textType)
            fields["duplex_edge[$index]"] = "auto".toRequestBody(textType)
            // Every file shares the documents[] name, so order alone ties a part to its indexed
            // fields.
            MultipartBody.Part.createFormData(
                "documents[]",
                item.name,
                ContentUriRequestBody(context, item.uri, item.mimeType)
            )
        }
        return safeCall { service.createPrintoutOrder(fields, parts) }
    }

    suspend fun startNativePayment(orderNumber: String) = safeCall {
        service.startNativePayment(JsonObject().apply { addProperty("order_number", orderNumber.trim()) })
    }

    suspend fun verifyNativePayment(
        orderNumber: String,
        razorpayOrderId: String,
        razorpayPaymentId: String,
        razorpaySignature: String
    ) = safeCall {
        service.verifyNativePayment(JsonObject().apply {
            addProperty("order_number", orderNumber.trim())
            addProperty("razorpay_order_id", razorpayOrderId.trim())
            addProperty("razorpay_payment_id", razorpayPaymentId.trim())
            addProperty("razorpay_signature", razorpaySignature.trim())
        })
    }

    suspend fun reportNativePaymentFailure(orderNumber: String, message: String) = safeCall {
        service.reportNativePaymentFailure(JsonObject().apply {
            // Unlike the other payment calls, order_number keeps digits only here, and the message
            // is trimmed and then cut to 240 characters.
            addProperty("order_number", orderNumber.filter(Char::isDigit))
            addProperty("message", message.trim().take(240))
        })
    }

    suspend fun me() = safeCall { service.me() }
    suspend fun updateProfile(name: String, phone: String) = safeCall {
        service.updateProfile(JsonObject().apply {
            addProperty("name", name.trim())
            addProperty("phone", phone.filter(Char::isDigit))
        })
    }
    suspend fun changePassword(currentPassword: String, newPassword: String) = safeCall {
        service.changePassword(JsonObject().apply {
            addProperty("current_password", currentPassword)
            addProperty("new_password", newPassword)
        })
    }
    suspend fun addresses() = safeCall { service.addresses() }
    suspend fun saveAddress(
        id: Int?, label: String, recipientName: String, phone: String, addressLine: String,
        landmark: String, city: String, state: String, pincode: String, isDefault: Boolean
    ) = safeCall {
        service.saveAddress(JsonObject().apply {
            // A null, zero or negative id leaves the id key out of the body.
            if (id != null && id > 0) addProperty("id", id)
            addProperty("label", label.trim())
            addProperty("recipient_name", recipientName.trim())
            addProperty("phone", phone.filter(Char::isDigit))
            addProperty("address_line", addressLine.trim())
            addProperty("landmark", landmark.trim())
            addProperty("city", city.trim())
            addProperty("state", state.trim())
            addProperty("pincode", pincode.filter(Char::isDigit))
            // Sent as a JSON boolean, unlike the "1"/"0" strings used in multipart fields.
            addProperty("is_default", isDefault)
        })
    }
    suspend fun deleteAddress(id: Int) = safeCall {
        service.deleteAddress(JsonObject().apply { addProperty("id", id) })
    }
    suspend fun setDefaultAddress(id: Int) = safeCall {
        service.setDefaultAddress(JsonObject().apply { addProperty("id", id) })
    }
    suspend fun wallet() = safeCall { service.wallet() }

    suspend fun products(search: String = "", categoryId: Int? = null) = safeCall {
        // buildMap leaves out empty filters, so the defaults send neither q nor category. For
        // example, search "  mug " with categoryId 3 sends q=mug and category=3.
        val query = buildMap {
            if (search.isNotBlank()) put("q", search.trim())
            categoryId?.let { put("category", it.toString()) }
        }
        service.products(query)
    }
    suspend fun product(productId: Int) = safeCall { service.product(productId) }

    suspend fun createProductOrder(
        item: JsonObject,
        designFiles: List<ProductDesignFile>,
        name: String,
        email: String,
        phone: String,
        fulfillment: String,
        deliveryPincode: String,
        address: String,
        paymentMethod: String,
        paymentPlan: String,
        notes: String,
        useWallet: Boolean = false
    ): ApiResult {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val textType = "text/plain".toMediaType()
        // items_json wraps the single item in a one-element JSON array, e.g. {"id":5} is sent as
        // [{"id":5}].
        val fields = linkedMapOf(
            "items_json" to JsonArray().apply { add(item) }.toString().toRequestBody(textType),
            "name" to name.trim().toRequestBody(textType),
            "email" to email.trim().toRequestBody(textType),
            "phone" to phone.filter(Char::isDigit).toRequestBody(textType),
            "fulfillment" to fulfillment.toRequestBody(textType),
            "delivery_pincode" to deliveryPincode.filter(Char::isDigit).toRequestBody(textType),
            "address" to address.trim().toRequestBody(textType),
            "payment_method" to paymentMethod.toRequestBody(textType),
            "payment_plan" to paymentPlan.toRequestBody(textType),
            "notes" to notes.trim().toRequestBody(textType),
            "use_wallet" to (if (useWallet) "1" else "0").toRequestBody(textType)
        )
        // Every design file shares the design_0[] name; an empty list sends the order with no file
        // parts.
        val parts = designFiles.map { file ->
            MultipartBody.Part.createFormData(
                "design_0[]",
                file.name,
                ContentUriRequestBody(context, file.uri, file.mimeType)
            )
        }
        return safeCall { service.createProductOrder(fields, parts) }
    }

    suspend fun passportQuote(speed: String, quantity: Int) = safeCall { service.passportQuote(speed, quantity) }

    suspend fun createPassportOrder(
        originalFile: ProductDesignFile,
        processedPng: ByteArray,
        name: String,
        email: String,
        phone: String,
        speed: String,
        quantity: Int,
        backgroundAction: String,
        backgroundColor: String,
        brightness: Int,
        contrast: Int,
        zoom: Float,
        positionX: Int,
        positionY: Int,
        rotation: Int,
        photoText: String,
        notes: String,
        useWallet: Boolean = false
    ): ApiResult {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val textType = "text/plain".toMediaType()
        // Editor settings go as decimal strings; zoom uses Float.toString, so 1.5f becomes "1.5".
        val fields = linkedMapOf(
            "name" to name.trim().toRequestBody(textType),
            "email" to email.trim().toRequestBody(textType),
            "phone" to phone.filter(Char::isDigit).toRequestBody(textType),
            "speed" to speed.toRequestBody(textType),
            "quantity" to quantity.toString().toRequestBody(textType),
            "background_action" to backgroundAction.toRequestBody(textType),
            "background_color" to backgroundColor.toRequestBody(textType),
            "brightness" to brightness.toString().toRequestBody(textType),
            "contrast" to contrast.toString().toRequestBody(textType),
            "zoom" to zoom.toString().toRequestBody(textType),
            "position_x" to positionX.toString().toRequestBody(textType),
            "position_y" to positionY.toString().toRequestBody(textType),
            "rotation" to rotation.toString().toRequestBody(textType),
            "photo_text" to photoText.trim().toRequestBody(textType),
            "notes" to notes.trim().toRequestBody(textType),
            "use_wallet" to (if (useWallet) "1" else "0").toRequestBody(textType)
        )
        // Always two parts: the original image read from its content URI and the edited PNG bytes
        // under a fixed filename.
        val parts = listOf(
            MultipartBody.Part.createFormData(
                "photo",
                originalFile.name,
                ContentUriRequestBody(context, originalFile.uri, originalFile.mimeType)
            ),
            MultipartBody.Part.createFormData(
                "processed_photo",
                "passport-final.png",
                processedPng.toRequestBody("image/png".toMediaType())
            )
        )
        return safeCall { service.createPassportOrder(fields, parts) }
    }
    suspend fun orders() = safeCall { service.orders() }
    suspend fun order(orderNumber: String) = safeCall { service.order(orderNumber = orderNumber) }
    suspend fun notificationCount() = safeCall { service.notificationCount() }
    suspend fun notifications() = safeCall { service.notifications() }
    suspend fun markNotificationRead(id: Int? = null, all: Boolean = false) = safeCall {
        service.markNotificationRead(JsonObject().apply {
            // The id is sent only when positive, while all is sent every time and defaults to
            // false.
            if (id != null && id > 0) addProperty("id", id)
            addProperty("all", all)
        })
    }
    suspend fun supportTickets() = safeCall { service.supportTickets() }
    suspend fun supportTicket(ticketId: Int) = safeCall { service.supportTicket(ticketId = ticketId) }
    suspend fun createSupportTicket(
        category: String, subject: String, message: String, orderNumber: String, attachment: ProductDesignFile?
    ): ApiResult {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val textType = "text/plain".toMediaType()
        // order_number keeps digits only, so an empty or non-numeric value is sent as an empty
        // string.
        val fields = linkedMapOf(
            "category" to category.trim().toRequestBody(textType),
            "subject" to subject.trim().toRequestBody(textType),
            "message" to message.trim().toRequestBody(textType),
            "order_number" to orderNumber.filter(Char::isDigit).toRequestBody(textType)
        )
        // A null attachment becomes an empty part list through listOfNotNull, so the request then
        // carries only text fields.
        val part = attachment?.let {
            MultipartBody.Part.createFormData("attachment", it.name, ContentUriRequestBody(context, it.uri, it.mimeType))
        }
        return safeCall { service.createSupportTicket(fields, listOfNotNull(part)) }
    }
    suspend fun replySupportTicket(ticketId: Int, message: String, attachment: ProductDesignFile?): ApiResult {
        val context = appContext ?: throw IllegalStateException("GksApi.initialize() must be called first.")
        val textType = "text/plain".toMediaType()
        val fields = linkedMapOf(
            "ticket_id" to ticketId.toString().toRequestBody(textType),
            "message" to message.trim().toRequestBody(textType)
        )
        // Same optional-attachment handling as createSupportTicket.
        val part = attachment?.let {
            MultipartBody.Part.createFormData("attachment", it.name, ContentUriRequestBody(context, it.uri, it.mimeType))
        }
        return safeCall { service.replySupportTicket(fields, listOfNotNull(part)) }
    }
    suspend fun closeSupportTicket(ticketId: Int) = safeCall {
        service.closeSupportTicket(JsonObject().apply { addProperty("ticket_id", ticketId) })
    }
    suspend fun downloads() = safeCall { service.downloads() }
    suspend fun downloadOrderFile(fileId: Int): Result<ByteArray> = downloadBytes("order_file", fileId)
    suspend fun downloadSupportAttachment(messageId: Int): Result<ByteArray> =
        downloadBytes("support_attachment", messageId)
    suspend fun requestAccountDeletion(reason: String) = safeCall {
        service.requestAccountDeletion(JsonObject().apply {
            // The confirmation value is the fixed word DELETE, whatever the caller passes.
            addProperty("confirmation", "DELETE")
            addProperty("reason", reason.trim())
        })
    }

    suspend fun designProofDecision(proofId: Int, decision: String, customerNote: String = "") = safeCall {
        service.designProofDecision(JsonObject().apply {
            addProperty("proof_id", proofId)
            addProperty("decision", decision)
            addProperty("customer_note", customerNote.trim())
        })
    }

    /**
     * Same checks as downloadBytes with its own action and messages: an id of zero or less fails
     * without a request, and an empty body is turned into an IOException inside runCatching.
     */
    suspend fun downloadDesignProof(proofId: Int): Result<ByteArray> {
        if (proofId <= 0) return Result.failure(IllegalArgumentException("Design proof is unavailable."))
        return runCatching {
            service.download(action = "design_proof_file", query = mapOf("id" to proofId.toString()))
                .use { body -> body.bytes().also { if (it.isEmpty()) throw IOException("The design proof is empty.") } }
        }
    }

    /**
     * Returns Result, not ApiResult, so HttpException, IOException and others come back unchanged
     * rather than as messages. use closes the streamed body after bytes() reads it fully into
     * memory.
     */
    private suspend fun downloadBytes(action: String, id: Int): Result<ByteArray> {
        if (id <= 0) return Result.failure(IllegalArgumentException("File is unavailable."))
        return runCatching {
            service.download(action = action, query = mapOf("id" to id.toString()))
                .use { body ->
                    body.bytes().also { if (it.isEmpty()) throw IOException("The downloaded file is empty.") }
                }
        }
    }

    suspend fun registerFcmToken(token: String): ApiResult {
        val cleanToken = token.trim()
        // The blank check comes before saving, so an empty token neither reaches storage nor the
        // server.
        if (cleanToken.isBlank()) return ApiResult.Error("Notification token is missing.")
        saveFcmToken(cleanToken)
        // With no session it reports local success marked saved_for_next_login and skips the
        // server; saveTokenFrom later sends the stored token through syncStoredFcmToken.
        if (!hasToken()) return ApiResult.Success(JsonObject().apply {
            addProperty("ok", true)
            addProperty("saved_for_next_login", true)
        })
        return safeCall {
            service.registerFcmToken(JsonObject().apply {
                addProperty("fcm_token", cleanToken)
                addProperty("platform", "android")
                addProperty("device_name", "${Build.MANUFACTURER} ${Build.MODEL}")
            })
        }
    }

    /**
     * Null means nothing was attempted, because either no notification token is stored or no
     * session exists.
     */
    suspend fun syncStoredFcmToken(): ApiResult? {
        val token = storedFcmToken()
        return if (token.isNotBlank() && hasToken()) registerFcmToken(token) else null
    }

    suspend fun logout(): ApiResult {
        val token = storedFcmToken()
        if (token.isNotBlank() && hasToken()) {
            // The unregister result is ignored, and it runs while the bearer token is still set,
            // before clearToken removes it.
            safeCall { service.unregisterFcmToken(token) }
        }
        // clearToken runs whatever the logout result, so the device is signed out locally even
        // when the server call fails.
        return safeCall { service.logout() }.also { clearToken() }
    }

    private suspend fun saveTokenFrom(result: ApiResult) {
        if (result is ApiResult.Success) {
            // A missing token field gives an empty string, and then nothing is saved.
            val token = result.data.get("token")?.asString.orEmpty()
            if (token.isNotBlank()) {
                // saveToken runs first because registerFcmToken checks hasToken and only then
                // sends the request with the bearer header.
                saveToken(token)
                syncStoredFcmToken()
            }
        }
    }

    // Maps the server's "ok" flag and any HTTP, network or other failure to an ApiResult.
    private suspend fun safeCall(request: suspend () -> JsonObject): ApiResult =
        try {
            val response = request()
            // Success needs ok to be JSON true; a missing or false ok becomes an Error carrying
            // the server message, e.g. {"ok":false,"message":"Bad OTP"} gives Error("Bad OTP").
            if (response.get("ok")?.asBoolean == true) ApiResult.Success(response)
            else ApiResult.Error(response.get("message")?.asString ?: "Request failed.")
        } catch (exception: HttpException) {
            // Any parse failure, non-object body or missing message yields null, so the fallback
            // names the status code, e.g. "Server request failed (500)."; only this branch passes
            // the HTTP code on.
            val serverMessage = runCatching {
                JsonParser.parseString(exception.response()?.errorBody()?.string().orEmpty())
                    .asJsonObject
                    .get("message")
                    ?.asString
            }.getOrNull()
            ApiResult.Error(serverMessage ?: "Server request failed (${exception.code()}).", exception.code())
        } catch (_: IOException) {
            ApiResult.Error("Check your internet connection and try again.")
        } catch (exception: Exception) {
            ApiResult.Error(exception.message ?: "Something went wrong.")
        }
}

/**
 * Each extension below names one server action and routes it through the generic get or postJson
 * call, so the action string is all that differs between them.
 */
suspend fun GksApiService.saveAddress(body: JsonObject): JsonObject = postJson("save_address", body)

suspend fun GksApiService.setDefaultAddress(body: JsonObject): JsonObject = postJson("set_default_address", body)

suspend fun GksApiService.startNativePayment(body: JsonObject): JsonObject = postJson("native_payment_start", body)

/**
 * The id goes as a query parameter next to action.
 */
suspend fun GksApiService.supportTicket(ticketId: Int): JsonObject =
    get("support_ticket", mapOf("id" to ticketId.toString()))

suspend fun GksApiService.supportTickets(): JsonObject = get("support_tickets")

suspend fun GksApiService.updateProfile(body: JsonObject): JsonObject = postJson("update_profile", body)

suspend fun GksApiService.verifyNativePayment(body: JsonObject): JsonObject = postJson("native_payment_verify", body)

suspend fun GksApiService.verifyPasswordOtp(body: JsonObject): JsonObject = postJson("forgot_password_verify", body)

suspend fun GksApiService.wallet(): JsonObject = get("wallet")
