package SDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Tools
{
    public static void CallLua(final String event) {
        // The activity is read on each call, so a recreated activity is used.
        Cocos2dxActivity currentActivity = SdkInterface.getCurrentActivity();
        // Cocos2d-x Lua calls must run on the GL thread, so the event is posted there.
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The Lua global __onUserEvent receives the JSON string as its only argument.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__onUserEvent", event);
            }
        });
    }
}
