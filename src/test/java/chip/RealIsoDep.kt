package chip

import android.nfc.tech.IsoDep
import org.robolectric.annotation.Implements

/**
 * Robolectric answers IsoDep with canned bytes; these give IsoDep back its own code, so it talks
 * to the Tag's tag service (IcaoChip) as on a device.
 */
@Implements(IsoDep::class)
class RealIsoDep

@Implements(className = "android.nfc.tech.BasicTagTechnology")
class RealTagTechnology
