/*
 * Wraps six API paths in EndPoint objects, taken either from default paths or built from a domain
 * prefix and an auth prefix. Each property is first set by its initializer and then overwritten in
 * the init block from the matching constructor argument, so the arguments decide the final values.
 */
package vn.ai.trueid.ekyc.models

class ConfigEndPoint(
    _accesstoken: String = "/v1/oauth/accessToken",
    _createrequest: String = "/ekyc/v1.2/request/create",
    _importnfc: String = "/face/v1.0/import",
    _nfcqrverify: String = "/ekyc/v1.2/nfcqr/verify",
    _nfcrar: String = "/ekyc/v1.2/nfcqr/upload",
    _nfcbshield: String = "/ekyc/v1.2/nfcqr/upload",
) {
    var accesstoken: EndPoint = EndPoint("/v1/oauth/accessToken")
    var createrequest: EndPoint = EndPoint("/ekyc/v1.2/request/create")
    var importnfc: EndPoint = EndPoint("/face/v1.0/import")
    var nfcqrverify: EndPoint = EndPoint("/ekyc/v1.2/nfcqr/verify")
    var nfcrar: EndPoint = EndPoint("/ekyc/v1.2/nfcqr/upload")
    var nfcbshield: EndPoint = EndPoint("/ekyc/v1.2/nfcqr/upload")

    /**
     * For example, authDomainPath "/v1/oauth" yields "/v1/oauth/accessToken"; the import path
     * ignores both prefixes.
     */
    constructor(domainPath: String, authDomainPath: String) :
            this(
                authDomainPath + "/accessToken",
                domainPath + "/request/create",
                "/face/v1.0/import",
                domainPath + "/nfcqr/verify",
                domainPath + "/nfcqr/upload",
                domainPath + "/nfcqr/upload"
            )

    /**
     * Runs after the property initializers above, because Kotlin runs them in declaration order.
     */
    init {
        this.createrequest = EndPoint(_createrequest)
        this.accesstoken = EndPoint(_accesstoken)
        this.importnfc = EndPoint(_importnfc)
        this.nfcqrverify = EndPoint(_nfcqrverify)
        this.nfcrar = EndPoint(_nfcrar)
        this.nfcbshield = EndPoint(_nfcbshield)
    }
}
