// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: a call to a Lua global function is
// handed to the Lua side of the console, which prints "name arg"; each call's arg is kept in
// order in calls for tests to read.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(value);
        System.out.println(luaFunctionName + " " + value);
        return 0;
    }
}
