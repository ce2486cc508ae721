/*
 * Takes over the WebView's script dialogs, permission requests and popup windows. Page alert and
 * confirm calls appear as native dialogs that cannot be cancelled, and their buttons complete the
 * pending JsResult. Permission requests get only audio capture, and only for the origin
 * MainActivity.isAppOrigin accepts. window.open requests get a new WebView with this same client,
 * handed back through the transport message. The Context passed in builds the dialogs, so it must
 * be able to show windows, as an activity can.
 */
package shop.vivtalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyChromeClient extends WebChromeClient {
    public Context mCtx;
    public MyChromeClient(Context context) {
        mCtx = context;
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        // Returning true means the app handles the alert, and the page's script waits until
        // result.confirm. Because the dialog cannot be cancelled, the OK button is the only way to
        // finish it.
        new AlertDialog.Builder(mCtx)
                .setTitle("확인2")
                .setMessage(message)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

        // In the page's script, OK makes confirm() return true and Cancel makes it return false.
        new AlertDialog.Builder(mCtx)
                .setTitle("확인3")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // If a request asks for both video and audio from the app origin, only audio is granted
        // and the rest is dropped. A request with no audio, or from another origin, is denied in
        // full.
        String[] resources = request.getResources();
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && MainActivity.isAppOrigin(request.getOrigin())) {
                request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                return;
            }
        }
        request.deny();
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // The popup gets only JavaScript and autoplay settings; the other settings from
        // MainActivity are not copied to it.
        WebView newWebView = new WebView(view.getContext());

        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        newWebView.setWebChromeClient(this);

        // resultMsg.obj holds the opener's transport. Setting the new view and then sending the
        // message lets the requested page load into it, and returning true reports that a window
        // was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }
}
