/*
 * Converts org.json trees into plain Kotlin collections by recursion. Arrays become ArrayList and
 * objects become HashMap at every depth, and other values, JSONObject.NULL included, are kept as
 * they are. For example, {"a":[1,{"b":2}]} becomes a map with a → [1, {b=2}]. The HashMap does not
 * keep key order.
 */
package vng.com.vn.trueid

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    val converter: JsonConverter = JsonConverter

    object JsonConverter {
        fun toList(array: JSONArray): List<Any> {
            return ArrayList<Any>().apply {
                val count = array.length()
                for (i in 0 until count) {
                    var element = array[i]
                    if (element is JSONArray) {
                        element = toList(element)
                    }
                    if (element is JSONObject) {
                        element = toMap(element)
                    }
                    add(element)
                }
            }
        }

        fun toMap(json: JSONObject): Map<String, Any> {
            return HashMap<String, Any>().apply {
                val i = json.keys()

                while (i.hasNext()) {
                    val key = i.next()
                    var value = json.get(key)
                    if (value is JSONArray) {
                        value = toList(value)
                    } else {
                        if (value is JSONObject) {
                            value = toMap(value)
                        }
                    }
                    put(key, value)
                }
            }
        }
    }
}
