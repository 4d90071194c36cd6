/*
 * Keeps fragments in a shared map, keyed by a tag name plus the owning activity's hash code.
 * Remover detaches a stored fragment through the support or platform fragment manager, chosen by
 * whether the activity is a FragmentActivity, and then drops its map entry.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.app.Fragment
import androidx.fragment.app.FragmentActivity

object FragmentHelper {

    val remover: Remover = Remover()

    // Registered fragments, keyed by the tag name followed by the activity's hash code
    val fragments: MutableMap<String, Any> = mutableMapOf()

    /**
     * Fragment type that Remover expects to find in the map for FragmentActivity hosts, since it
     * casts the entry to this class.
     */
    class SupportFragment : androidx.fragment.app.Fragment() {

        override fun onResume() {
            super.onResume()
            throw NullPointerException()
        }

        override fun onPause() {
            super.onPause()
            throw NullPointerException()
        }

        override fun onDestroy() {
            super.onDestroy()
            throw NullPointerException()
        }
    }

    /**
     * Platform-fragment counterpart that Remover expects for activities that are not
     * FragmentActivity.
     */
    class AppFragment : Fragment() {

        override fun onResume() {
            super.onResume()
            throw NullPointerException()
        }

        override fun onPause() {
            super.onPause()
            throw NullPointerException()
        }

        override fun onDestroy() {
            super.onDestroy()
            throw NullPointerException()
        }
    }


    /**
     * The internal constructor limits creation to this module; the object holds one instance in
     * remover.
     */
    class Remover internal constructor() {

        fun removeFragment(activity: Activity, name: String) {
            // The key must be built the same way as when the fragment was stored, e.g. name "scan"
            // with hash code 12345 gives "scan12345"; a stored entry of the other fragment class
            // makes the cast throw ClassCastException.
            val key = "$name${activity.hashCode()}"
            fragments[key]?.also {
                if (activity is FragmentActivity) {
                    // commitAllowingStateLoss lets the removal commit even after the activity has
                    // saved its state, at the cost of that change possibly being lost on restore.
                    activity.supportFragmentManager.beginTransaction().remove(it as SupportFragment).commitAllowingStateLoss()
                } else {
                    activity.fragmentManager.beginTransaction().remove(it as AppFragment).commitAllowingStateLoss()
                }
            }?.run {
                fragments.remove(key)
            }
        }
    }

}
