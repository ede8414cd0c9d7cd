/*
 * Maps the SDK's error codes to the messages that go with them; getErrorMsg is a plain lookup that
 * returns null for any code not put into the static table, so callers must handle a missing
 * message.
 */
package com.velrizo.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码表: SDK各层回调使用的错误码及其提示
 */
public class Constants {

    private static final Map<Integer, String> ERROR_MSG = new HashMap<Integer, String>();

    static {
        ERROR_MSG.put(-10869604, "支付失败");
        ERROR_MSG.put(-10869608, "登录失败");
        ERROR_MSG.put(-10869609, "支付已取消");
        ERROR_MSG.put(-10869610, "初始化失败");
        ERROR_MSG.put(-10869612, "参数错误");
        ERROR_MSG.put(-10869613, "暂不支持该功能");
        ERROR_MSG.put(-10869801, "网络请求失败");
        ERROR_MSG.put(-10869805, "服务器返回数据为空");
        ERROR_MSG.put(-10869806, "参数错误: activity为空");
        ERROR_MSG.put(-10869808, "服务未初始化");
    }

    /**
     * @return 错误码对应的提示, 表中没有的错误码返回null
     */
    public static String getErrorMsg(int code) {
        return ERROR_MSG.get(code);
    }
}
