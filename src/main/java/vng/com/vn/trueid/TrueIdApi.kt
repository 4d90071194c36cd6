/*
 * Talks to the identity-verification backend: every call first resolves an access token and then
 * posts JSON with bearer auth, the configured headers and the shared system params. requestOcr and
 * requestSelfie hand an endpoint, payload and callback to sendRequest, which wraps them in an
 * AuthenticatedRequest and passes that, through RequestIdProvider, to fetchAccessToken. The token
 * comes from TrueID.accessToken, then the cached or stored AccessToken, and otherwise from a
 * client_credentials request whose TokenSaveCallback caches and persists the result. OcrCallback
 * turns the response into a Person, and SelfieCallback writes its results into TrueIdSessionState.
 * systemParams must be assigned before the first token reaches AuthenticatedRequest and before
 * addRequestId or requestId is used.
 */
package vng.com.vn.trueid

import android.content.SharedPreferences
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.ResultValue
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient
import vng.com.vn.trueid.utils.Helpers

internal class TrueIdApi {
    companion object actions {
        /**
         * Built once, when the companion is first used, from the domain in TrueID.configInfo; it
         * is a var, so it can be replaced before requests are sent.
         */
        var networkClient: ApiClient =
            ApiClient(
                TrueID.configInfo.domain,
                JsonConverterFactory()
            )
        /**
         * Merged into every authenticated payload after the caller's params, so a key present in
         * both ends up with the systemParams value.
         */
        lateinit var systemParams: Map<String, String>

        /**
         * Maps an OCR response to a Person for the listener, and maps a failing result code or any
         * parsing failure to a TrueError.
         */
        private class OcrCallback(private val listener: PersonListener) :
            ApiClient.ResponseListener {
            override fun onSuccess(response: JSONObject) {
                try {
                    // A missing or non-numeric "result" throws here, so it is reported through the
                    // catch below as -4.
                    val result = response.getInt("result")
                    if (result == 1 && response.has("data_fields") && !response.isNull(
                            "data_fields"
                        )
                    ) {
                        val dataFields =
                            response.getJSONObject("data_fields")
                        val id = getValue(dataFields, "id_number")
                        val gender = getValue(dataFields, "gender")
                        val dob = getValue(dataFields, "dob")
                        val dateOB = normalizeDate(dob)
                        val name = getValue(dataFields, "name")
                        val address = getValue(dataFields, "id_address")
                        val issuedDate = getValue(dataFields, "given_date")
                        val issued_date = normalizeDate(issuedDate)
                        val issuedPlace = getValue(dataFields, "given_place")
                        val place_origin = getValue(dataFields, "id_origin")
                        val due_dateFront = getValue(dataFields, "due_date")
                        var due_date =
                            normalizeDate(due_dateFront)
                        // Without a due date, assume it is 15 years after the issue date (dd/MM/yyyy)
                        if (due_date.isEmpty() && issued_date.isNotEmpty() && issued_date.length == 10) {
                            // Example: issued_date "01/02/2010" gives substring "2010", yearExp
                            // 2025 and due_date "01/02/2025" before it is normalized again; a
                            // non-numeric year throws and is reported as -4.
                            val substring = issued_date.substring(6)
                            val yearOB = substring.toInt()
                            val yearExp = yearOB + 15
                            due_date = issued_date + ""
                            due_date = due_date.replace(yearOB.toString(), yearExp.toString())
                            due_date = normalizeDate(due_date)
                        }
                        // Each of these six sub-objects is optional, and an absent or null key
                        // yields ResultValue("", "").
                        val idOriginWard: ResultValue = parseResultValue(
                            dataFields,
                            "id_origin_ward"
                        )
                        val idOriginDistrict: ResultValue = parseResultValue(
                            dataFields,
                            "id_origin_district"
                        )
                        val idOriginProvince: ResultValue = parseResultValue(
                            dataFields,
                            "id_origin_province"
                        )
                        val idAddressProvince: ResultValue = parseResultValue(
                            dataFields,
                            "id_address_province"
                        )
                        val idAddressDistrict: ResultValue = parseResultValue(
                            dataFields,
                            "id_address_district"
                        )
                        val idAddressWard: ResultValue = parseResultValue(
                            dataFields,
                            "id_address_ward"
                        )
                        // step and sessionId are read from session state when the response
                        // arrives, not when the request was sent.
                        val step: Int = TrueIdSessionState.step
                        val person = Person(
                            id,
                            step,
                            gender,
                            dateOB,
                            name,
                            address,
                            issued_date,
                            issuedPlace,
                            place_origin,
                            due_date,
                            idOriginWard,
                            idOriginDistrict,
                            idOriginProvince,
                            idAddressProvince,
                            idAddressDistrict,
                            idAddressWard,
                            TrueIdSessionState.sessionId ?: ""
                        )
                        listener.onPerson(person)
                    } else {
                        // This branch covers any result other than 1, and also result 1 without
                        // usable data_fields.
                        listener.onError(TrueError(result))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Every exception in this method, whether from JSON access, date handling or
                    // the year arithmetic, ends up as the same -4 error.
                    listener.onError(
                        TrueError(
                            -4,
                            "Scan FrontOCR failed!"
                        )
                    )
                }
            }

            // Transport-level errors from ApiClient, and token errors relayed by
            // AuthenticatedRequest, reach the caller unchanged.
            override fun onError(error: TrueError) {
                listener.onError(error)
            }
        }

        /**
         * On result 1 it stores the whole response, the decoded selfie and the selfie_token in
         * TrueIdSessionState, then hands the token to the listener.
         */
        private class SelfieCallback(
            private val selfieData: String,
            private val listener: TokenListener
        ) : ApiClient.ResponseListener {
            override fun onSuccess(response: JSONObject) {
                try {
                    val result = response.getInt("result")
                    if (result == 1) {
                        // If selfie_token is missing, the exception path reports -2 with the
                        // exception text and records it as lastError; extraData is stored only
                        // with the token.
                        TrueIdSessionState.lastError = TrueError(1)
                        val extraData: Map<String, Any> =
                            if (response != JSONObject.NULL) JsonUtils.converter.toMap(response) else HashMap()
                        val requestId = response.getString("selfie_token")
                        val selfieBitmap = selfieData.decodeBase64Bitmap()
                        TrueIdSessionState.extraData = extraData
                        TrueIdSessionState.selfieBitmap = selfieBitmap
                        TrueIdSessionState.requestId = requestId
                        TrueIdSessionState.lastError = TrueError.success
                        listener.onToken(requestId)
                    } else {
                        listener.onError(TrueError(result))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Goes through this class's own onError, so lastError also records the
                    // exception before the listener hears of it.
                    onError(
                        TrueError(
                            -2,
                            ex.toString()
                        )
                    )
                }
            }

            override fun onError(error: TrueError) {
                TrueIdSessionState.lastError = error
                listener.onError(error)
            }
        }

        /**
         * The OCR payload starts empty, so the posted body holds only the entries of systemParams.
         */
        fun requestOcr(listener: PersonListener) {
            val endpoint: String = TrueID.configInfo.configEndPoint.ocr
            val cb =
                OcrCallback(listener)
            val payload = HashMap<String, Any>()
            sendRequest(endpoint, payload, cb)
        }

        fun requestSelfie(selfieData: String, listener: TokenListener) {
            val ep: String = TrueID.configInfo.configEndPoint.selfie
            val cb: ApiClient.ResponseListener =
                SelfieCallback(selfieData, listener)
            // A null referenceId is sent as an empty zsessionId rather than leaving the key out.
            val payload: Map<String, Any> = mapOf(
                "selfie" to selfieData,
                "zsessionId" to (TrueIdSessionState.referenceId ?: "")
            )
            sendRequest(ep, payload, cb)
        }

        /**
         * Waits for a token and then performs the real POST; if the token cannot be obtained, the
         * error goes to the response listener and nothing is posted.
         */
        private class AuthenticatedRequest(
            private val params: Map<String, Any>, private val endpoint: String,
            private val listener: ApiClient.ResponseListener
        ) :
            TokenListener {
            override fun onToken(token: String) {
                var headers: Map<String, String> = mapOf(
                    "Content-Type" to "application/json",
                    "Authorization" to "Bearer $token",
                    "User-Agent" to Helpers.getUserAgent(),
                    "ClientID" to TrueID.configInfo.appId
                )
                // Configured headers are added after the defaults, and Map plus keeps the
                // right-hand value, so a config header with the same name replaces a default such
                // as Content-Type.
                if (TrueID.configHeader.length() > 0) {
                    val it = TrueID.configHeader.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        val value: String = TrueID.configHeader.getString(key)
                        headers = headers + mapOf(key to value)
                    }
                }
                // Copies params so that merging systemParams never changes the caller's map.
                val payload = HashMap<String, Any>(params)
                payload.putAll(systemParams)
                networkClient.postJson(endpoint, headers, payload, listener)
            }

            override fun onError(error: TrueError) {
                listener.onError(error)
            }
        }

        /**
         * Takes a client_credentials response, caches the token in memory and in
         * SharedPreferences, then passes the access token on.
         */
        private class TokenSaveCallback(private val listener: TokenListener) :
            ApiClient.ResponseListener {
            override fun onSuccess(response: JSONObject) {
                try {
                    val tokenObj: AccessToken =
                        AccessToken(response)
                    AccessToken.cached = tokenObj
                    // expires_at is written in milliseconds, and parse reads it back as
                    // milliseconds because such values exceed 10,000,000.
                    val json =
                        "{\"access_token\": \"" + tokenObj.accessToken + "\"," + "\"refresh_token\":\"" + tokenObj.refreshToken + "\"," + "\"expires_at\":\"" + tokenObj.expiresAt + "\"" + "}"
                    val editor: SharedPreferences.Editor = Helpers.getPrefs().edit()
                    editor.putString("ACCESS_TOKEN", json)
                    editor.apply()
                    editor.commit()
                    listener.onToken(tokenObj.accessToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // AccessToken catches its own parsing failures, so this catch mainly covers
                    // the preferences and serialization steps.
                    listener.onError(TrueError(-1, e.message ?: e.toString()))
                }
            }

            override fun onError(error: TrueError) {
                listener.onError(error)
            }
        }

        /**
         * Every authenticated call goes through here, so each request resolves a token before it
         * is posted.
         */
        fun sendRequest(
            endpoint: String, params: Map<String, Any>,
            listener: ApiClient.ResponseListener
        ) {
            val requester =
                AuthenticatedRequest(
                    params,
                    endpoint,
                    listener
                )
            fetchAccessToken(RequestIdProvider(requester))
        }

        /**
         * Priority: an access token set on TrueID, then the cached or stored token, and only when
         * both are empty, or the stored token's expiresAt has passed, a client_credentials request.
         */
        fun fetchAccessToken(listener: TokenListener) {
            // Loads the stored token once per process and keeps it in AccessToken.cached; with
            // nothing stored, the "{}" default yields an empty token.
            var token: AccessToken? = AccessToken.cached
            if (token == null) {
                val json: String =
                    Helpers.getPrefs()
                        .getString("ACCESS_TOKEN", "{}") as String
                token = AccessToken(json)
                AccessToken.cached = token
            }
            // A token set directly on TrueID wins, even over an unexpired cached one.
            if (TrueID.accessTokenInitialized() && TrueID.accessToken.length > 0) {
                listener.onToken(TrueID.accessToken)
            } else if (token.accessToken.length == 0 || (token.expiresAt > 0 && token.expiresAt <= Date().time)) {
                var headers: Map<String, String> = mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "User-Agent" to Helpers.getUserAgent()
                )
                if (TrueID.configHeader.length() > 0) {
                    val it: Iterator<String> = TrueID.configHeader.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        // optString yields "" for absent keys, while AuthenticatedRequest uses
                        // getString for the same headers.
                        val value: String = TrueID.configHeader.optString(key)
                        headers = headers + mapOf(key to value)
                    }
                }
                val payload = HashMap<String, Any>()
                payload["client_id"] =
                    TrueID.configInfo.appId
                payload["client_secret"] =
                    TrueID.configInfo.appSecret
                payload["grant_type"] =
                    "client_credentials"
                val ep: String = TrueID.configInfo.configEndPoint.accesstoken
                val cb: ApiClient.ResponseListener =
                    TokenSaveCallback(listener)
                networkClient.postJson(ep, headers, payload, cb)
            } else {
                listener.onToken(token.accessToken)
            }
        }

        /**
         * Each OCR field is an object carrying a "value"; a missing or null field gives "", and a
         * field that is not an object throws into the callback's catch.
         */
        private fun getValue(obj: JSONObject, field: String): String {
            return if (obj.has(field) && !obj.isNull(field)) obj.getJSONObject(field)
                .optString("value", "") else ""
        }

        /**
         * Both code and value default to "" when the object lacks them.
         */
        private fun parseResultValue(obj: JSONObject, key: String): ResultValue {
            if (obj.has(key) && !obj.isNull(key)) {
                val resObj = obj.getJSONObject(key)
                val code = resObj.optString("code", "")
                val v = resObj.optString("value", "")
                return ResultValue(code, v)
            }
            return ResultValue("", "")
        }

        /**
         * Rebuilds the map with request_id replaced or added; this throws if systemParams was
         * never assigned.
         */
        fun addRequestId(rq: String) {
            systemParams = systemParams + mapOf("request_id" to rq)
        }

        /**
         * Reads back the request_id set by addRequestId, or "" when none was set.
         */
        val requestId: String
            get() = systemParams["request_id"] ?: ""
    }

    /**
     * Receives either a usable token or the error that kept a token, or a token-gated response,
     * from arriving.
     */
    interface TokenListener {
        fun onToken(token: String)
        fun onError(error: TrueError)
    }

    /**
     * Receives exactly one of a parsed Person or an error per OCR request.
     */
    interface PersonListener {
        fun onPerson(person: Person)
        fun onError(error: TrueError)
    }

    interface JsonListener {
        @Throws(JSONException::class)
        fun onJson(obj: JSONObject)
        fun onError(error: TrueError)
    }

    /**
     * The defaults, an empty token and expiresAt 0, stand for "no token", which makes
     * fetchAccessToken request a new one.
     */
    class AccessToken {
        var expiresAt: Long = 0
        var accessToken: String = ""
        var refreshToken: String = ""

        /**
         * Malformed JSON is only logged, leaving the default empty token.
         */
        constructor(jsonString: String) {
            try {
                parse(JSONObject(jsonString))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        constructor(jsonObject: JSONObject) {
            parse(jsonObject)
        }

        fun parse(obj: JSONObject) {
            try {
                // The "{}" default from preferences stops here, so the token stays empty.
                if (obj.length() == 0) {
                    return
                }
                // A missing key throws, but only into the catch below; fields assigned before the
                // failing one keep their values and expiresAt stays 0.
                accessToken = obj.getString("access_token")
                refreshToken = obj.getString("refresh_token")
                // Values up to 10,000,000 are taken as seconds, larger ones as milliseconds
                if (obj.has("expires_in")) {
                    val expiresIn = obj.getLong("expires_in")
                    // Example: expires_in 3600 is taken as seconds, giving now + 3,600,000 ms;
                    // 20,000,000 is taken as milliseconds and added unchanged.
                    expiresAt = Date().time + (if (expiresIn <= 10000000L) expiresIn * 1000 else expiresIn)
                } else if (obj.has("expires_at")) {
                    val at = obj.getLong("expires_at")
                    // Unlike expires_in, expires_at is an absolute time, so only the unit is
                    // converted.
                    expiresAt = if (at <= 10000000L) at * 1000 else at
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        companion object {
            /**
             * Shared in-memory token, filled by fetchAccessToken, TokenSaveCallback and getOrLoad.
             */
            var cached: AccessToken? = null

            /**
             * Uses the same lazy load as fetchAccessToken: it returns the cached token, or reads
             * ACCESS_TOKEN once and caches the result, even when that result is empty.
             */
            fun getOrLoad(): AccessToken {
                val current = cached
                if (current != null) {
                    return current
                }
                val json = Helpers.getPrefs().getString("ACCESS_TOKEN", "{}") as String
                val token = AccessToken(json)
                cached = token
                return token
            }
        }
    }
}
