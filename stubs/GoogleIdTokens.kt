/*
 * Stand-in for Google's ID tokens, shared by the Google sign-in stand-in (which issues them) and
 * StubServer (which checks them): base64url(JSON claims) "." base64url(HMAC-SHA256 of the claims).
 */
package com.braratix.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object GoogleIdTokens {
    private val key = SecretKeySpec("stand-in google signing key".toByteArray(), "HmacSHA256")
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    private fun sign(text: String): String =
        encoder.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray()))

    fun issue(audience: String, email: String, name: String): String {
        val claims = StubServer.json("aud" to audience, "sub" to "google-" + email.hashCode(), "email" to email, "name" to name)
        val body = encoder.encodeToString(claims.toString().toByteArray())
        return "$body.${sign(body)}"
    }

    /** The claims of a token this stand-in issued for [audience], or null. */
    fun verify(token: String, audience: String): JsonObject? {
        val body = token.substringBefore('.')
        if (!MessageDigest.isEqual(sign(body).toByteArray(), token.substringAfter('.', "").toByteArray())) return null
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(body))).asJsonObject
        return claims.takeIf { it.get("aud")?.asString == audience }
    }
}
