package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.facebook.FacebookController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Graph queries against a local HTTP server that stands in for Graph. */
@RunWith(RobolectricTestRunner.class)
public class GraphQueriesTest {
    private static final String FRIENDS = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bo\"}]}";
    private static final String ESCAPED_FRIENDS = "{\\\"id\\\":\\\"1\\\",\\\"name\\\":\\\"Ann\\\"},{\\\"id\\\":\\\"2\\\",\\\"name\\\":\\\"Bo\\\"}";

    private HttpServer server;
    private int status = 200;
    private String reply = FRIENDS;
    private final List<String> paths = new ArrayList<>();
    private Set<String> params;
    private AppActivity activity;

    @Before
    public void startGraphAndSignIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            params = new HashSet<>();
            for (String pair : (query != null ? query : body).split("&")) {
                params.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        activity = AppActivityTest.signIn(Activity.RESULT_OK, AppActivityTest.signedIn("42", "token-42"));
        ShadowLog.clear();
    }

    @After
    public void stopGraph() {
        server.stop(0);
    }

    private static String sent() {
        List<String> scripts = AppActivityTest.sentToGame();
        assertEquals(1, scripts.size());
        return scripts.get(0);
    }

    private static Set<String> setOf(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void friendsListSendsFriendsArray() {
        AppActivity.fbGetFriendsList("id,name");
        assertEquals(Arrays.asList("GET /me/friends"), paths);
        assertEquals(setOf("fields=id,name", "access_token=token-42"), params);
        assertTrue(sent().endsWith("fb.onGetFriendsList(\"[" + ESCAPED_FRIENDS + "]\");"));
    }

    @Test
    public void appFriendsSendsFriendsArray() {
        AppActivity.fbGetAppFriends("id", 5);
        assertEquals(setOf("fields=id", "limit=5", "access_token=token-42"), params);
        assertTrue(sent().endsWith("fb.onGetAppFriends(\"[" + ESCAPED_FRIENDS + "]\");"));
    }

    @Test
    public void invitableFriendsSendsDataArray() {
        AppActivity.fbGetInvitableFriends("id", 5);
        assertEquals(Arrays.asList("GET /me/invitable_friends"), paths);
        assertTrue(sent().endsWith("fb.onGetInvitableFriends(\"[" + ESCAPED_FRIENDS + "]\");"));
    }

    @Test
    public void friendsInfoSendsFriendsArray() {
        AppActivity.fbGetFriendsInfo("id", 5);
        assertEquals(Arrays.asList("GET /me/friends"), paths);
        assertTrue(sent().endsWith("fb.onGetFriendsInfo(\"[" + ESCAPED_FRIENDS + "]\");"));
    }

    @Test
    public void userInfoSendsUserObject() {
        reply = "{\"id\":\"42\",\"name\":\"Ann\"}";
        AppActivity.fbGetUserInfo("id,name");
        assertEquals(Arrays.asList("GET /me"), paths);
        assertTrue(sent().endsWith("fb.onGetUserInfo(\"{\\\"id\\\":\\\"42\\\",\\\"name\\\":\\\"Ann\\\"}\");"));
    }

    @Test
    public void appRequestPostsInviteToTitleNode() {
        reply = "{\"request\":\"7\"}";
        AppActivity.fbAppRequest("1234", "Spin with me");
        assertEquals(Arrays.asList("POST /1234/apprequests"), paths);
        assertEquals(setOf("action_type=INVITE", "data=Spin with me", "object_id=42", "access_token=token-42"), params);
    }

    @Test
    public void failedResponseOrMissingTokenSendsNothingToGame() {
        status = 500;
        AppActivity.fbGetFriendsList("id");
        assertEquals(1, paths.size());
        assertTrue(AppActivityTest.sentToGame().isEmpty());

        AppActivity.fbLogout();
        AppActivity.fbGetFriendsList("id");
        assertEquals(1, paths.size());
        assertTrue(AppActivityTest.sentToGame().isEmpty());
    }

    @Test
    public void formatStrEscapesEverythingThatWouldBreakTheScript() {
        String escaped = new FacebookController(activity).formatStr("a\\b\"c'd\ne\rf\u2028g\u2029h\u0001i");
        assertEquals("a\\\\b\\\"c\\'d\\ne\\rf\\u2028g\\u2029h\\u0001i", escaped);
    }
}
