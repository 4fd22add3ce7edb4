package com.pelvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelvalix.activity.WebControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric hosts the app built from the manifest, starts the launcher activity,
 * follows the activity it opens and prints the screen and what its web view loaded.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        System.out.println("launcher: " + launcher.getName());
        Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        Class<?> screen = Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("showing: " + activity.getClass().getName());
        if (activity instanceof WebControlActivity) {
            WebView webView = (WebView) WebControlActivity.getWebView().getView();
            System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
