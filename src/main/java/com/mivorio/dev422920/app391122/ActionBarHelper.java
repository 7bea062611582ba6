package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar's colour, subtitle and common menu items, shared by every screen.
 */
final class ActionBarHelper {

    static int getActionBarStyle(Context context) {
        return context.getResources().getColor(R.color.action_bar);
    }

    static void applyStyle(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String subtitle) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Adds the About item.
     */
    static void inflateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * About shows dialog 0 and answers true; any other item answers false.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    static class GalleryHelper {
        /**
         * The app's string named key, or null when there is none.
         */
        String lookup(Context context, String key) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return id == 0 ? null : context.getString(id);
        }
    }
}
