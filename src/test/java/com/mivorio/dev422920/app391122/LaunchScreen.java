/*
 * The test asserts nothing: it passes whenever every step runs without throwing, and its printed
 * lines are meant to be read. Native graphics mode lets decor.draw paint real pixels into the
 * bitmap.
 */
package com.mivorio.dev422920.app391122;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app through its MAIN/LAUNCHER intent, prints what the screen holds and
 * writes target/launcher.png. Run with mvn -B test -Dtest=LaunchScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        // The activity class comes from the resolved name, so the test follows whatever activity
        // the manifest marks as launcher instead of naming one.
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window so the decor view gets a size; with zero width or height,
        // createBitmap below would throw.
        SherlockActivity activity = (SherlockActivity) Robolectric.buildActivity(screen, launcher)
                .setup().visible().get();

        System.out.println("Screen:    " + screen.getSimpleName());
        System.out.println("Title:     " + activity.getSupportActionBar().getTitle()
                + " / " + activity.getSupportActionBar().getSubtitle());
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        System.out.println("Page:      " + shadowOf(webView).getLastLoadedUrl());
        RoboMenu menu = new RoboMenu(activity);
        // Filling a blank RoboMenu through onCreatePanelMenu yields the items the screen adds
        // without opening any menu on screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.contentLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            System.out.println("Content:   " + content.getChildAt(i).getClass().getName());
        }
        View banner = content.findViewById(R.id.startAppBanner);
        // isShown is false when the banner or any ancestor is not visible, so a banner that is
        // present but hidden prints none shown.
        System.out.println("Ad banner: " + (banner != null && banner.isShown() ? "StartApp banner shown" : "none shown"));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        // try-with-resources closes the stream even if compress throws; the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
