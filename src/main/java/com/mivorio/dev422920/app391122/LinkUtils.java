package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links out of a page: to another app, or to the app's own page screens.
 */
final class LinkUtils {
    static final String NAVIGATION_PAGE = "com.mivorio.dev422920.app391122.NAVIGATION_PAGE";
    /**
     * A page of a screen: the screen's class name, then the path inside its asset folder.
     */
    private static final Pattern APP_LINK = Pattern.compile("file:///android_asset/(Custompage\\d+)(/.*)?");

    /**
     * Hands the URL to another app; ActivityNotFoundException reaches the caller.
     */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * True for a page of one of the app's screens.
     */
    static boolean isHandledLink(String url) {
        Matcher matcher = APP_LINK.matcher(url);
        return matcher.matches() && screenClass(matcher.group(1)) != null;
    }

    /**
     * Opens another screen's page in that screen and answers true; a page of the current screen
     * answers false, to load in place.
     */
    static boolean handleLink(Activity activity, String url) {
        Matcher matcher = APP_LINK.matcher(url);
        if (!matcher.matches()) {
            return false;
        }
        Class<?> screen = screenClass(matcher.group(1));
        if (screen == null || screen == activity.getClass()) {
            return false;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra(NAVIGATION_PAGE, matcher.group(2) == null ? "" : matcher.group(2));
        activity.startActivity(intent);
        return true;
    }

    private static Class<?> screenClass(String name) {
        try {
            Class<?> screen = Class.forName(LinkUtils.class.getPackage().getName() + "." + name);
            return Activity.class.isAssignableFrom(screen) ? screen : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
