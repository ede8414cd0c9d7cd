/*
 * Passes event strings from Java to Lua's global __onUserEvent function on the Cocos2d-x GL
 * thread.
 */
package SDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Tools
{
    /**
     * Copied once at class load, so setCurrentActivity must run before Tools is first used.
     */
    private static Cocos2dxActivity currentActivity = SdkInterface.getCurrentActivity();

    public static void CallLua(final String event) {
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__onUserEvent", event);
            }
        });
    }
}
