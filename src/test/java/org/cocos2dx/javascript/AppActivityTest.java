/*
 * Robolectric tests drive AppActivity through its static entry points with the Facebook stubs in
 * place. They answer the sign-in screen by hand and read what reached the game back from the log.
 * signIn and signedIn are shared with the Graph query tests. Each test builds a fresh activity,
 * and the static app field follows it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The returned list keeps the messages in the order they were logged under tag.
     */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> sentToGame() {
        // Relies on each evaluated script being logged under the bridge's tag, so index 0 is the
        // first script sent in the test.
        return logged("Cocos2dxJavascriptJavaBridge");
    }

    /** Launches the app, asks for sign-in and answers the sign-in screen as the user would. */
    static AppActivity signIn(int resultCode, Intent answer) {
        // setup() runs onCreate, which sets AppActivity's static field before fbLogin needs it.
        // The test runs on the main thread, so runOnUiThread starts the sign-in screen at once.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.fbLogin("public_profile");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Feeding the result back to the same request intent routes it through
        // AppActivity.onActivityResult to the controller.
        shadowOf(activity).receiveResult(request, resultCode, answer);
        return activity;
    }

    static Intent signedIn(String userId, String token) {
        // Builds a successful sign-in answer; with no expires_in extra, the token is treated as
        // valid in logInSendsUserIdToGameAndSessionAnswersFromToken.
        return new Intent().putExtra("user_id", userId).putExtra("access_token", token);
    }

    private static void press(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing text and throws IndexOutOfBoundsException if none matches.
        found.get(0).performClick();
    }

    @Test
    public void startLogsAppLinkTargetAndTurnsOnDebugLoggingOnlyInDebugApk() {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://example.com/spin");
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", appLinkData);
        Robolectric.buildActivity(AppActivity.class, launch).setup();
        assertTrue(logged("Activity").contains("App Link Target URL: https://example.com/spin"));
        assertFalse(logged("FacebookSdk").contains("debug enabled: true"));

        // Setting this flag on the shared application info makes the next activity see a debug
        // build, so only the second launch logs debug settings.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(logged("FacebookSdk").contains("debug enabled: true"));
        assertTrue(logged("FacebookSdk").contains("logging behavior added: APP_EVENTS"));
    }

    @Test
    public void logInSendsUserIdToGameAndSessionAnswersFromToken() {
        signIn(Activity.RESULT_OK, signedIn("42", "token-42"));
        // The sign-in answer is the first script of the test, hence get(0).
        assertTrue(sentToGame().get(0).endsWith("fb.onLogin(\"suc\",\"42\");"));
        assertTrue(AppActivity.fbIsLoggedIn());
        assertEquals("42", AppActivity.fbGetUserId());
        assertEquals("token-42", AppActivity.fbGetAccessToken());
    }

    @Test
    public void failedLogInSendsCancelOrEscapedError() {
        signIn(Activity.RESULT_CANCELED, null);
        assertTrue(sentToGame().get(0).endsWith("fb.onLogin(\"fail\",\"cancel by user\");"));
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "bad \"code\""));
        // The error's quotes arrive escaped, so bad "code" becomes bad \"code\" and the script
        // string is not cut short.
        assertTrue(sentToGame().get(1).endsWith("fb.onLogin(\"fail\",\"bad \\\"code\\\"\");"));
    }

    @Test
    public void expiredTokenIsLoggedInButGivesNoUserIdOrToken() {
        // expires_in 0 makes the token expire at once: the session stays logged in, but the user
        // id and token come back empty.
        signIn(Activity.RESULT_OK, signedIn("42", "token-42").putExtra("expires_in", 0L));
        assertTrue(AppActivity.fbIsLoggedIn());
        assertEquals("", AppActivity.fbGetUserId());
        assertEquals("", AppActivity.fbGetAccessToken());
    }

    @Test
    public void logOutDropsToken() {
        signIn(Activity.RESULT_OK, signedIn("42", "token-42"));
        AppActivity.fbLogout();
        assertFalse(AppActivity.fbIsLoggedIn());
    }

    @Test
    public void requestDialogIsFullScreenTitledAndLogsInvitedIdsOnSend() {
        Robolectric.buildActivity(AppActivity.class).setup();
        String params = "{\"Title\":\"Invite\",\"message\":\"Play with me\",\"to\":\"11,22\"}";
        AppActivity.fbShowDialog("apprequests", params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The params' Title key becomes the dialog's title.
        assertEquals("Invite", shadowOf(dialog).getTitle().toString());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        press(dialog, "Send");
        // Send answers with to[0]=11 and to[1]=22 from the to value 11,22, which the controller
        // logs as index->:->id.
        assertTrue(logged("FacebookController").contains("0->:->11"));
        assertTrue(logged("FacebookController").contains("1->:->22"));

        AppActivity.fbShowDialog("apprequests", params);
        press(ShadowDialog.getLatestDialog(), "Cancel");
        // Cancelling must not be logged as an error.
        for (String line : logged("FacebookController")) {
            assertFalse(line, line.startsWith("error:"));
        }
    }
}
