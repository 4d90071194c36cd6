/*
 * Captures the String[] type as a Gson TypeToken for deserializing JSON string arrays.
 */
package vng.com.vn.trueid;

import com.google.gson.reflect.TypeToken;

public final class StringArrayTypeToken extends TypeToken<String[]> {}
