// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: a call to a Lua global function is
// handed to the Lua side of the console, which prints "name arg"; the calls are kept in order
// (calls holds each arg, names the matching function name) for tests to read.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    public static final List<String> names = new CopyOnWriteArrayList<String>();

    public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        names.add(luaFunctionName);
        calls.add(value);
        System.out.println(luaFunctionName + " " + value);
        return 0;
    }
}
