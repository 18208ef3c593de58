/*
 * Runs against a local SchoolServer with a logged-in account set up by loggedIn, and stops the
 * server after each test. One test checks the extra headers the web view sends with a school page
 * and leaves off for an outside host. The other sends a ServerTask to the server and reads the
 * JSON reply it passes to its callback.
 */
package com.peltania.schooldash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import schoolserver.SchoolServer;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The server is built with port argument 0, and the tests read its address back from
        // server.url() instead of assuming a fixed one.
        server = new SchoolServer(0);
        loggedIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void schoolPagesAreSignedWithTheLogin() {
        MainActivity activity = start();
        activity.webView.loadUrl(server.url() + "/marks.aspx");
        Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
        // The key is made with fromHex from the first 20 characters of the auth key header, and
        // the school, user name and password headers each decode with that key.
        byte[] key = SchoolServer.fromHex(headers.get("Masa-ReqAuthKey").substring(0, 20));
        assertEquals("1001", SchoolServer.decode(headers.get("Masa-ReqSch"), key));
        assertEquals("parent1", SchoolServer.decode(headers.get("Masa-ReqUn"), key));
        assertEquals("secret1", SchoolServer.decode(headers.get("Masa-ReqPwd"), key));
        // The token is sent as it is, not encoded like the login headers.
        assertEquals(AppSettings.getToken(), headers.get("Masa-ReqToken"));
        // A load outside the school server carries no login headers but still carries
        // Masa-AppSource.
        activity.webView.loadUrl("https://example.org/page");
        assertNull(shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Masa-ReqUn"));
        assertEquals("Android", shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Masa-AppSource"));
    }

    @Test
    public void testJsonPostSendsItsJsonAndHandsOnTheReply() {
        // A one-element array lets the lambda store the result it gets.
        TaskMessage[] got = new TaskMessage[1];
        new ServerTask(result -> got[0] = result).execute(new TaskMessage("test-json-post", null));
        // The callback is not run at once, so the test waits until a result has been stored.
        waitFor(() -> got[0] != null);
        // The payload is an Object array whose first element is the server's JSON reply.
        JSONObject reply = (JSONObject) ((Object[]) got[0].payload)[0];
        assertEquals(100, reply.optInt("reqStatus"));
        // These values are what the test server echoes back under "received" from the posted JSON.
        assertEquals(571, reply.optJSONObject("received").optInt("a1"));
        assertEquals("n755", reply.optJSONObject("received").optString("b1"));
    }
}
