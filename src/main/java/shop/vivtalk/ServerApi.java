/*
 * Sends form-encoded POST requests to a remote server over OkHttp: one registers a device push
 * token with a user id, one fetches live info for a user, and one submits live broadcast settings.
 * Each method checks its key input, builds a fresh client and form, then enqueues the call, so it
 * returns at once while the request runs on an OkHttp worker thread. The two live methods report
 * through a ResponseCallback: onSuccess gets the raw body text, and onFailure gets a message for a
 * missing user id, an IO error or a non-2xx status. Token sending has no callback and only logs.
 */
package shop.vivtalk;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerApi {
    /**
     * A null or empty token returns before any request is built, while a null userID becomes an
     * empty string so the form still carries both fields.
     */
    public static void sendTokenToServer(String userID, String token) {
        if (token == null || token.isEmpty()) {
            return; // Do not send if token is invalid
        }

        if (userID == null) {
            userID = "";
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("android", token)
                .add("userid", userID)
                .build();

        Request request = new Request.Builder()
                .url("https://app-server.example/app/app-device-android.php")
                .post(formBody)
                .build();

        // enqueue does not block; the outcome arrives later on an OkHttp worker thread and is only
        // logged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FCM", "Error sending token: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status counts as success; any other status logs the response body
                // text.
                if (response.isSuccessful()) {
                    Log.d("FCM", "Token sent successfully.");
                    response.close();
                } else {
                    Log.e("FCM", "Failed to send token: " + response.body().string());
                }
            }
        });
    }

    /**
     * A null or empty userid sends nothing and reports onFailure("Error: no user id").
     */
    public static void postAppInfoLive(String userid, ResponseCallback callback) {
        if (userid == null || userid.isEmpty()) {
            callback.onFailure("Error: no user id");
            return; // Do not send without a user id
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("userid", userid)
                .build();

        Request request = new Request.Builder()
                .url("https://app-server.example/app/app-info-live.php")
                .post(formBody)
                .build();

        // These callback methods run on an OkHttp worker thread, not on the thread that called
        // postAppInfoLive.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ServerAPI", "postAppInfoLive : Error - ", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so the text is kept in a local
                    // and used for both the log and the callback.
                    String responseBody = response.body().string();
                    Log.d("ServerAPI", "postAppInfoLive: successfully - " + responseBody);
                    callback.onSuccess(responseBody); // Callback 결과 전달
                } else {
                    Log.e("ServerAPI", "postAppInfoLive: Failed - " + response.code());
                    response.close();
                    // The message is "Error: " plus the status code, so a 404 reply yields
                    // onFailure("Error: 404").
                    callback.onFailure("Error: " + response.code());
                }
            }
        });
    }

    /**
     * Sends the seven values as one form whose field names match the parameter names; only userid
     * is checked before sending, and the rest go as given.
     */
    public static void postAppLiveSet(String userid, String live_title, String live_pass, String live_type, String live_fan,
                                      String live_category, String live_adult, ResponseCallback callback) {
        if (userid == null || userid.isEmpty()) {
            callback.onFailure("Error: no user id");
            return; // Do not send without a user id
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("userid", userid)
                .add("live_title", live_title)
                .add("live_pass", live_pass)
                .add("live_type", live_type)
                .add("live_fan", live_fan)
                .add("live_category", live_category)
                .add("live_adult", live_adult)
                .build();

        Request request = new Request.Builder()
                .url("https://app-server.example/app/app-live-set.php")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ServerAPI", "postAppLiveSet : Error - ", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handles results the same way as postAppInfoLive: a 2xx reply passes the body
                // text, and any other status passes "Error: " plus the code.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d("ServerAPI", "postAppLiveSet: successfully - " + responseBody);
                    callback.onSuccess(responseBody); // Callback 결과 전달
                } else {
                    Log.e("ServerAPI", "postAppLiveSet: Failed - " + response.code());
                    response.close();
                    callback.onFailure("Error: " + response.code());
                }
            }
        });
    }

}
