/*
 * Connects the Facebook Android SDK to a JavaScript game layer. Each public method starts an SDK
 * action: init, login, logout, Graph API queries, an app-request POST or a web dialog. Results
 * arrive asynchronously and are turned into a JavaScript snippet that calls a handler on the
 * module required as "facebookPlugin", which is then passed to AppActivity.sendMessageToGame.
 * String payloads go through formatStr so they can sit inside a double-quoted JavaScript literal.
 * Login outcomes come through a callback tied to the CallbackManager built in the constructor, so
 * the host activity must forward its results to onActivityResult; Graph methods read the SDK's
 * current access token at call time instead of storing one.
 */
package org.cocos2dx.javascript.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Vector;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookController {
    private static final String TAG = "FacebookController";
    /**
     * Set once in the constructor and used as the context for SDK init, App Link lookup, login and
     * dialogs.
     */
    private AppActivity mActivity;

    /**
     * Holds the link between forwarded activity results and the login callback registered in the
     * constructor; unless results reach it through onActivityResult, none of onSuccess, onCancel
     * or onError fires.
     */
    private CallbackManager callbackManager;

    /**
     * Registers one login callback on the shared LoginManager instance, so every later Login call
     * reports back through it as a fb.onLogin call with "suc" or "fail".
     */
    public FacebookController(AppActivity mActivity) {
        this.mActivity = mActivity;

        callbackManager = CallbackManager.Factory.create();


        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String userID = accessToken.getUserId();

                Log.d(TAG, "userId:" + userID);
                // The user id is escaped before it goes inside the double-quoted literal, so an id
                // of 123 yields fb.onLogin("suc","123").
                String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                        "    fb.onLogin(\"suc\",\"%s\");", formatStr(String.valueOf(userID)));
                AppActivity.sendMessageToGame(js);
            }

            @Override
            public void onCancel() {
                String js = " let fb = require(\"facebookPlugin\");\n" +
                        "    fb.onLogin(\"fail\",\"cancel by user\");";
                AppActivity.sendMessageToGame(js);
            }

            @Override
            public void onError(FacebookException e) {
                // String.valueOf turns a null message into the text "null", so formatStr never
                // receives null here.
                String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                        "    fb.onLogin(\"fail\",\"%s\");", formatStr(String.valueOf(e.getMessage())));
                AppActivity.sendMessageToGame(js);
            }
        });

    }

    public void activateApp() {
    }

    public void deactivateApp() {

    }

    /**
     * Initialises the SDK with the application context, logs the App Link target URL of the
     * launching intent if there is one, and activates app event logging. When
     * AppActivity.isApkInDebug reports a debug build, it also turns on SDK debug mode with
     * app-event logging.
     */
    public void InitFb() {

        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        // Gives null when the activity was not opened through an App Link, in which case nothing
        // is logged.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }
        AppEventsLogger.activateApp(mActivity);

        boolean debug = AppActivity.isApkInDebug(mActivity);

        AppEventsLogger.activateApp(mActivity.getApplication());
        if (debug) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    /**
     * The whole fields string becomes a single element of the permission list, so "public_profile"
     * requests just that permission and a comma-separated string is not split; the outcome arrives
     * through the callback registered in the constructor.
     */
    public void Login(String fields) {
        Log.d(TAG, "Facebook login :" + fields);

        LoginManager lm = LoginManager.getInstance();
        // Audience and behaviour are set to their current values, so the manager's settings stay
        // as they were.
        lm.setDefaultAudience(lm.getDefaultAudience());
        lm.setLoginBehavior(lm.getLoginBehavior());
        lm.logInWithReadPermissions(mActivity, Arrays.asList(fields));
    }

    public void Logout() {
        Log.d(TAG, "Facebook fbLogout");
        LoginManager lm = LoginManager.getInstance();
        lm.logOut();
    }

    public String formatStr(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 end a line in older JavaScript source, so they are escaped
                // even though Java treats them as ordinary characters.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing when there is no current token. Otherwise it asks for the user's friends with
     * the given fields; on success it sends fb.onGetFriendsList with the array as escaped text,
     * and on error it only logs, so the game gets no message.
     */
    public void GetFriendsList(String fields) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Log.d(TAG, "Facebook GetFriendsList ");

            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            Log.d(TAG, "GetFriendsList");
                            Log.d(TAG, "response:" + response.toString());

                            if (response.getError() == null) {
                                Log.d(TAG, "array:" + array);


                                // Stays empty when join throws, since the exception is ignored.
                                String object_list = "";
                                try {
                                    if (array != null) {
                                        // join gives the elements separated by commas, without the
                                        // surrounding brackets, which are added after escaping.
                                        object_list = array.join(",");
                                    } else {
                                        object_list = "";
                                    }

                                } catch (JSONException e) {

                                }
                                // Escaping comes before the brackets are added. For example,
                                // {"id":"1"} and {"id":"2"} join to {"id":"1"},{"id":"2"}, escape
                                // to {\"id\":\"1\"},{\"id\":\"2\"}, and are then bracketed. An
                                // empty or null array ends up as "[]".
                                object_list = formatStr(object_list);
                                object_list = "[" + object_list + "]";

                                Log.d(TAG, "onGetFriendsList OK,start to call js");
                                // The escaped array sits inside double quotes, so the handler
                                // receives a string to parse, not an array.
                                String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                                        "    fb.onGetFriendsList(\"%s\");", object_list);
                                Log.d(TAG, "will send :" + js);
                                AppActivity.sendMessageToGame(js);
                            } else {
                                Log.d(TAG, "onGetFriendsList Fail. " + response.getError().toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);// fields contains which field you need to get
            request.setParameters(parameters);
            request.executeAsync();
        }
    }


    /**
     * Builds the same newMyFriendsRequest as GetFriendsList, so the two differ only in the extra
     * limit parameter and in calling fb.onGetAppFriends.
     */
    public void GetAppFriends(String fields, int limit) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {

                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            Log.d(TAG, "GetAppFriends");
                            Log.d(TAG, "response:" + response.toString());
                            if (response.getError() == null) {
                                Log.d(TAG, "array:" + array);
                                String object_list = "";
                                try {
                                    if (array != null) {
                                        object_list = array.join(",");
                                    } else {
                                        object_list = "";
                                    }
                                } catch (JSONException e) {

                                }

                                object_list = formatStr(object_list);
                                object_list = "[" + object_list + "]";
                                Log.d(TAG, "GetAppFriends OK,start to call js");
                                String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                                        "    fb.onGetAppFriends(\"%s\");", object_list);
                                Log.d(TAG, "will send :" + js);
                                AppActivity.sendMessageToGame(js);

                            } else {
                                Log.d(TAG, "GetAppFriends Fail. :" + response.getError().toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);// fields contains which field you need to get
            parameters.putInt("limit", limit);
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Unlike the friend methods, it has no token check and reads the "data" array of a plain graph
     * path request to /me/invitable_friends itself, sending fb.onGetInvitableFriends on success
     * and only logging on error.
     */
    public void GetInvitableFriends(String fields, int limit) {


        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, "GetInvitableFriends");
                Log.d(TAG, "response:" + response.toString());

                if (response.getError() == null) {

                    JSONObject obj = response.getJSONObject();
                    JSONArray data = null;
                    if (obj != null) {
                        data = obj.optJSONArray("data");
                    }

                    // toString keeps the array's own brackets, so none are added after formatStr;
                    // "[]" is used when the body or its data field is missing.
                    String object_list = (data != null) ? data.toString() : "[]";
                    Log.d(TAG, "data:" + data);

                    object_list = formatStr(object_list);
                    Log.d(TAG, "GetInvitableFriends OK,start to call js");
                    String js = String.format("let fb = require(\"facebookPlugin\");\n" +
                                    "    fb.onGetInvitableFriends(\"%s\");",
                            object_list);
                    Log.d(TAG, "will send :" + js);
                    AppActivity.sendMessageToGame(js);

                } else {

                    Log.d(TAG, "GetInvitableFriends Fail. " + response.getError().toString());
                }
            }
        });

        Bundle params = new Bundle();
        params.putString("fields", fields);// fields contains which field you need to get
        params.putInt("limit", limit);
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Follows the GetAppFriends flow but calls fb.onGetFriendsInfo, and it builds the request with
     * the current token without checking it first.
     */
    public void GetFriendsInfo(String fields, int limit) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        Log.d(TAG, "onGetFriendsInfo");
                        Log.d(TAG, "response:" + response.toString());
                        if (response.getError() == null) {
                            String object_list = "";
                            try {
                                if (array != null) {
                                    object_list = array.join(",");
                                } else {
                                    object_list = "";
                                }

                            } catch (JSONException e) {

                            }
                            object_list = formatStr(object_list);
                            object_list = "[" + object_list + "]";
                            Log.d(TAG, "onGetFriendsInfo OK,start to call js");
                            String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                                    "    fb.onGetFriendsInfo(\"%s\");", object_list);
                            Log.d(TAG, "will send :" + js);
                            AppActivity.sendMessageToGame(js);

                        } else {
                            Log.d(TAG, "onGetFriendsInfo Fail. " + response.getError().toString());

                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);// fields contains which field you need to get
        parameters.putInt("limit", limit);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Requests the current user's object with the chosen fields and sends its escaped JSON text to
     * fb.onGetUserInfo; without a token nothing is requested or sent.
     */
    public void GetUserInfo(String fields) {
        Log.d(TAG, "GetUserInfo  fields: " + fields);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.d(TAG, "OnGetUserInfo");
                            Log.d(TAG, "response:" + response.toString());
                            if (response.getError() == null) {

                                Log.d(TAG, "object:" + object.toString());

                                Log.d(TAG, "GetUserInfo OK,start to call js");
                                // The whole object is serialised and escaped, so the game receives
                                // text such as {"id":"1","name":"A"} as a string to parse.
                                String obj = object.toString();
                                obj = formatStr(obj);
                                String js = String.format(" let fb = require(\"facebookPlugin\");\n" +
                                        "    fb.onGetUserInfo(\"%s\");", obj);
                                Log.d(TAG, "will send :" + js);
                                AppActivity.sendMessageToGame(js);

                            } else {
                                Log.d(TAG, "GetUserInfo Fail. " + response.getError().toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);
            request.setParameters(parameters);
            request.executeAsync();
        }

    }

    public void AppRequest(String fields, String info) {
    }


    /**
     * True whenever a current token exists, even an expired one, while GetUserId and
     * getAccessToken return "" for an expired token.
     */
    public boolean IsLoggedIn() {
        boolean logined = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            logined = true;
        }

        return logined;
    }

    /**
     * Gives the token's user id, or an empty string when there is no token or it has expired.
     */
    public String GetUserId() {
        String UserID = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            UserID = accessToken.getUserId();
        }
        return UserID;
    }

    /**
     * Gives the raw token string under the same rule as GetUserId: empty when there is no token or
     * it has expired.
     */
    public String getAccessToken() {
        String rc = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            rc = accessToken.getToken();
        }
        return rc;
    }

    /**
     * The host activity's onActivityResult must call this so that the login flow started by Login
     * can report through the callback registered in the constructor.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * POSTs to the graph path "/" + title + "/apprequests" with action_type INVITE, the message as
     * data and the current user's id as object_id; the response is only logged. A current access
     * token is required for object_id to be read.
     */
    public void appRequest(String title, String message) {

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + title + "/apprequests",
                null,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d(TAG, response.toString());
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("action_type", "INVITE");
        parameters.putString("data", message);
        parameters.putString("object_id", AccessToken.getCurrentAccessToken().getUserId());
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Builds a web dialog for the given action and parameters, takes its title from the "Title"
     * key of those parameters, makes its window fullscreen and shows it. On completion a cancel
     * counts as success; a result bundle is read for the request id and for recipient ids under
     * the keys to[0] through to[49].
     */
    public void showDialogWithoutNotificationBar(String title, Bundle AppRequestParams) {

        Log.d(TAG, "showDialogWithoutNotificationBar");
        WebDialog dialog = (new WebDialog.Builder(mActivity, FacebookSdk.getApplicationId(), title, AppRequestParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                Log.d(TAG, "showDialogWithoutNotificationBar onComplete");

                // A user cancel arrives as FacebookOperationCanceledException and goes on to the
                // values branch, where a null bundle is skipped.
                if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                    Log.d(TAG, "error:" + error.toString());
                } else {

                    if (values != null) {

                        CharSequence request_id = values.getCharSequence("request");
                        Vector<String> ids = new Vector<String>();
                        int nCount = 0;
                        // collect the invited user ids returned as to[0], to[1], ...
                        for (int i = 0; i < 50; ++i) {
                            String key = "to[" + i + "]";
                            String id = values.getString(key);
                            // Missing or empty keys are skipped rather than ending the loop, so
                            // gaps in the numbering are allowed and at most 50 ids are gathered.
                            if (id != null && !(id.equalsIgnoreCase(""))) {
                                Log.d(TAG, i + "->:->" + id);
                                ids.add(id);
                                nCount++;
                            }
                        }
                    }
                }

            }
        })
                .build();


        Window dialog_window = dialog.getWindow();
        dialog.setTitle(AppRequestParams.getString("Title"));
        // Passing FLAG_FULLSCREEN as both flag and mask hides the status bar while the dialog is
        // shown.
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }


}
