/*
 * Robolectric tests that start MainActivity and check, mostly through the web view's shadow, how
 * it sets up and drives its web view. They cover the user agent suffix for each install source,
 * the web settings, the start URL, the JavaScript bridge named appRun, the progress bar, the
 * runtime permission request and inset padding. They also cover the url extra, back handling with
 * its exit dialog, and restoring history when the activity is recreated. Each test builds its
 * activity from the launcher intent.
 */
package shop.vivtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the intent the launcher would send, taken from the package manager's launch intent
     * for this app's own package; tests add extras to it or pass it as is.
     */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Shadow of the activity's web view, which records loaded URLs, JavaScript interfaces, clients
     * and goBack calls for the asserts.
     */
    private static ShadowWebView webView(MainActivity activity) {
        return shadowOf(activity.mWebView);
    }

    @Test
    public void startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row is an installer package name and the store label the user agent must carry;
        // each pass sets that install source, then starts a new activity so the agent is built
        // from it.
        String[][] markets = {
                {"com.android.vending", "Google"},
                {"com.sec.android.app.samsungapps", "Samsung"},
                {"com.skt.skaf.A000Z00040", "One"}};
        for (String[] market : markets) {
            // Registers market[0] as the package this app was installed from, before the activity
            // reads it.
            shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), market[0], market[0]);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();

            WebSettings settings = activity.mWebView.getSettings();
            // Worked case for the first row: the agent must end with " Android RoyalAppGoogle
            // com.android.vending 1.0 1". The agent is passed as the message so a failure shows
            // the actual value.
            assertTrue(settings.getUserAgentString(),
                    settings.getUserAgentString().endsWith(" Android RoyalApp" + market[1] + " " + market[0] + " 1.0 1"));
            assertTrue(settings.getJavaScriptEnabled());
            assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
            assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.getMixedContentMode());
            assertFalse(settings.getMediaPlaybackRequiresUserGesture());
            assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
            // With no url extra, the home page is the URL loaded.
            assertEquals("https://app.example", webView(activity).getLastLoadedUrl());
            assertNotNull(webView(activity).getJavascriptInterface("appRun"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            // The last permission request must ask for exactly these three in this order, since
            // list equality also compares order.
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.INTERNET),
                    Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

            View main = activity.findViewById(R.id.main);
            // Sends system-bar insets of left 1, top 2, right 3 and bottom 4 to the root view; the
            // padding must match side for side, so swapping any two sides fails the assert.
            ViewCompat.dispatchApplyWindowInsets(main, new WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
            assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(main.getPaddingLeft(), main.getPaddingTop(),
                    main.getPaddingRight(), main.getPaddingBottom()));
        }
    }

    @Test
    public void startWithUrlExtraLoadsIt() {
        // A page on the app's own origin, given as the url extra, is loaded instead of the home
        // page.
        Intent intent = launcherIntent().putExtra("url", "https://app.example/live/7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://app.example/live/7", webView(activity).getLastLoadedUrl());

        // Another app's page is not loaded with the bridge: the home page is.
        intent = launcherIntent().putExtra("url", "https://other.example/");
        // Only the url extra differs from the case above, so the fallback to the home page comes
        // from the other origin alone.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://app.example", webView(activity).getLastLoadedUrl());
    }

    @Test
    public void progressBarShowsWhileAPageLoads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        View progressBar = activity.findViewById(R.id.progressBar);
        // Takes the client the activity installed, so the test drives the same instance that holds
        // the activity's own progress bar.
        WebViewClient client = webView(activity).getWebViewClient();

        // Finish first, then start, so each assert sees a change from the state before it: visible
        // at launch goes to GONE, then back to VISIBLE.
        client.onPageFinished(activity.mWebView, "https://app.example");
        assertEquals(View.GONE, progressBar.getVisibility());
        client.onPageStarted(activity.mWebView, "https://app.example/next", null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
    }

    @Test
    public void backGoesBackThenAsksToExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Fakes history so the first back press has a page to return to.
        webView(activity).setCanGoBack(true);

        // First press: one goBack and no dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // A second press within 500 ms asks to exit, history or not; 아니오 closes the dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // goBack stays at 1 although history remains, so a quick second press skips the web
        // history entirely.
        assertEquals(1, webView(activity).getGoBackInvocations());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's dismissal after a button click goes through the main looper, so the looper
        // is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With no history, one press asks to exit; 예 finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-second idle above moves the clock past the 500 ms window, so this outcome comes
        // from the empty history and not from a double press.
        webView(activity).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The identity check shows that a new dialog is built for this prompt rather than the
        // closed one being shown again.
        assertTrue(exit != dialog && exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Still one goBack: with no history, the press never calls it.
        assertEquals(1, webView(activity).getGoBackInvocations());
    }

    @Test
    public void recreateRestoresStateWithoutReloadingHome() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        // Puts a page in the shadow's back-forward list so the saved state holds something other
        // than the home page.
        webView(controller.get()).pushEntryToHistory("https://app.example/page");

        Bundle saved = new Bundle();
        // Lifecycle order as on a real recreate: pause and stop come before the state is saved
        // into the bundle.
        controller.pause().stop().saveInstanceState(saved);

        ActivityController<MainActivity> recreated =
                Robolectric.buildActivity(MainActivity.class, launcherIntent()).create(saved);
        // Creating with a saved bundle must not load any URL, not even the home page, so nothing
        // has been loaded yet.
        assertNull(webView(recreated.get()).getLastLoadedUrl());
        // Restoring after start brings the history back, and its current item is the page pushed
        // before saving.
        recreated.start().restoreInstanceState(saved);
        assertEquals("https://app.example/page",
                recreated.get().mWebView.copyBackForwardList().getCurrentItem().getUrl());
    }
}
