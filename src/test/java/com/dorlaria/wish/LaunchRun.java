/*
 * Runs the launch once under Robolectric against a GameServer serving the folder in the game.dir
 * system property (stubs/game if unset) and prints what appears: the launch screen's buttons, the
 * permissions asked and granted, each change of the download text, then either the first dialog or
 * the game screen. For the game screen it builds WebViewActivity from the same intent and asks its
 * WebViewClient for the loaded URL, printing the first line of the local file served.
 */
package com.dorlaria.wish;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;

import example.game.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

/** The start: launches the app as Android would, against the server stand-in on -Dgame.dir, and prints what a user sees. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
    @Test
    public void run() throws Exception {
        try (GameServer server = new GameServer(new File(System.getProperty("game.dir", "stubs/game")))) {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            System.out.println("Launch screen: [" + ((Button) activity.findViewById(R.id.button4)).getText() + "] ["
                    + ((Button) activity.findViewById(R.id.button5)).getText() + "], progress "
                    + (activity.Bar_Percentage.isShown() ? "shown" : "hidden"));
            // Lets delayed main-looper work run so the permission request has been made before it
            // is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("Asks for " + String.join(", ", asked) + "; the user grants them");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // The grant is delivered by hand, since Robolectric does not answer permission
            // requests itself.
            activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            String progress = "";
            // 1500 rounds of about 20 ms bound the wait near the 30 s named in the closing
            // message.
            for (int i = 0; i < 1500; i++) {
                shadowOf(getMainLooper()).idle();
                // Only changes are printed, so each progress step shows once.
                String now = activity.Updatetext.isShown() ? activity.Updatetext.getText() + " " + activity.Updatetext2.getText() : "";
                if (!now.equals(progress)) {
                    System.out.println("Download: " + now);
                    progress = now;
                }
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null) {
                    System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                    return;
                }
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // The permission request is also a started intent but has no component, so it is
                // skipped.
                if (intent != null && intent.getComponent() != null) {
                    System.out.println("Opens " + intent.getComponent().getClassName() + " with preloadPath=" + intent.getStringExtra("preloadPath"));
                    WebViewActivity game = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                    WebView webView = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
                    String url = shadowOf(webView).getLastLoadedUrl();
                    System.out.println("Game screen loads " + url);
                    // null here means the file is missing locally or local play is off, and the
                    // WebView would load it from the network.
                    WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
                    System.out.println("and serves for it: " + (page == null ? "nothing local"
                            : new BufferedReader(new InputStreamReader(page.getData(), "UTF-8")).readLine()));
                    Thread.sleep(500); // lets the event report reach the server
                    return;
                }
                Thread.sleep(20);
            }
            System.out.println("Neither the game nor a dialog opened in 30 s");
        }
    }
}
