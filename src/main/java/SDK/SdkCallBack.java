/*
 * Turns SDK callback results into JSON text for the Lua side. Each static handler copies the
 * incoming string params into a new map, adds an "event" name and a "result" string chosen from
 * the integer code, and passes the JSON to Tools.CallLua. initCallback is the only handler that
 * checks SdkInterface.getFinishedLuaInit first, so its messages are dropped until that flag is
 * true. Its default branch also marks SdkInterface init as finished on code 0. The two config
 * handlers send the parsed "data" param itself on success, not the params map.
 */
package SDK;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCallBack
{
    public static boolean agreepricy = false;

    public static void initCallback(int code, String message, Map<String, String> params)
    {
        Log.d("init code = ", code + "");
        Log.d("message = ", message);

        // Copying keeps the caller's map unchanged, and each put below overrides any key of the
        // same name in params. For example, a "result" entry from the SDK is replaced. The HashMap
        // copy constructor throws on a null params map.
        Map callBackTable = new HashMap(params);
        // Codes 1 and 4 both report a successful logout, and 3 reports an extended login with
        // userid and ticket. Code 5 sends params unchanged, and every other code, including 0, is
        // treated as an init result.
        switch (code)
        {
            case 1:
            {
                callBackTable.put("event", "logout");
                callBackTable.put("result", "Success");
            }
            break;
            case 3:
            {
                System.out.println("userid=" + params.get("userid"));
                callBackTable.put("event", "extendLogin");
                callBackTable.put("userid", params.get("userid"));
                callBackTable.put("ticket", params.get("ticket"));
                callBackTable.put("result", "Success");
            }
            break;
            case 4:
            {
                callBackTable.put("event", "logout");
                callBackTable.put("result", "Success");
            }
            break;
            // only the incoming parameters are forwarded for this code
            case 5:
            {

            }
            break;
            default:
            {
                callBackTable.put("hasSwitchAccount", "true");
                callBackTable.put("appId", SdkInterface.getAppid());
                callBackTable.put("hasShareFunc", "true");
                callBackTable.put("hasNotifaction", "true");
                callBackTable.put("event", "initSDK");
                callBackTable.put("SDKVersion", SdkInterface.SDKVersion);
                callBackTable.put("hasWebPlatformUI", "false");
                // When this check is false, the hasQuestionSubmit key is absent rather than
                // "false", unless params already carried it.
                if (SdkInterface.IsGHomePlatform())
                    callBackTable.put("hasQuestionSubmit", "true");

                // Only code 0 reaches here as success. For example, code 2 still sends the init
                // capability keys, but with result "Failed" and without setFinishedInit being
                // called.
                if (code == 0)
                {
                    SdkInterface.setFinishedInit(true);
                    callBackTable.put("result", "Success");
                } else
                {
                    callBackTable.put("result", "Failed");
                }
            }
            break;
        }
        JSONObject jsonObject = new JSONObject(callBackTable);
        // Without this check the message is never sent, not queued, so an init result that arrives
        // before Lua is ready is lost.
        if (SdkInterface.getFinishedLuaInit())
        {
            Tools.CallLua(jsonObject.toString());
        }
    }

    public static void loginCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("login code = ", "" + code);
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "login");

        if (code == 0)
        {
            System.out.println("userid=" + params.get("userid"));
            callBackTable.put("result", "Success");
        } else
        {
            // Any nonzero code other than -100 counts as a failure, so a user cancel is the only
            // outcome Lua can tell apart from an error.
            if (code == -100)
                callBackTable.put("result", "Cancel");
            else
                callBackTable.put("result", "Failed");
        }
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void logoutCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("logout code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "logout");
        // Failure is the starting value, so every code except 0 reports "Failed".
        Object result = "Failed";
        if(code==0){
            result = "Success";
        }

        callBackTable.put("result", result);
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void payCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("pay code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "pay");
        Object result = "Failed";
        if(code==0){
            result = "Success";
        }
        callBackTable.put("result", result);
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void switchAccountCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("switchaccount code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "switchAccount");
        // Like login, this handler reports -100 as "Cancel" instead of "Failed".
        Object result = "Failed";
        if(code==0){
            result = "Success";
        }else if(code==-100){
            result = "Cancel";
        }
        callBackTable.put("result", result);
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void wirttenOff(int code, String message, Map<String, String> params)
    {
        Log.d("logout code = ", "" + code);
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        // The event name sent to Lua here is "writtenoff", and code 0 is the only success value.
        callBackTable.put("event", "writtenoff");
        Object result = "Failed";
        if(code==0){
            result = "Success";
        }
        callBackTable.put("result", result);
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void exitPageCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "exitPage");
        // other codes leave "result" as given in params
        if(code == -10869613){
            callBackTable.put("result", "NotSupported");
        }else if(code==0){
            callBackTable.put("result", "Success");
        }
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());

        // The log runs after the Lua call, so it records exactly the text that was sent.
        Log.d("exitPageCallBack = ", jsonObject.toString());

    }

    public static void getTicketCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "getTicket");
        // The failure string in this handler and the two config handlers is "Faild", not the
        // "Failed" used elsewhere. Lua code that compares results must match each spelling
        // exactly.
        Object result = "Faild";
        if(code ==0){
            result = "Success";
        }
        callBackTable.put("result", result);
        JSONObject jsonObject = new JSONObject(callBackTable);
        Tools.CallLua(jsonObject.toString());
    }

    public static void getAreaConfigCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "getAreaConfig");
        Object result = "Faild";
        // On success, the "data" param must hold a JSON object. That object, with event and result
        // added, is what Lua receives, so the other params and message are not forwarded.
        if(code == 0){
            String luastr = params.get("data");
            JSONObject jsonobject  =null;
            try {
                // If the text does not parse as a JSON object, the catch replaces the message with
                // the params map marked "Faild". Lua then gets a failure even though the code was
                // 0.
                jsonobject = new JSONObject(luastr);
                jsonobject.put("event","getAreaConfig");
                jsonobject.put("result", "Success");
            } catch (JSONException e) {
                e.printStackTrace();
                callBackTable.put("result", "Faild");
                jsonobject = new JSONObject(callBackTable);
            }
            // Both the parsed path and the fallback path reach this single send, so Lua gets
            // exactly one message per call.
            Tools.CallLua(jsonobject.toString());
        }else{
            callBackTable.put("result", result);
            JSONObject jsonObject = new JSONObject(callBackTable);
            Tools.CallLua(jsonObject.toString());
        }
    }

    public static void getProductfigCallBack(int code, String message, Map<String, String> params)
    {
        Log.d("code = ", code + "");
        Log.d("message = ", message);

        Map callBackTable = new HashMap(params);
        callBackTable.put("event", "getProductConfig");
        Object result = "Faild";
        // Works the same way as getAreaConfigCallBack: "data" is parsed and forwarded on code 0,
        // and the params map is used on failure or on a parse error. Only the event name differs,
        // "getProductConfig".
        if(code == 0){
            String luastr = params.get("data");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(luastr);
                jsonObject.put("event","getProductConfig");
                jsonObject.put("result", "Success");

            } catch (JSONException e) {
                e.printStackTrace();
                callBackTable.put("result", "Faild");
                jsonObject = new JSONObject(callBackTable);
            }
            Tools.CallLua(jsonObject.toString());
        }else {
            callBackTable.put("result", result);
            JSONObject jsonObject = new JSONObject(callBackTable);
            Tools.CallLua(jsonObject.toString());
        }
    }


}
