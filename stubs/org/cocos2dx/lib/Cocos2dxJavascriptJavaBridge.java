// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here: it logs each
// script it is given where the engine would run it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String js) {
        Log.d("Cocos2dxJavascriptJavaBridge", js);
    }
}
