/*
 * Counts the app's launches in the default shared preferences and, once the count reaches three,
 * shows a rate prompt with three buttons. Rate and Never both set a flag that stops all later
 * counting and prompting. Later sets the count back to 0, so the prompt returns three launches on.
 * Each call must get a context that can show a dialog and start an activity.
 */
package com.telribex.nft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Counts the app's launches and, from the third on, asks whether to rate the app until the user
 * rates it or says never; later starts the count again.
 */
public class LaunchHelper {
    /**
     * The count starts at 0 and is incremented before this check, so the first launch stores 1 and
     * returns, the second stores 2 and returns, and the third stores 3 and shows the prompt.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Once Rate or Never has set this flag, the method returns here on every launch, so the
        // count stops growing and the prompt never shows again.
        if (prefs.getBoolean("com.telribex.nft_rate_never", false)) {
            return;
        }
        int launches = prefs.getInt("com.telribex.nft_launch_count", 0) + 1;
        // The count is committed before the check, so it grows on every launch. If the prompt is
        // dismissed without pressing a button, the count stays at 3 or more and the next launch
        // shows the prompt again.
        prefs.edit().putInt("com.telribex.nft_launch_count", launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.rate_app_title));
        builder.setMessage(context.getString(R.string.rate_app_message));
        builder.setPositiveButton(context.getString(R.string.rate_app_rate),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is committed before the store page is opened, so the prompt stays off
                // even if that page never opens.
                prefs.edit().putBoolean("com.telribex.nft_rate_never", true).commit();
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.telribex.nft")));
            }
        });
        builder.setNeutralButton(context.getString(R.string.rate_app_later),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a reset to 0, the next two launches store 1 and 2 and return, and the
                // third shows the prompt again.
                prefs.edit().putInt("com.telribex.nft_launch_count", 0).commit();
            }
        });
        builder.setNegativeButton(context.getString(R.string.rate_app_never),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("com.telribex.nft_rate_never", true).commit();
            }
        });
        builder.show();
    }
}
