/*
 * One shared static slot for a Dialog, null until assigned.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.Nullable;

public final class DialogHolder {

    @Nullable
    public static Dialog dialog;
}
