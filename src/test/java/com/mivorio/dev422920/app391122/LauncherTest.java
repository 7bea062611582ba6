/*
 * Checks that the launcher intent resolves to Custompage192535, that opening it loads that
 * screen's index page from its own asset folder, and that the asset is really packaged.
 */
package com.mivorio.dev422920.app391122;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensTheStartPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(Custompage192535.class.getName(), name);

        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Custompage192535/index.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws IOException when the file is absent and so fails the test; the
        // URL check alone would pass even without the file.
        context.getAssets().open("Custompage192535/index.html").close();
    }
}
