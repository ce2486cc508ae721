/*
 * Hosts one WebView that shows the app's web pages and links them to native code. onCreate asks
 * for audio permissions, sets up the WebView, builds a user agent suffix from the install-source
 * and version helpers, installs the chrome and view clients, and exposes a NativeBridge to page
 * scripts as "appRun". It then loads either an allowed url from the launching intent or a fixed
 * start page. The WebView's history is saved and restored with the activity state, and the back
 * button walks that history before it offers an exit dialog. Page scripts fill the login fields
 * through the bridge.
 */
package shop.vivtalk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class MainActivity extends AppCompatActivity {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so goBroadLive's posted work runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by goBroadLive so that overlapping calls skip posting; its finally block clears the flag
     * again.
     */
    private boolean bCmdProgress = false;

    /**
     * The bridge's linkLogin fills these fields, and its first call passes m_token with the user
     * id to ServerApi.
     */
    private String m_token = "";
    private String m_userid = "";
    private String m_nick = "";
    private String m_stream = "";

    private Context mContext;

    public WebView mWebView;


    private ProgressBar mProgressBar;      // progress bar

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView back/forward list in the bundle. onCreate skips its first loadUrl
        // when a saved state exists, so the page comes back through onRestoreInstanceState
        // instead.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, and the insets listener below pads the root
        // view so that nothing sits under them.
        EdgeToEdge.enable(this);
        mContext = this;

        setContentView(R.layout.activity_main);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The insets are returned without being consumed, so child views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The check below reads indexes 0 to 2 by hand, so adding an entry here also needs a
        // matching clause there.
        String[] requiredPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET
        };

        // 권한이 하나라도 없으면 요청
        if (ContextCompat.checkSelfPermission(mContext, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, requiredPermissions[1]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, requiredPermissions[2]) != PackageManager.PERMISSION_GRANTED) {

            // All three permissions are requested even if only one is missing. The request is
            // asynchronous, so the WebView setup below goes on before the user answers.
            ActivityCompat.requestPermissions(this, requiredPermissions, 123);
        }

        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);


        // 캐시 사용 설정
        // LOAD_NO_CACHE : cache 데이터를 사용하지 않고 항상 네트워크에서 로드
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBlockNetworkImage(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);   // http + https 같이 사용
        // Pins page text at 100 percent, so the system font size setting does not rescale the
        // page.
        webSettings.setTextZoom(100);

        // html5 - 자동실행 미디어 설정시 필요
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // With no installer found and versionName 1.2, versionCode 5, the suffix is " Android
        // RoyalAppOne  1.2 5". The market label joins "RoyalApp" with no space, and the empty
        // installer name leaves a double space.
        webSettings.setUserAgentString(webSettings.getUserAgentString() +
                " Android RoyalApp" + getMarket(this) + " " + getInstallerPackageName(this) + " " + getVersionName(this) + " " + getVersionCode(this));

        // Tells page scripts, through navigator.onLine, that the network is available.
        mWebView.setNetworkAvailable(true);

        // web chrome client 설정, alert 등 시스템 이벤트, 다이얼로그, 권한 허용   등등에 필요
        mWebView.setWebChromeClient(new MyChromeClient(this));

        // web view client 설정
        // servicce 페이지 시작, 종료, url 변경, ssl 처리, 네트워크 에러 처리 등등에 필요
        mWebView.setWebViewClient(new MyWebViewClient(this, mProgressBar));

        // Scripts call the bridge as window.appRun, and only its @JavascriptInterface methods are
        // visible. These calls arrive on a WebView background thread, which is why the bridge
        // posts UI work to the main thread.
        mWebView.addJavascriptInterface(new NativeBridge(this), "appRun");

        mWebView.setBackgroundColor(Color.TRANSPARENT);

        Intent intent = getIntent();

        // The extra is used only when it parses to an https url on the app host. In every other
        // case, including a missing intent, the fixed start page is loaded.
        if (intent != null && intent.getStringExtra("url") != null && isAppOrigin(Uri.parse(intent.getStringExtra("url")))) {
            final String url = intent.getStringExtra("url");
            if (savedInstanceState == null) {
                mWebView.loadUrl(url);
            }
        }
        else {
            if (savedInstanceState == null) {
                mWebView.loadUrl("https://app.example");
            }
        }

        // 종료
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                long currentTime = System.currentTimeMillis();

                // Two presses within 500 ms open the exit dialog at once. For example, presses at
                // 1000 and 1300 ms give 300 < 500. The fast branch does not update
                // lastBackPressedTime.
                if (currentTime - lastBackPressedTime < 500) {
                    showExitDialog();
                } else {
                    lastBackPressedTime = currentTime;
                    // When there is history, a slow press navigates back; otherwise it also ends
                    // at the exit dialog.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        showExitDialog();
                    }
                }
            }
        });
    }

    // Only the app's own https pages get the url extra loaded and the microphone.
    public static boolean isAppOrigin(Uri uri) {
        // A null uri, a null or http scheme, or any other host, including a subdomain, gives
        // false.
        return uri != null && "https".equals(uri.getScheme()) && "app.example".equals(uri.getHost());
    }

    /**
     * The two known store installer names map to their labels. Any other value, including the
     * empty string for an unknown installer, falls through to "One".
     */
    public static String getMarket(Context context) {
        String installerPackageName = getInstallerPackageName(context);
        String market = "";
        if ("com.android.vending".equals(installerPackageName)) {
            market = "Google";
        }
        else if ("com.sec.android.app.samsungapps".equals(installerPackageName))
        {
            market = "Samsung";
        }
        else {
            market = "One";
        }
        return market;
    }

    public static String getInstallerPackageName(Context context) {
        String installerPackageName = "";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Returns an empty string in place of null, both when the package lookup fails and
            // when no installing package is recorded. Callers can then concatenate and compare the
            // result directly.
            installerPackageName = packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException e) {

        }
        return installerPackageName != null ? installerPackageName : "";
    }

    // versionName 가져오는 소스
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This may still be null if the package declares no versionName. The empty string is
            // returned only when the lookup throws.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    // versionCode 가져오는 소스
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long code carries versionCodeMajor in its upper 32 bits above the plain
            // versionCode. The method stays 0 if the lookup fails.
            versionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    // 애플리케이션 종료를 위한 뒤로가기 버튼
    private long lastBackPressedTime = 0;

    /**
     * The dialog cannot be cancelled, so back presses and outside touches do not close it. Only
     * the buttons decide, and "yes" finishes the activity.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("앱 종료")
                .setMessage("앱을 종료하시겠습니까?")
                .setPositiveButton("예", (dialog, which) -> {
                    finish();
                })
                .setNegativeButton("아니오", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Declared as an inner class so its methods can reach mWebView, the handler and the login
     * fields of the activity.
     */
    private class NativeBridge {
        Activity mActivity = null;
        public NativeBridge(Activity activity) {
            mActivity = activity;
        }

        /**
         * Kept per bridge instance. onCreate makes a new bridge each time, so a recreated activity
         * sends again on its first linkLogin.
         */
        boolean mSendFlag = false;

        @JavascriptInterface
        public void goBroadLive() {
            Log.i("Bridge", "goBroadLive");

            try {
                // Work is posted only when no command is marked in progress. The finally block
                // clears the flag as this method returns, whether or not the post succeeded.
                if( bCmdProgress == false )
                {
                    bCmdProgress = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }catch( Exception e ) {
                Log.e("Error", e.toString());
            }finally {
                bCmdProgress = false;
            }
        }

        @JavascriptInterface
        public void linkLogin(String id, String nickname, String stream) {
            m_userid = id;
            m_nick = nickname;
            m_stream = stream;

            if (mSendFlag == false) {
                //-- 서버에 사용자와 토큰정보 등록
                ServerApi.sendTokenToServer(m_userid, m_token);
                mSendFlag = true;
            }
            Log.i("Bridge", "linkLogin-" + id + ":" + nickname + ":" + stream);
        }

        @JavascriptInterface
        public void goLogin() {
            Log.i("Bridge", "goLogin");

            runOnUiThread(() -> {
            });
        }

        @JavascriptInterface
        public void appGoPage(String url) {
            Log.i("Bridge", "appGoPage-" + url);

            // loadUrl must run on the main thread, so the call is posted there from the bridge
            // thread.
            runOnUiThread(() -> {
                mWebView.loadUrl(url);
            });
        }

        // <a href='appRun.buyItem(100);'>Link</a>
        @JavascriptInterface
        public void buyItem(String mallNo) {
            Log.i("Bridge", "buyItem-" + mallNo);

            runOnUiThread(() -> {
            });
        }
    }
}
