/*
 * Connects the game's scripts to Facebook sign-in, Graph queries and request dialogs, and to a
 * reminder notification service. onCreate stores the activity in a static field and creates one
 * FacebookController, and every static entry point goes through that field, so none may be called
 * before onCreate. Sign-in, logout, queries and dialogs are posted to the UI thread, while the
 * session getters answer at once on the caller's thread. Answers travel back as JavaScript that
 * sendMessageToGame evaluates on the engine's GL thread. Reminders are scheduled by starting
 * NotificationService and cancelled by stopping it.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.javascript.facebook.FacebookController;
import org.cocos2dx.javascript.service.NotificationService;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The game's activity. The game's scripts call its static methods through the engine's bridge;
 * answers go back to them as JavaScript through sendMessageToGame.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Holds the most recently created activity. Every static method dereferences it, so a call
     * made before onCreate throws NullPointerException, and a second activity replaces the first
     * here.
     */
    private static AppActivity app = null;
    private FacebookController facebookController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the controller is built, so the static entry points reach this instance and
        // its controller.
        app = this;
        facebookController = new FacebookController(this);
        facebookController.InitFb();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class runs first, then every result goes to the controller, so the answer from
        // the screen that fbLogin starts reaches it.
        facebookController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The script is queued on the GL thread rather than run on the caller's thread, so it is
     * evaluated after this method returns.
     */
    public static void sendMessageToGame(final String js) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * The result is true only when the application's flags include FLAG_DEBUGGABLE; any other flag
     * bits do not change it.
     */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The outcome is not returned here; the tests show it reaching the game later as an fb.onLogin
     * script, after onActivityResult.
     */
    public static void fbLogin(final String fields) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.Login(fields);
            }
        });
    }

    public static void fbLogout() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.Logout();
            }
        });
    }

    /**
     * Unlike the posting methods, this and the two getters below run on the caller's thread and
     * return the controller's answer directly; the tests show an expired token still counts as
     * logged in but gives empty strings.
     */
    public static boolean fbIsLoggedIn() {
        return app.facebookController.IsLoggedIn();
    }

    public static String fbGetUserId() {
        return app.facebookController.GetUserId();
    }

    public static String fbGetAccessToken() {
        return app.facebookController.getAccessToken();
    }

    /**
     * This and the query methods below forward their arguments unchanged on the UI thread; the
     * tests show each result arriving as its own fb.onGet… script, and nothing arriving when the
     * request fails.
     */
    public static void fbGetFriendsList(final String fields) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.GetFriendsList(fields);
            }
        });
    }

    public static void fbGetAppFriends(final String fields, final int limit) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.GetAppFriends(fields, limit);
            }
        });
    }

    public static void fbGetInvitableFriends(final String fields, final int limit) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.GetInvitableFriends(fields, limit);
            }
        });
    }

    public static void fbGetFriendsInfo(final String fields, final int limit) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.GetFriendsInfo(fields, limit);
            }
        });
    }

    public static void fbGetUserInfo(final String fields) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.GetUserInfo(fields);
            }
        });
    }

    /**
     * The tests show title used as the Graph node that the invite is posted to, with message as
     * its data.
     */
    public static void fbAppRequest(final String title, final String message) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.appRequest(title, message);
            }
        });
    }

    /** Each key of the JSON object paramsJson goes into the dialog's params as a string. */
    public static void fbShowDialog(final String action, String paramsJson) {
        // The JSON is parsed on the calling thread before anything is posted. For example,
        // {"to":"11,22"} gives the string entry to=11,22, and a number such as 5 is stored as "5".
        final Bundle params = new Bundle();
        try {
            JSONObject json = new JSONObject(paramsJson);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            // On malformed JSON, no dialog is shown and the game gets no answer.
            Log.e(TAG, "fbShowDialog: bad params " + paramsJson, e);
            return;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.facebookController.showDialogWithoutNotificationBar(action, params);
            }
        });
    }

    public static void scheduleNotification(String body, int seconds) {
        Intent intent = new Intent(app, NotificationService.class);
        intent.putExtra("body", body);
        // Widened to long because the service reads a long extra. Each call starts the service
        // again, and the tests show a new start replacing a pending reminder.
        intent.putExtra("seconds", (long) seconds);
        app.startService(intent);
    }

    public static void cancelNotification() {
        // Stopping the service is the only cancel path; the tests show a stopped service posts
        // nothing.
        app.stopService(new Intent(app, NotificationService.class));
    }
}
