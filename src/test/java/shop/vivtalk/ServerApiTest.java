/*
 * Robolectric tests of ServerApi's static calls against an AppServerStub on the local machine.
 * Tests start the stub when they need a server, and the @After hook shuts it down. Result turns a
 * ResponseCallback into a future whose text shows which callback ran and with what, so each test
 * blocks on it and compares one string. The tests cover token registration, setting and then
 * reading live settings, a 404 status, no server at all, and an empty user id.
 */
package shop.vivtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final AppServerStub stub = new AppServerStub();

    /** Completes with "success:<body>" or "failure:<message>". */
    static class Result extends CompletableFuture<String> implements ResponseCallback {
        @Override
        public void onSuccess(String response) {
            complete("success:" + response);
        }

        @Override
        public void onFailure(String message) {
            complete("failure:" + message);
        }

        String await() throws Exception {
            // Waits up to 10 s and then throws TimeoutException, so a callback that never comes
            // fails the test.
            return get(10, TimeUnit.SECONDS);
        }
    }

    @After
    public void stop() throws Exception {
        stub.server.shutdown();
    }

    @Test
    public void sendTokenToServerRegistersTheToken() throws Exception {
        stub.start();
        ServerApi.sendTokenToServer("kim", "");
        // The call with an empty token sends nothing; the one with a null user id still registers,
        // and the stub records it under an empty userid.
        ServerApi.sendTokenToServer(null, "token-1");

        // One request within 10 s at the device endpoint and no second one show that a single call
        // got through.
        RecordedRequest request = stub.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/app/app-device-android.php", request.getPath());
        assertNull(stub.server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertEquals("token-1", stub.tokens.get(""));
    }

    @Test
    public void liveSetThenInfoLiveGivesBackWhatWasSet() throws Exception {
        stub.start();
        Result set = new Result();
        // The arguments after the user id come back in order as live_title, live_pass, live_type,
        // live_fan, live_category and live_adult, as the JSON read below shows; the stub answers
        // ok.
        ServerApi.postAppLiveSet("kim", "밤 방송", "1234", "public", "all", "talk", "N", set);
        assertEquals("success:ok", set.await());

        Result info = new Result();
        ServerApi.postAppInfoLive("kim", info);
        String answer = info.await();
        assertTrue(answer, answer.startsWith("success:"));
        // Strips the prefix and parses the rest as the JSON object the stub returns.
        JSONObject live = new JSONObject(answer.substring("success:".length()));
        assertEquals("밤 방송", live.getString("live_title"));
        assertEquals("1234", live.getString("live_pass"));
        assertEquals("public", live.getString("live_type"));
        assertEquals("all", live.getString("live_fan"));
        assertEquals("talk", live.getString("live_category"));
        assertEquals("N", live.getString("live_adult"));
    }

    @Test
    public void unknownUserGivesErrorStatus() throws Exception {
        stub.start();
        Result info = new Result();
        ServerApi.postAppInfoLive("nobody", info);
        // A status that is not a success reaches onFailure as "Error: " followed by the code, here
        // 404 for a user with no live set.
        assertEquals("failure:Error: 404", info.await());
    }

    @Test
    public void serverNotThereGivesFailure() throws Exception {
        Result info = new Result();
        ServerApi.postAppInfoLive("kim", info);
        String answer = info.await();
        // With nothing listening the connection fails, and the message lacks the status form, so
        // the failure comes from the connection error.
        assertTrue(answer, answer.startsWith("failure:") && !answer.startsWith("failure:Error: "));
    }

    @Test
    public void emptyUserIdFailsAndSendsNothing() throws Exception {
        stub.start();
        Result info = new Result();
        ServerApi.postAppInfoLive("", info);
        assertEquals("failure:Error: no user id", info.await());
        Result set = new Result();
        ServerApi.postAppLiveSet(null, "t", "p", "y", "f", "c", "a", set);
        assertEquals("failure:Error: no user id", set.await());
        // Empty and null user ids both fail with the same message, and no request reaches the
        // stub.
        assertNull(stub.server.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
