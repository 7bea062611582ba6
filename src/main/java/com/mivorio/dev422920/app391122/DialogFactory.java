/*
 * Builds the About alert from the app name and a version line, and rewrites that line on each
 * prepare so the version is read again from the package manager.
 */
package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The About dialog (dialog 0 of every screen): the app's name and version.
 */
final class DialogFactory {

    static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(aboutText(activity))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Refreshes the version line before each showing.
     */
    static void prepare(Dialog dialog) {
        ((AlertDialog) dialog).setMessage(aboutText(dialog.getContext()));
    }

    private static String aboutText(Context context) {
        String version;
        // The app looks up its own package, so the lookup is expected to succeed; if it throws,
        // "?" is used as the version so the dialog still shows.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return context.getString(R.string.about_version, version);
    }
}
