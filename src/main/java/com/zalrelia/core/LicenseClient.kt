package com.zalrelia.core

import app.tasks.FilterPredicate
import app.tasks.FlashHelpers
import d.d_2
import org.json.JSONObject
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.regex.Pattern

/** Licence-server client: key and entitlement signature checks, registration, phone list and payment claims. */
object LicenseClient {

/** Parse a worker JSON string field at [key], unescaping `\"` and `\\`. */
internal fun findString(txt: String, key: String): String? {
    val p = Regex("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
    val v = p.find(txt)?.groupValues?.get(1)
    return v?.replace("\\\"", "\"")?.replace("\\\\", "\\")
}

internal fun findBoolean(txt: String, key: String): Boolean? {
    val p = Regex("\"" + key + "\"\\s*:\\s*(true|false)")
    val v = p.find(txt)?.groupValues?.get(1)
    return v?.toBoolean()
}

internal fun findLong(txt: String, key: String): Long? {
    // Only unsigned digits match, so a negative value reads as null.
    val p = Regex("\"" + key + "\"\\s*:\\s*(\\d+)")
    return p.find(txt)?.groupValues?.get(1)?.toLongOrNull()
}

/** Parse the worker's phone list, slot limit and `removeAt` time. */
internal fun parsePhoneList(j: JSONObject): Phones? = try {
    val arr = j.getJSONArray("phones"); val max = j.optInt("max", 0)
    val list = (0 until arr.length()).map { val o = arr.getJSONObject(it); PhoneInfo(o.optString("id"), o.optString("model"), o.optLong("last"), o.optBoolean("me")) }
    Phones(max, ArrayList(list), j.optLong("removeAt", 0))
} catch (_: Exception) { null }

/** Parse the worker's response to *our* POST /reg. */
internal fun parseRegisterResponse(code: Int, body: String): FlashHelpers = when {
    // Revoked, moved and full are matched as exact substrings and checked in this order whatever
    // the status code.
    body.contains("\"revoked\":true") -> EmptyExpr.INSTANCE
    body.contains("\"moved\":true") -> MovedKey.INSTANCE
    // A full reply without max reports 3 slots.
    body.contains("\"full\":true") -> FullMax((findLong(body, "max") ?: 3L).toInt())
    code == 400 && body.contains("invalid key") -> IdentityExpr.INSTANCE
    code in 200..299 && body.contains("\"ok\":true") -> {
        val beta = Pattern.compile("\"beta\"\\s*:\\s*true").matcher(body).find()
        val pro = findBoolean(body, "pro")
        // ent is kept only as two dot-separated base64url segments; anything else becomes null.
        val ent = findString(body, "ent")?.takeIf { Pattern.compile("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+").matcher(it).matches() }
        OkStatus(beta, pro, ent, findBoolean(body, "proPreviewOff"))
    }
    else -> Offline("server said ${code}")
}

/** Parse the worker's response to a locked-action POST. Unknown → Failed. */
fun parseResponse(code: Int, body: String): SectionBase {
    val j = try { JSONObject(body) } catch (_: Exception) { return NullEntry.INSTANCE }
    // Revoked and locked take effect on any status code; 403 is only reached for a parseable body
    // that is neither.
    if (j.optBoolean("revoked")) return KeyRevoked.INSTANCE
    // A locked reply whose phone list cannot be parsed counts as Failed.
    if (j.optBoolean("locked")) return parsePhoneList(j)?.let(::Locked) ?: NullEntry.INSTANCE
    if (code == 403) return KeyForbidden.INSTANCE
    if (code !in 200..299 || !j.optBoolean("ok")) return NullEntry.INSTANCE
    val p = parsePhoneList(j) ?: return NullEntry.INSTANCE
    return OkResult(p)
}

/** Register this install's key with the worker. Network failure → Offline with the error message. */
@JvmStatic fun register(
    baseUrl: String, key: AccessKey, deviceHash: String, model: String, app: String,
    session: String? = null, vehicles: String? = null,
): FlashHelpers {
    val fields = mutableListOf("key" to key.raw, "device" to deviceHash, "model" to model, "app" to app)
    if (session != null) fields += "session" to session
    // Vehicles is cut to 8000 characters.
    if (vehicles != null) fields += "vehicles" to vehicles.take(8000)
    val bytes = json(*fields.toTypedArray()).toByteArray(Charsets.UTF_8)
    return try {
        val c = (URL(baseUrl + "/reg").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; doOutput = true; connectTimeout = 10000; readTimeout = 10000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        try {
            c.outputStream.use { it.write(bytes) }
            // Error statuses still carry meaningful bodies.
            val code = c.responseCode
            val stream = if (code in 200..299) c.inputStream else c.errorStream
            // A missing error stream reads as an empty body.
            val txt = stream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            parseRegisterResponse(c.responseCode, txt)
        } finally { c.disconnect() }
    } catch (e: Exception) { Offline(e.message ?: "no connection") }
}

/** Java form of [register]: the last argument (a default-argument mask) is ignored; session and vehicles go as given. */
@JvmStatic fun register(baseUrl: String, key: AccessKey, deviceHash: String, model: String, app: String, session: String?, vehicles: String?, @Suppress("UNUSED_PARAMETER") mask: Int): FlashHelpers = register(baseUrl, key, deviceHash, model, app, session, vehicles)

/** [value] as JSON string content: backslash, quote and control characters escaped (TunerProLog.escapeJson). */
fun jsonEscape(value: String): String = TunerProLog.escapeJson(value)

/** A flat JSON object of string values, e.g. json("key" to "a") gives {"key":"a"}; each member is FilterPredicate 17. */
fun json(vararg kv: Pair<String, String>): String = kv.joinToString(",", "{", "}") { FilterPredicate(17).b(d.b_2(it.first, it.second)) as String }

/** POST [kv] as JSON to [path] and parse the reply as a [SectionBase] (OkResult, Locked, ...). Any failure → NullEntry. */
fun postAction(baseUrl: String, path: String, vararg kv: Pair<String, String>): SectionBase = try {
    val bytes = json(*kv).toByteArray(Charsets.UTF_8)
    val c = (URL(baseUrl + "/" + path).openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"; doOutput = true; connectTimeout = 8000; readTimeout = 8000
        setRequestProperty("Content-Type", "application/json; charset=utf-8")
    }
    try {
        c.outputStream.use { it.write(bytes) }
        val code = c.responseCode
        val stream = if (c.responseCode in 200..299) c.inputStream else c.errorStream
        val txt = stream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
        parseResponse(code, txt)
    } finally { c.disconnect() }
} catch (_: Exception) { NullEntry.INSTANCE }

/** The name the callers use for [postAction]. */
fun postForm(baseUrl: String, path: String, vararg kv: Pair<String, String>): SectionBase = postAction(baseUrl, path, *kv)

/**
 * Polls the worker's /claim endpoint for the result of [code]. A non-200 reply, a missing or
 * unknown status, or a network failure → Failed.
 */
@JvmStatic fun claim(baseUrl: String, code: String, secret: String?): FlashHelpers {
    return try {
        val q = "code=${URLEncoder.encode(code, "UTF-8")}&secret=${URLEncoder.encode(secret, "UTF-8")}"
        val c = (URL("$baseUrl/claim?$q").openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000; readTimeout = 8000; useCaches = false
        }
        try {
            if (c.responseCode != 200) {
                LinkVariant.D
            } else {
                val body = c.inputStream.bufferedReader(Charsets.UTF_8).readText()
                // A missing total reads as 0.0.
                val total = Regex("\"total\"\\s*:\\s*([\\d.]+)").find(body)?.groupValues?.get(1)
                    ?.toDoubleOrNull() ?: 0.0
                val status = findString(body, "status") ?: return LinkVariant.D
                when (status) {
                    "key" -> findString(body, "key")?.let { k ->
                        Paid(findBoolean(body, "pro") == true, k)
                    } ?: LinkVariant.D
                    "thanks" -> {
                        val priced = Regex("\"price\"\\s*:\\s*([\\d.]+)").find(body)
                            ?.groupValues?.get(1)?.toDoubleOrNull()
                        // A zero or missing price becomes null.
                        Thanks(total, priced?.takeIf { it > 0 })
                    }
                    "waiting" -> LinkVariant.B
                    "pro" -> LinkVariant.C
                    "gone" -> LinkVariant.A
                    else -> LinkVariant.D
                }
            }
        } finally { c.disconnect() }
    } catch (_: Exception) { LinkVariant.D }
}

/** First positive amount in [line]; a comma is read as the decimal separator. */
fun parseTip(line: String): Double? = Regex("\\d+(?:[.,]\\d{1,2})?").find(line)?.let { m ->
    m.value.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
}

/** The Pro price as a number, e.g. "$40" gives 40.0; null when the text holds none. */
@JvmStatic fun getProPriceNumber(priceText: String): Double? = parseTip(priceText)

private val publicKey: Lazy<PublicKey> = lazy {
    val hex = BuildConfig.LICENSE_PUB_HEX
    // Two hex digits per byte, e.g. "0aff" gives 0x0a, 0xff; an odd trailing digit is ignored.
    val point = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    // X.509 SubjectPublicKeyInfo prefix for a P-256 key, followed by the uncompressed point.
    KeyFactory.getInstance("EC").generatePublic(
        X509EncodedKeySpec(byteArrayOf(0x30, 0x59, 0x30, 0x13, 0x06, 7, 0x2a, 0x86.toByte(), 0x48, 0xce.toByte(), 0x3d, 2, 1,
            6, 8, 0x2a, 0x86.toByte(), 0x48, 0xce.toByte(), 0x3d, 3, 1, 7, 3, 0x42, 0) + point)
    )
}

/** The licence public key, loaded on first use, in the lazy form the Java callers read. */
@JvmField val publicKeys = d_2 { publicKey.value }

@JvmStatic fun parseAccessKey(input: String): AccessKey? {
    // Keeps only ASCII letters, digits, '.', '_' and '-', so spaces and line breaks from pasting
    // are dropped before matching.
    val cleaned = input.filter { (it.isLetterOrDigit() && it < '\u0080') || it == '.' || it == '_' || it == '-' }
    val m = Pattern.compile("VW1\\.([A-Za-z0-9_-]+)\\.([A-Za-z0-9_-]+)").matcher(cleaned).takeIf { it.matches() }
        ?: return null
    val payload = m.group(1)!!; val sig = m.group(2)!!
    return try {
        // The signature covers the base64url payload text as ASCII, not the decoded JSON.
        val raw64 = Base64.getUrlDecoder().decode(sig)
        if (!verify(payload, raw64)) return null
        val json = Base64.getUrlDecoder().decode(payload).toString(Charsets.UTF_8)
        // Only payload version 1 is accepted; id is required and the other fields fall back to
        // defaults.
        if (findLong(json, "v") != 1L) return null
        AccessKey(
            "VW1.$payload.$sig",
            findString(json, "id") ?: return null, findString(json, "n") ?: "",
            findString(json, "e") ?: "", findString(json, "t") ?: "reg", findLong(json, "i") ?: 0,
        )
    } catch (_: Exception) { null }
}

/** The name the Java callers use for [parseAccessKey]. */
@JvmStatic fun parseToken(input: String): AccessKey? = parseAccessKey(input)

fun verify(payload: String, raw64: ByteArray): Boolean {
    if (raw64.size != 64) return false
    // Raw r||s signature to ASN.1 DER SEQUENCE { INTEGER r, INTEGER s }.
    val r = BigInteger(1, raw64.copyOfRange(0, 32)).toByteArray()
    val rPart = byteArrayOf(2, r.size.toByte()) + r
    val s = BigInteger(1, raw64.copyOfRange(32, 64)).toByteArray()
    val seq = rPart + (byteArrayOf(2, s.size.toByte()) + s)
    // DER short-form lengths fit in one byte because r and s are at most 33 bytes each, so the
    // sequence is at most 70 bytes.
    val der = byteArrayOf(0x30, seq.size.toByte()) + seq
    return listOfNotNull(publicKey.value, null).any { key ->
        try {
            Signature.getInstance("SHA256withECDSA").apply { initVerify(key); update(payload.toByteArray(Charsets.US_ASCII)) }.verify(der)
        } catch (_: Exception) { false }
    }
}

// ================= Entitlement =================
/** Last checked token with its verified payload (null when the token is invalid). */
@Volatile
var entCache: Triple<String, PublicKey?, Entitlement?>? = null

@JvmStatic fun checkEntitlement(token: String?, saveId: String, device: String, now: Long): Entitlement? {
    if (token == null) return null
    val cached = entCache
    val pay = if (cached != null && cached.first == token && cached.second == null) cached.third
    else {
        val v = try {
            run parse@{
                val m = Pattern.compile("([A-Za-z0-9_-]+)\\.([A-Za-z0-9_-]+)").matcher(token).takeIf { it.matches() }
                    ?: return@parse null
                val payload = m.group(1)!!; val sig = m.group(2)!!
                val raw64 = Base64.getUrlDecoder().decode(sig)
                // The "ENT." prefix means a signature over a bare key payload, which cannot
                // contain a dot, never verifies as an entitlement.
                if (!verify("ENT.$payload", raw64)) return@parse null
                val json = Base64.getUrlDecoder().decode(payload).toString(Charsets.UTF_8)
                if (findLong(json, "v") != 1L || findString(json, "k") != "ent") return@parse null
                Entitlement(
                    findString(json, "id") ?: return@parse null,
                    findString(json, "d") ?: return@parse null,
                    findBoolean(json, "pro") ?: return@parse null,
                    findLong(json, "iat") ?: return@parse null,
                    findLong(json, "exp") ?: return@parse null,
                )
            }
        } catch (_: Exception) { null }
        // Failed results are cached too, so a bad token is not verified again on every call.
        entCache = Triple(token, null, v); v
    }
    // The id and device checks run on every call, cached or not, so one cache entry serves any
    // save or device.
    if (pay == null || pay.id != saveId || pay.device != device) return null
    // Grace of 86,400 units past exp, e.g. exp 1000 is accepted until now reaches 87,400.
    return pay.takeIf { it.expires + 24 * 3600L > now }
}
}
