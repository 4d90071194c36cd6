/*
 * Walks each nested type class of the listed R classes by reflection and compares every static int
 * field with the id that the app's Resources resolves for the same name and type, skipping names
 * the resources don't know. Styleable fields hold an index rather than an id, so for them the int
 * array they belong to is looked up and its entry at that index must equal the attr's id. The
 * counter makes the test fail when nothing was compared at all, for instance when no name
 * resolves.
 */
package vn.ai.trueid

import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every id of a hand-written R whose resource is defined (by res/ or by a library) names that same resource in the table aapt built. */
@RunWith(RobolectricTestRunner::class)
class HandWrittenRTest {
    private val handWritten = listOf("androidx.coordinatorlayout.R", "vn.ai.trueid.sdk.R", "vn.ai.trueid.ekyc.R", "vng.com.vn.trueid.R")

    @Test
    fun everyDefinedHandWrittenIdMatchesTheResourceTable() {
        val app = RuntimeEnvironment.getApplication()
        val res = app.resources
        // Names prefixed android_ are looked up among the framework's resources; others are tried
        // as written and then with underscores turned to dots, as in style names. getIdentifier
        // gives 0 for an unknown name, and so does idOf.
        fun idOf(name: String, type: String) = if (name.startsWith("android_")) res.getIdentifier(name.removePrefix("android_"), type, "android")
            else listOf(name, name.replace('_', '.')).map { res.getIdentifier(it, type, app.packageName) }.firstOrNull { it != 0 } ?: 0
        var checked = 0
        for (rName in handWritten) for (typeClass in Class.forName(rName).declaredClasses) {
            val type = typeClass.simpleName
            val fields = typeClass.declaredFields.filter { Modifier.isStatic(it.modifiers) }
            val arrays = fields.filter { it.type == IntArray::class.java }.associate { it.name to it.get(null) as IntArray }
            for (f in fields.filter { it.type == Int::class.javaPrimitiveType }) {
                if (type == "styleable") {
                    // Array_attr = index: the array holds that attr's id at that index
                    val array = arrays.keys.filter { f.name.startsWith(it + "_") }.maxByOrNull { it.length } ?: continue
                    val attrId = idOf(f.name.removePrefix(array + "_"), "attr")
                    if (attrId != 0) { assertEquals("$rName.styleable.${f.name}", attrId, arrays.getValue(array)[f.getInt(null)]); checked++ }
                } else {
                    val byName = idOf(f.name, type)
                    if (byName != 0) { assertEquals("$rName.$type.${f.name}", f.getInt(null), byName); checked++ }
                }
            }
        }
        assertTrue(checked > 0)
    }
}
