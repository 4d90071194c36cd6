/*
 * Holds the ten eKYC endpoint strings (token, request, ID, selfie, OCR, completion and NFC/QR) as
 * mutable properties. Each secondary constructor builds all ten strings from a base and delegates
 * to the primary constructor, which stores them unchanged.
 */
package vng.com.vn.trueid.models

/**
 * Defaults here are bare paths with no host, so callers using only the primary constructor must
 * supply full URLs themselves.
 */
class ConfigEndPoint(var accesstoken: String = "/v1/oauth/accessToken",
                          var createrequest: String = "/ekyc/v1.2/request/create",
                          var front: String = "/ekyc/v1.2/id/verify/front",
                          var back: String = "/ekyc/v1.2/id/verify/back",
                          var selfie: String = "/ekyc/v1.2/selfie/verify",
                          var ocr: String = "/ekyc/v1.2/id/ocr",
                          var complete: String = "/ekyc/v1.2/complete",
                          var nfcqrverify: String = "/ekyc/v1.2/nfcqr/verify",
                          var nfcrar: String = "/ekyc/v2.0/nfcqr/verify",
                          var nfcbshield: String = "/ekyc/v1.2/nfcqr/upload"){
    /**
     * Reuses the API base as the auth base, e.g. "base/ekyc/v1.2" yields token path
     * "base/ekyc/v1.2/accessToken".
     */
    constructor(domain: String) : this(domain, domain)

    /**
     * The v2.0 NFC path comes from replacing every "v1.2" in the joined string, e.g.
     * "base/ekyc/v1.2" gives "base/ekyc/v2.0/nfcqr/verify"; a base without "v1.2" leaves it
     * identical to nfcqrverify.
     */
    constructor(domain: String, authDomain: String) :
            this( "$authDomain/accessToken",
                  "$domain/request/create",
                  "$domain/id/verify/front",
                  "$domain/id/verify/back",
                  "$domain/selfie/verify",
                  "$domain/id/ocr",
                  "$domain/complete",
                  "$domain/nfcqr/verify",
                  "$domain/nfcqr/verify".replace("v1.2","v2.0"),
                  "$domain/nfcqr/upload")


    /**
     * Joins by plain concatenation with no slash added, so "base" plus "/ekyc/v1.2/complete" gives
     * "base/ekyc/v1.2/complete"; an empty domain keeps the paths relative.
     */
    constructor(domain: String = "",
                                          accesstoken: String = "/v1/oauth/accessToken",
                                          createrequest: String = "/ekyc/v1.2/request/create",
                                          front: String = "/ekyc/v1.2/id/verify/front",
                                          back: String = "/ekyc/v1.2/id/verify/back",
                                          selfie: String = "/ekyc/v1.2/selfie/verify",
                                          ocr: String = "/ekyc/v1.2/id/ocr",
                                          complete: String = "/ekyc/v1.2/complete",
                                          nfcqrverify: String = "/ekyc/v1.2/nfcqr/verify",
                                          nfcrar: String = "/ekyc/v2.0/nfcqr/verify",
                                          nfcbshield: String = "/ekyc/v1.2/nfcqr/upload") :

            this( domain + accesstoken,
                  domain + createrequest,
                  domain + front,
                  domain + back,
                  domain + selfie,
                  domain + ocr,
                  domain + complete,
                  domain + nfcqrverify,
                  domain + nfcrar,
                  domain + nfcbshield)
}
