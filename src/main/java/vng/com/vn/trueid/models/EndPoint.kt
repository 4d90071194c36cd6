/*
 * Pairs a mutable url with a mutable body map, both empty by default.
 */
package vng.com.vn.trueid.models

class EndPoint(
    _url: String = "",
    _body: Map<String, Any> = emptyMap()
) {
    var url: String = _url
    var body: Map<String, Any> = _body
}
