/*
 * Holds a request URL and a body map, both reassignable after construction.
 */
package vn.ai.trueid.ekyc.models

class EndPoint(

    _url: String = "",

    _body: Map<String, Any> = emptyMap()

){
    var url: String = _url

    var body: Map<String, Any>? = _body

    override fun toString(): String {
        return "url :$url map $body"
    }
}
