/*
 * Holds the domain, auth domain, app credentials and zoom settings, plus a ConfigEndPoint built
 * from them. The four secondary constructors all delegate to the primary one. They differ in
 * whether paths are appended to the domains, whether authDomain simply reuses domain, and whether
 * zoomClient copies appId or stays empty.
 */
package vng.com.vn.trueid.models

/**
 * When this constructor is called directly, the endpoint defaults to the bare domain and
 * authDomain with no path. Because configEndPoint is a var, it can be replaced after construction,
 * and it takes part in equals and copy.
 */
data class ConfigInfo(
    val domain: String = "",
    val authDomain: String = "",
    val appId: String = "",
    val appSecret: String = "",
    val zoomLicenseKey: String = "",
    val zoomPublicKey: String = "",
    val zoomServerBaseURL: String = "",
    val zoomKeyURL: String = "",
    val zoomClient: String = "",
    var configEndPoint: ConfigEndPoint = ConfigEndPoint(domain, authDomain)
) {
    constructor(
        domain: String,
        domainPath: String,
        authDomain: String,
        authDomainPath: String,
        appId: String,
        appSecret: String
    ) : this(
        domain,
        authDomain,
        appId,
        appSecret,
        "",
        "",
        "",
        "",
        "",
        ConfigEndPoint(domain + domainPath, authDomain + authDomainPath)
    )

    /**
     * Same path joining as above, but the zoom fields are filled in and zoomClient is set to
     * appId.
     */
    constructor(
        domain: String,
        domainPath: String,
        authDomain: String,
        authDomainPath: String,
        appId: String,
        appSecret: String,
        zoomLicenseKey: String,
        zoomPublicKey: String,
        zoomServerBaseURL: String,
        zoomKeyURL: String
    ) : this(
        domain,
        authDomain,
        appId,
        appSecret,
        zoomLicenseKey,
        zoomPublicKey,
        zoomServerBaseURL,
        zoomKeyURL,
        appId,
        ConfigEndPoint(domain + domainPath, authDomain + authDomainPath)
    )

    /**
     * authDomain is set to domain, and the caller's endpoint is stored unchanged, with no path
     * joining.
     */
    constructor(
        domain: String,
        appId: String,
        appSecret: String,
        zoomLicenseKey: String,
        zoomPublicKey: String,
        zoomServerBaseURL: String,
        zoomKeyURL: String,
        configEndPoint: ConfigEndPoint
    ) : this(
        domain,
        domain,
        appId,
        appSecret,
        zoomLicenseKey,
        zoomPublicKey,
        zoomServerBaseURL,
        zoomKeyURL,
        appId,
        configEndPoint
    )

    /**
     * authDomain reuses domain, and the zoom fields and zoomClient stay empty.
     */
    constructor(domain: String,
                appId: String,
                appSecret: String,
                configEndPoint: ConfigEndPoint,
    ) : this(
            domain,
            domain,
            appId,
            appSecret,
            "",
            "",
            "",
            "",
            "",
        configEndPoint
        )
}
