/*
 * Checks for a newer app version. checkAppUpdate reads the update JSON on a background thread and
 * posts the parsed result, or null on any failure, to the main thread. There showResult offers the
 * download link when the published versionCode is higher. A manual check (isClient false) shows a
 * wait dialog until showResult dismisses it and reports failure or being up to date with a toast,
 * while the silent check speaks only of an update.
 */
package com.jalrarel.updateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalrarel.data.PreferenceData;
import com.jalrarel.util.AppUtils;
import com.jalrarel.util.ToastUtils;
import com.ruanan.btnotification.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Compares the app's version code with the newest one that the update server publishes, as JSON
 * {"versionCode":…, "versionName":"…", "url":"…"}, at PreferenceData.getUpdateUrl().
 */
public class UpdateUtils {
    private static final String TAG = "UpdateUtils";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Shared between checkAppUpdate and showResult, and set only by a manual check.
     */
    public static ProgressDialog waitDialog;

    /**
     * @param isClient true for the silent check at start, which speaks only of a newer version
     */
    public static void checkAppUpdate(final boolean isClient, final Context context) {
        if (!isClient) {
            waitDialog = ProgressDialog.show(context, null, context.getString(R.string.update_checking));
        }
        final String updateUrl = PreferenceData.getUpdateUrl();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Network access is not allowed on the main thread, so the request runs on its own thread
        // and the result is shown back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject latest = null;
                try {
                    latest = new JSONObject(read(updateUrl));
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + updateUrl, e);
                }
                final JSONObject result = latest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(isClient, context, result);
                    }
                });
            }
        }, TAG).start();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \\A delimiter matches only at the start of input, so next returns the whole body
            // as one token. An empty body throws, which the caller counts as a failure.
            return in.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * context must be an Activity, since it is cast to one below.
     */
    private static void showResult(boolean isClient, final Context context, JSONObject latest) {
        if (!isClient && waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // the screen that asked may be gone by now
        if (((Activity) context).isFinishing()) {
            return;
        }
        // optInt gives 0 for a missing versionCode, so such a reply never beats a positive
        // installed code. A published 12 against an installed 11 opens the dialog.
        if (latest != null && latest.optInt("versionCode") > AppUtils.getVersionCode(context)) {
            final String downloadUrl = latest.optString("url");
            new AlertDialog.Builder(context)
                    .setTitle(R.string.update_new_version)
                    .setMessage(latest.optString("versionName"))
                    .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (!isClient) {
            ToastUtils.showShortToast(context, context.getString(latest == null ? R.string.update_failed : R.string.update_latest));
        }
    }
}
