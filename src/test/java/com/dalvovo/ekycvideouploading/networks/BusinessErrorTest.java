/*
 * Checks BusinessError's two static lookups: convertFromValue maps a server code string to its
 * constant and falls back to UNKNOWN for unknown strings and for null, while isOCRError holds for
 * IMAGE_UNREADABLE's value but not for another error's value or null.
 */
package com.dalvovo.ekycvideouploading.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BusinessErrorTest {

    @Test
    public void serverCodesMapToTheirErrorAndUnknownOnesNeverToNull() {
        // The lowercase string matches CUSTOMER_IN_USE.
        assertEquals(BusinessError.CUSTOMER_IN_USE, BusinessError.convertFromValue("customer_in_use"));
        assertEquals(BusinessError.UNKNOWN, BusinessError.convertFromValue("SOMETHING_NEW"));
        assertEquals(BusinessError.UNKNOWN, BusinessError.convertFromValue(null));
    }

    @Test
    public void onlyUnreadablePicturesAreOcrErrors() {
        assertTrue(BusinessError.isOCRError(BusinessError.IMAGE_UNREADABLE.getValue()));
        assertFalse(BusinessError.isOCRError(BusinessError.FACE_MATCHING_FAIL.getValue()));
        // Null gives false rather than an exception.
        assertFalse(BusinessError.isOCRError(null));
    }
}
