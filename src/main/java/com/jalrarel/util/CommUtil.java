/*
 * Shows a dialog whose positive button opens the system accessibility settings and whose negative
 * button only closes it; the listener keeps the given context so it can start settings later.
 */
package com.jalrarel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.ruanan.btnotification.R;

public class CommUtil {

    /** Tells that forwarding notifications needs the app's accessibility service, and offers its settings. */
    public static void showAccessibilityPrompt(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.accessibility_prompt)
                .setPositiveButton(R.string.open_accessibility, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No new-task flag is added, so the context has to be an activity, which
                        // the dialog already needs in order to show.
                        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
