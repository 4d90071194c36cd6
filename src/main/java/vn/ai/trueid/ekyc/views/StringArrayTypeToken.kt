/*
 * Gson type token that lets JSON arrays be deserialized into Array<String>.
 */
package vn.ai.trueid.ekyc.views

import com.google.gson.reflect.TypeToken

class StringArrayTypeToken :
    TypeToken<Array<String>>()
