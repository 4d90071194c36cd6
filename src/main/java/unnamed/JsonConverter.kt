/*
 * Converts org.json trees into plain Kotlin collections. toMap and toList call each other
 * recursively, so every nested JSONObject becomes a Map and every nested JSONArray a List. Other
 * values, including JSONObject.NULL, are kept as they are.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class JsonConverter {
    companion object {
        fun toMap(obj: JSONObject): Map<String, Any> {
            // A HashMap is used, so the JSON key order is not preserved.
            val map: MutableMap<String, Any> = HashMap()
            val keysItr = obj.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                var value = obj[key]
                if (value is JSONArray) value = toList(value)
                else if (value is JSONObject) value = toMap(value)
                map[key] = value
            }
            return map
        }

        fun toList(array: JSONArray): List<Any> {
            val list: MutableList<Any> = ArrayList()
            for (i in 0 until array.length()) {
                var value = array[i]
                if (value is JSONArray) value = toList(value)
                else if (value is JSONObject) value = toMap(value)
                list.add(value)
            }
            return list
        }
    }
}
