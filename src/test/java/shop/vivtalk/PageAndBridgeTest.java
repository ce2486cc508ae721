/*
 * Robolectric tests for what MainActivity's chrome client and its appRun JavaScript bridge do when
 * a page calls them. launch builds a fresh activity before each test and takes the chrome client
 * and the bridge object from the web view's shadow. Tests then call client callbacks directly and
 * press the buttons of the dialogs they show, or reach bridge methods by reflection through call,
 * which first checks for the @JavascriptInterface mark. Private fields of the activity are read or
 * set by name through reflection. The test that reaches the network starts an AppServerStub and
 * shuts its server down in finally.
 */
package shop.vivtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PageAndBridgeTest {
    private MainActivity activity;
    private WebChromeClient chrome;
    private Object bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = shadowOf(activity.mWebView).getWebChromeClient();
        bridge = shadowOf(activity.mWebView).getJavascriptInterface("appRun");
    }

    /** Calls a bridge method as the page's JavaScript would: only methods marked @JavascriptInterface. */
    private void call(String name, String... args) throws Exception {
        // Every argument is a String, so the lookup is for name(String, ...); a method with that
        // name but other parameter types gives NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // getMethod finds only public methods, inherited ones included.
        Method method = bridge.getClass().getMethod(name, types);
        assertNotNull(name, method.getAnnotation(JavascriptInterface.class));
        // Needed to invoke the method when the bridge's class itself is not public.
        method.setAccessible(true);
        // The cast spreads the strings as separate arguments rather than one array argument, so
        // call("buyItem", "100") runs buyItem("100").
        method.invoke(bridge, (Object[]) args);
    }

    /**
     * Reads a private String field of the activity by name; an unknown name throws
     * NoSuchFieldException and a non-String value throws ClassCastException.
     */
    private String field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    @Test
    public void alertAndConfirmDialogs() {
        List<Boolean> confirmed = new ArrayList<>();
        // confirmed collects getResult each time a JsResult reports back to its receiver.
        JsResult alert = new JsResult(r -> confirmed.add(r.getResult()));
        // Returning true tells the WebView that the client shows the alert itself and will answer
        // the JsResult.
        assertTrue(chrome.onJsAlert(activity.mWebView, "https://app.example", "저장했습니다", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장했습니다", shadowOf(dialog).getMessage().toString());
        // The alert is answered with its neutral button, which must confirm, so the list holds one
        // true.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), confirmed);

        JsResult ok = new JsResult(r -> confirmed.add(r.getResult()));
        assertTrue(chrome.onJsConfirm(activity.mWebView, "https://app.example", "삭제할까요?", ok));
        // Positive on a confirm dialog confirms: a second true is recorded and the result is not
        // marked cancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, true), confirmed);
        assertFalse(shadowOf(ok).wasCancelled());

        // Robolectric's JsResult records cancel() instead of passing it on.
        JsResult cancel = new JsResult(r -> confirmed.add(r.getResult()));
        chrome.onJsConfirm(activity.mWebView, "https://app.example", "삭제할까요?", cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative must cancel: the shadow marks the result cancelled and nothing reaches the
        // list, so its size stays 2.
        assertTrue(shadowOf(cancel).wasCancelled());
        assertEquals(2, confirmed.size());
    }

    /**
     * A PermissionRequest whose origin and resources the test sets; it records what the chrome
     * client grants or whether it denies, so both can be asserted.
     */
    static class Request extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;
        Uri origin = Uri.parse("https://app.example");

        Request(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void onlyAudioCaptureIsGranted() {
        // Asked for camera and microphone together, the client grants the microphone resource only
        // and does not deny.
        Request audio = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(audio);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, audio.granted);
        assertFalse(audio.denied);

        // A request without audio is denied, and nothing is granted.
        Request video = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(video);
        assertNull(video.granted);
        assertTrue(video.denied);

        Request otherPage = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        otherPage.origin = Uri.parse("https://other.example");
        // Audio from another origin is also denied, so the grant depends on the origin as well as
        // the resource.
        chrome.onPermissionRequest(otherPage);
        assertNull(otherPage.granted);
        assertTrue(otherPage.denied);
    }

    @Test
    public void popupGetsANewWebViewWithJavaScript() {
        List<Message> delivered = new ArrayList<>();
        // Each handled message is copied because the looper recycles Message objects after
        // dispatch.
        Handler handler = new Handler(Looper.getMainLooper(), m -> delivered.add(Message.obtain(m)));
        // The transport is an inner class of WebView, so it is created from a web view instance;
        // the client must place the new web view in it.
        WebView.WebViewTransport transport = activity.mWebView.new WebViewTransport();
        Message message = Message.obtain(handler, 1, transport);

        // Arguments are the parent view, not a dialog, a user gesture, and the result message;
        // true means the client creates the window.
        assertTrue(chrome.onCreateWindow(activity.mWebView, false, true, message));
        // Idling delivers the result message the client sent to the handler, which records it
        // once.
        shadowOf(Looper.getMainLooper()).idle();

        WebView popup = transport.getWebView();
        assertTrue(popup != activity.mWebView && popup.getSettings().getJavaScriptEnabled());
        // The popup shares the same chrome client instance, so its dialogs and permission requests
        // take the same path.
        assertSame(chrome, shadowOf(popup).getWebChromeClient());
        assertEquals(1, delivered.size());
    }

    @Test
    public void appGoPageLoadsTheUrl() throws Exception {
        call("appGoPage", "https://app.example/shop");
        // Idling runs anything the call posted to the main looper before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/shop", shadowOf(activity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void linkLoginKeepsValuesAndRegistersTheTokenOnce() throws Exception {
        AppServerStub stub = new AppServerStub();
        stub.start();
        try {
            // Push messaging, which is not part of this app's files, would have set the token.
            Field token = MainActivity.class.getDeclaredField("m_token");
            token.setAccessible(true);
            // Sets m_token as if push messaging had delivered it, so linkLogin has a token to
            // send.
            token.set(activity, "push-token");

            call("linkLogin", "kim", "김씨", "stream-1");
            // After two logins in a row, all three fields must hold the second call's values.
            call("linkLogin", "lee", "이씨", "stream-2");
            assertEquals(Arrays.asList("lee", "이씨", "stream-2"),
                    Arrays.asList(field("m_userid"), field("m_nick"), field("m_stream")));

            // Exactly one request reaches the stub: one arrives within 10 s, then none within half
            // a second.
            assertNotNull(stub.server.takeRequest(10, TimeUnit.SECONDS));
            assertNull(stub.server.takeRequest(500, TimeUnit.MILLISECONDS));
            // The stub holds the token under the first user only, so registration happens on the
            // first login and is not repeated for the second.
            assertEquals("push-token", stub.tokens.get("kim"));
            assertFalse(stub.tokens.containsKey("lee"));
        } finally {
            stub.server.shutdown();
        }
    }

    @Test
    public void otherBridgeCallsAreLogged() throws Exception {
        // Each of these bridge calls must write one line under the log tag Bridge; buyItem joins
        // its name and argument with a hyphen, so "100" gives buyItem-100.
        call("goBroadLive");
        call("goLogin");
        call("buyItem", "100");
        // Idling runs anything posted to the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bridge")) {
            logged.add(item.msg);
        }
        // The log must keep the order of the calls.
        assertEquals(Arrays.asList("goBroadLive", "goLogin", "buyItem-100"), logged);
    }
}
