/*
 * Stand-in for the shop's server (app-api.php?action=...), which is not to be had here: a small
 * HTTP server on this machine that does the work of every action GksApi calls, with its data in
 * memory (a small seed plus whatever the requests create). Answers are JSON with the "ok" flag and
 * a "message"; a refused request gets an HTTP error status with a JSON "message".
 */
package com.braratix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.Executors

class StubServer(private val port: Int) {
    class Account(val id: Int, var name: String, var email: String, var phone: String, var password: String)
    class Notice(val id: Int, val account: Account, val title: String, val body: String, val type: String, val orderNumber: String = "", val ticketId: Int = 0) {
        var read = false
    }
    /** A release of the app and the package file the server serves for it. */
    class Release(val versionCode: Int, val versionName: String, val notes: String, val mandatory: Boolean, val bytes: ByteArray)
    private class Reset(val email: String, val otp: String, var verificationToken: String = "")

    /** A file part of a multipart request. */
    class Upload(val field: String, val name: String, val mimeType: String, val bytes: ByteArray)

    /** One request: its action, query, JSON or form fields, uploads and signed-in account. */
    class Call(
        val action: String,
        val query: Map<String, String>,
        val json: JsonObject,
        val form: Map<String, String>,
        val files: List<Upload>,
        val account: Account?
    ) {
        /** Bytes to answer with instead of JSON (a download), with their content type. */
        var download: Pair<ByteArray, String>? = null
        fun user(): Account = account ?: throw Failure(401, "Please sign in to continue.")
        fun text(key: String): String =
            query[key] ?: form[key] ?: json.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    }

    class Failure(val status: Int, message: String) : Exception(message)

    /** What the server received, newest last: action and Authorization header. */
    val received = mutableListOf<Pair<String, String?>>()
    val accounts = mutableListOf<Account>()
    val tokens = mutableMapOf<String, Account>()
    val fcmTokens = mutableMapOf<String, Account>()
    private val loginCodes = mutableMapOf<String, Account>()
    private val resets = mutableMapOf<String, Reset>()
    /** Mail the server sent: address to text (the password codes). */
    val outbox = mutableListOf<Pair<String, String>>()
    /** The app's Google server client id (its R.string.default_web_client_id). */
    var googleClientId = "123456789012-abcdefghijklmnopqrstuvwxyz012345.apps.googleusercontent.com"
    val notices = mutableListOf<Notice>()
    val releases = mutableListOf<Release>()
    /** A failure the next call of an action meets, as a fault on the real server would. */
    val faults = mutableMapOf<String, Failure>()
    internal val actions = mutableMapOf<String, (Call) -> JsonObject>()
    val orders = StubOrders(this)
    val shop = StubShop(this)
    val accountData = StubAccounts(this)
    val support = StubSupport(this)
    val prints = StubPrints(this)
    private val random = SecureRandom()
    private var http: HttpServer? = null

    init {
        reset()
        actions["health"] = { ok("status" to "up") }
        actions["login"] = ::login
        actions["register"] = ::register
        actions["me"] = { call -> ok("user" to userJson(call.user())) }
        actions["logout"] = { call -> tokens.values.removeAll { it === call.user() }; ok("message" to "Signed out.") }
        actions["register_fcm_token"] = { call ->
            fcmTokens[call.text("fcm_token").ifBlank { throw Failure(422, "fcm_token is required.") }] = call.user()
            ok()
        }
        actions["unregister_fcm_token"] = { call -> fcmTokens.remove(call.text("fcm_token")); ok() }
        actions["exchange_login_code"] = { call ->
            val account = loginCodes.remove(call.text("code")) ?: throw Failure(401, "This sign-in link has expired.")
            session(account)
        }
        actions["forgot_password_request"] = ::forgotPasswordRequest
        actions["forgot_password_verify"] = ::forgotPasswordVerify
        actions["forgot_password_reset"] = ::forgotPasswordReset
        actions["google_native"] = ::googleNative
        actions["app_update"] = { call ->
            val release = releases.filter { it.versionCode > (call.text("version_code").toIntOrNull() ?: 0) }.maxByOrNull { it.versionCode }
            ok("release" to release?.let {
                json(
                    "id" to it.versionCode, "version_code" to it.versionCode, "version_name" to it.versionName,
                    "notes" to it.notes, "mandatory" to it.mandatory, "size_bytes" to it.bytes.size,
                    "sha256" to MessageDigest.getInstance("SHA-256").digest(it.bytes).joinToString("") { b -> "%02x".format(b) },
                    "download_url" to "http://127.0.0.1:$port/app-api.php?action=app_update_file&version_code=${it.versionCode}"
                )
            })
        }
        actions["app_update_file"] = { call ->
            val release = releases.firstOrNull { it.versionCode.toString() == call.text("version_code") } ?: throw Failure(404, "No such release.")
            call.download = release.bytes to "application/vnd.android.package-archive"
            ok()
        }
        actions["notifications"] = { call ->
            ok("notifications" to JsonArray().apply {
                notices.filter { it.account === call.user() }.reversed().forEach {
                    add(json("id" to it.id, "title" to it.title, "body" to it.body, "type" to it.type,
                        "order_number" to it.orderNumber, "ticket_id" to it.ticketId, "is_read" to it.read))
                }
            })
        }
        actions["mark_notification_read"] = { call ->
            val mine = notices.filter { it.account === call.user() }
            if (call.json.get("all")?.asBoolean == true) mine.forEach { it.read = true }
            else (mine.firstOrNull { it.id.toString() == call.text("id") } ?: throw Failure(404, "Notification not found.")).read = true
            ok("unread" to mine.count { !it.read })
        }
        actions["notification_count"] = { call -> ok("count" to notices.count { it.account === call.user() && !it.read }) }
        shop.registerActions()
        orders.registerActions()
        accountData.registerActions()
        support.registerActions()
        prints.registerActions()
    }

    /** A notification for [account], as the server's own events create them. */
    fun notify(account: Account, title: String, body: String, type: String, orderNumber: String = "", ticketId: Int = 0) {
        notices += Notice((notices.maxOfOrNull { it.id } ?: 0) + 1, account, title, body, type, orderNumber, ticketId)
    }

    private fun addAccount(name: String, email: String, phone: String, password: String): Account =
        Account((accounts.maxOfOrNull { it.id } ?: 0) + 1, name, email, phone, password).also {
            accounts += it
            notify(it, "Welcome to BraraTix", "Your account is ready. Start your first order today.", "account")
        }

    /** Back to the seed: one customer, no sessions. */
    @Synchronized
    fun reset() {
        received.clear(); accounts.clear(); tokens.clear(); fcmTokens.clear(); loginCodes.clear(); resets.clear(); outbox.clear()
        notices.clear(); faults.clear(); releases.clear()
        releases += Release(7, "3.2.0", "The current release.", false, "BraraTix 3.2.0 package".toByteArray())
        addAccount("Asha Verma", "asha@example.com", "9876543210", "asha-pass-1")
        shop.reset()
        orders.reset()
        accountData.reset()
        support.reset()
    }

    /** A one-time code for [email], as the web sign-in page hands it to the app. */
    @Synchronized
    fun issueLoginCode(email: String): String =
        newToken().take(12).also { loginCodes[it] = accounts.first { a -> a.email == email } }

    fun start() {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/app-api.php") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        val (status, answer) = synchronized(this) {
            val action = query["action"].orEmpty()
            received += action to authorization
            try {
                val json = if (contentType.startsWith("application/json") && body.isNotEmpty()) {
                    JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
                } else JsonObject()
                val form = mutableMapOf<String, String>()
                val files = mutableListOf<Upload>()
                if (contentType.startsWith("multipart/form-data")) readMultipart(body, contentType, form, files)
                val account = authorization?.removePrefix("Bearer ")?.let { tokens[it] }
                faults.remove(action)?.let { throw it }
                val handler = actions[action] ?: throw Failure(404, "Unknown action: $action")
                val call = Call(action, query - "action", json, form, files, account)
                val answer = handler(call)
                200 to (call.download ?: (answer.toString().toByteArray() to "application/json; charset=utf-8"))
            } catch (failure: Failure) {
                failure.status to (json("ok" to false, "message" to failure.message).toString().toByteArray() to "application/json")
            }
        }
        val (bytes, type) = answer
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Splits a multipart body into its text fields and its files. */
    private fun readMultipart(body: ByteArray, contentType: String, form: MutableMap<String, String>, files: MutableList<Upload>) {
        val boundary = "--" + contentType.substringAfter("boundary=").substringBefore(';').trim('"')
        // ISO-8859-1 maps every byte to one char, so the file bytes come back unchanged.
        String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).forEach { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val field = Regex("; name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
            val fileName = Regex("; filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName == null) form[field] = String(content, Charsets.UTF_8)
            else files += Upload(field, fileName, Regex("(?i)content-type: *(\\S+)").find(headers)?.groupValues?.get(1).orEmpty(), content)
        }
    }

    private fun login(call: Call): JsonObject {
        val account = accounts.firstOrNull { it.email.equals(call.text("email"), ignoreCase = true) }
        if (account == null || account.password.isEmpty() || account.password != call.text("password")) {
            throw Failure(401, "Incorrect email or password.")
        }
        return session(account)
    }

    private fun register(call: Call): JsonObject {
        val email = call.text("email")
        // A refusal of the form: answered with ok=false, as the server's form checks are.
        val problem = when {
            call.text("name").isBlank() -> "Please enter your name."
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "Please enter a valid email address."
            call.text("phone").length !in 10..12 -> "Please enter a valid mobile number."
            call.text("password").length < 8 -> "Password must be at least 8 characters."
            accounts.any { it.email.equals(email, ignoreCase = true) } -> "An account with this email already exists."
            else -> null
        }
        if (problem != null) return json("ok" to false, "message" to problem)
        return session(addAccount(call.text("name"), email, call.text("phone"), call.text("password")))
    }

    private fun forgotPasswordRequest(call: Call): JsonObject {
        val account = accounts.firstOrNull { it.email.equals(call.text("email"), ignoreCase = true) }
            ?: return json("ok" to false, "message" to "No account uses this email.")
        val otp = (random.nextInt(900000) + 100000).toString()
        val challenge = newToken()
        resets.values.removeAll { it.email == account.email }
        resets[challenge] = Reset(account.email, otp)
        outbox += account.email to "Your password reset code is $otp."
        return ok("challenge" to challenge, "resend_after" to 30, "message" to "We emailed a code to ${account.email}.")
    }

    private fun forgotPasswordVerify(call: Call): JsonObject {
        val reset = resets[call.text("challenge")]?.takeIf { it.email.equals(call.text("email"), ignoreCase = true) }
            ?: throw Failure(410, "This code has expired. Please ask for a new one.")
        if (reset.otp != call.text("otp")) return json("ok" to false, "message" to "The code is not correct.")
        reset.verificationToken = newToken()
        return ok("verification_token" to reset.verificationToken)
    }

    private fun forgotPasswordReset(call: Call): JsonObject {
        val reset = resets[call.text("challenge")]
        if (reset == null || reset.verificationToken.isEmpty() || reset.verificationToken != call.text("verification_token")) {
            throw Failure(410, "This reset has expired. Please start again.")
        }
        if (call.text("new_password").length < 8) return json("ok" to false, "message" to "Password must be at least 8 characters.")
        val account = accounts.first { it.email.equals(reset.email, ignoreCase = true) }
        account.password = call.text("new_password")
        resets.remove(call.text("challenge"))
        tokens.values.removeAll { it === account }
        return ok("message" to "Your password has been changed. Sign in with the new one.")
    }

    /** Signs in the Google account, linking it by email; a new account needs a phone first. */
    private fun googleNative(call: Call): JsonObject {
        val claims = GoogleIdTokens.verify(call.text("id_token"), googleClientId)
            ?: throw Failure(401, "Google sign-in could not be verified.")
        val email = claims.get("email").asString
        val name = claims.get("name").asString
        accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }?.let { return session(it) }
        val phone = call.text("phone")
        if (phone.isEmpty()) return ok("needs_phone" to true, "name" to name, "email" to email)
        if (phone.length !in 10..12) return json("ok" to false, "message" to "Please enter a valid mobile number.")
        return session(addAccount(name, email, phone, ""))
    }

    private fun session(account: Account): JsonObject {
        val token = newToken()
        tokens[token] = account
        return ok("token" to token, "user" to userJson(account))
    }

    private fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun userJson(account: Account) = json("id" to account.id, "name" to account.name, "email" to account.email, "phone" to account.phone)

    companion object {
        fun ok(vararg pairs: Pair<String, Any?>) = json("ok" to true, *pairs)

        fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
            pairs.forEach { (key, value) ->
                add(key, when (value) {
                    null -> null
                    is JsonElement -> value
                    is Boolean -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                })
            }
        }
    }
}
