/*
 * Exposes static entry points that the Lua side calls to drive the GHome SDK, keeping the host
 * activity, app id and readiness flags in shared static fields. Most calls post their SDK request
 * to the UI thread with runOnUiThread and hand the SDK's callback straight to a matching
 * SdkCallBack method, while the lifecycle forwarders run on the caller's thread. Start-up is a
 * handshake: init creates and initializes the SDK, and GHomeInit sends an initSDK event to Lua
 * only once both finishedInit and finishedLuaInit are true. The four role reports build the same
 * JSON shape, differing mainly in submitType, and send it through doExtend with code 1003.
 */
package SDK;

import android.content.Intent;
import android.util.Log;

import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.nornetia.gameplus.upgrade.UpgradeUtility;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the game's Lua side and the GHome SDK. setCurrentActivity must run
 * before any other method, since nearly every method dereferences currentActivity. SDK results
 * come back through SdkCallBack or through Tools.CallLua.
 */
public class SdkInterface
{
    /**
     * Shared by nearly every method and by Tools; it stays null until setCurrentActivity runs, and
     * any call that dereferences it before then throws NullPointerException.
     */
    private static Cocos2dxActivity currentActivity = null;
    /**
     * Replaced on each Upgrade call; kept in a static so the helper outlives the call that started
     * the async upgrade check.
     */
    private static UpgradeUtility myUpgrade = null;
    /**
     * Callback built by the most recent Upgrade call, holding the network status and upgrade type
     * of that call.
     */
    private static UpgradeCallBack myCallback = null;
    /**
     * Set when Lua reports readiness through GHomeInit("true") or the setter; one of the two gates
     * for the initSDK event.
     */
    public static boolean finishedLuaInit = false;
    /**
     * The other gate for the initSDK event; changed only through setFinishedInit or direct writes,
     * never by init itself.
     */
    public static boolean finishedInit = false;
    /**
     * Passed to SDK initialize and getTicket and echoed in the initSDK event, so setAppId must run
     * before init.
     */
    private static String appId = "";
    private static int appId_int;
    private static String appKey = "";
    /**
     * Cache of the last channel code read by GetChannelCode or getChannelSplashName.
     */
    private static String channelId;
    /**
     * When true, the next GHomeLogin runs Upgrade(0) instead of logging in and then clears the
     * flag, making it one-shot.
     */
    private static boolean upgrade = false;

    /**
     * Reported to Lua as SDKVersion in the initSDK event.
     */
    public static String SDKVersion = "3";
    public static String getCocos2dxWritablePath(){
        return Cocos2dxHelper.getCocos2dxWritablePath();
    }
    
    /**
     * Unlike GHomeLogin, calls login on the caller's thread and skips the upgrade check; any
     * exception is logged under an empty tag and swallowed rather than reported to Lua.
     */
    public static void Login()
    {
        try
        {
            GHome.getInstance().login(currentActivity, new IGHomeApi.Callback() {
                @Override
                public void callback(int code, String msg, Map<String, String> data) {
                    SdkCallBack.loginCallBack(code, msg, data);
                }
            });
        }
        catch(Exception e)
        {
            Log.d("",e.toString());
        }
    }
    
    public static int GetUpgradeCode()
    {
        
        return 0;
    }
    
    /**
     * Starts an asynchronous upgrade check: a fresh UpgradeUtility probes the network once, and
     * that status plus upgradeType go into the callback before InitUpgradeAsync runs, because the
     * callback receives both in its constructor.
     */
    public static void Upgrade(final int upgradeType)
    {
        Cocos2dxActivity activity = currentActivity;
        
        myUpgrade = new UpgradeUtility();
        int networkStatus = myUpgrade.checkNetworkStatus(activity ,false);
        myCallback = new UpgradeCallBack(currentActivity,myUpgrade,networkStatus,upgradeType);
        Log.d("networkStatus = ", "" + networkStatus);
        myUpgrade.InitUpgradeAsync(activity, myCallback);
    }
    
    /**
     * Posts Upgrade(1) to the UI thread; GHomeLogin uses Upgrade(0) for the upgrade it runs in
     * place of login.
     */
    public static void GHomeUpgrade(){
        currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
               Upgrade(1);
            }
        });
    }
    
    /**
     * Runs on the UI thread; create must precede initialize on the same activity, and initialize
     * reads appId at that moment, so setCurrentActivity and setAppId must come first.
     */
    public static void init()
    {
        currentActivity.runOnUiThread(new Runnable(){
                                
            public void run(){
                try
                {
                    GHome.getInstance().create(currentActivity);
                    GHome.getInstance().initialize(currentActivity, appId, new IGHomeApi.Callback() {
                        @Override
                        public void callback(int code, String msg, Map<String, String> data) {
                            SdkCallBack.initCallback(code, msg, data);
                        }
                    });
                }
                catch(Exception e)
                {
                    // A thrown exception is printed to standard output rather than the Android log
                    // and is not rethrown.
                    System.out.print(e.toString());
                }
            }
        });
    }
    
    /**
     * Completes the start-up handshake: the tag "true" marks Lua as ready, any other tag (null
     * included, since equals is called on the literal) leaves the flag as is, and the event is
     * sent only if both flags are true at this moment. Example: SDK init done first, then
     * GHomeInit("true") sends the event; the reverse order makes this call send nothing.
     */
    public static void GHomeInit(final String tag){
        currentActivity.runOnUiThread(new Runnable(){
                                
            public void run(){
                if("true".equals(tag)){
                    finishedLuaInit = true;
                }
                // Not cleared after sending, so each later call with both flags still set sends
                // initSDK again.
                if(finishedInit && finishedLuaInit){
                    // Keys and values here become a flat JSON object of strings; the has* entries
                    // advertise features to Lua as the text "true".
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("event", "initSDK");
                    result.put("SDKVersion", SDKVersion);
                    result.put("result", "Success");
                    result.put("hasSwitchAccount", "true");
                    result.put("appId", appId);
                    result.put("hasShareFunc", "true");
                    result.put("hasNotifaction", "true");
                    

                    // Extra capability reported only when the channel code is A1.
                    if(IsGHomePlatform())
                    {
                        result.put("hasQuestionSubmit", "true");
                    }
                    
                    // CallLua hands the JSON to the GL thread, so Lua receives the event
                    // asynchronously there.
                    Tools.CallLua(new JSONObject(result).toString());
                }
            }
        });
    }
    
    
    /**
     * This and the lifecycle forwarders below it run on the caller's thread, and all but
     * onNewIntent pass the stored activity to the SDK, so setCurrentActivity must already hold the
     * live activity.
     */
    public static void start(){
            GHome.getInstance().onStart(currentActivity);
    }
    
    public static void resume(){
            GHome.getInstance().onResume(currentActivity);
    }
    
    public static void pause(){
            GHome.getInstance().onPause(currentActivity);
    }
    
    public static void stop(){
            GHome.getInstance().onStop(currentActivity);
    }
    
    public static void destory(){
            GHome.getInstance().onDestroy(currentActivity);
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
            GHome.getInstance().onActivityResult(currentActivity, requestCode, resultCode, data);
    }
    
    /**
     * The only forwarder that passes no activity, just the new intent.
     */
    public static void onNewIntent(Intent intent){
            GHome.getInstance().onNewIntent(intent);
    }
    
    public static void onBackPressed(){
            GHome.getInstance().onBackPressed(currentActivity);
    }
    
    public static void onWindowFocusChanged(boolean hasFocus){
            GHome.getInstance().onWindowFocusChanged(currentActivity, hasFocus);
    }
    
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
            GHome.getInstance().onRequestPermissionsResult(currentActivity, requestCode, permissions, grantResults);
    }
    
    /**
     * Reads the channel code from the SDK on each call, caches it in channelId and logs it.
     */
    public static String GetChannelCode()
    {
        channelId = GHome.getInstance().getChannelCode();
        Log.d("channelId = ", channelId);
        return channelId;
    }
	
	/**
	 * Maps a channel code to a splash name, with both G11 and G23 giving bd; any unmapped code, or
	 * a null code, returns null. Example: G40 yields vivo, A1 yields null.
	 */
	public static String getChannelSplashName()
	{
		 String channelRet= null;
         channelId = GHome.getInstance().getChannelCode();
         if("G16".equals(channelId))
         {
        	 channelRet = "anzhi";
         }
         else if("G22".equals(channelId))
         {
        	 channelRet = "dangle";
         }
         else if("G34".equals(channelId))
         {
        	 channelRet = "yyh";
         }
         else if("G36".equals(channelId))
         {
        	 channelRet = "yygame";
         }
         else if ("G40".equals(channelId))
         {
             channelRet = "vivo";
         }
         else if ("G41".equals(channelId))
         {
             channelRet = "liebao";
         }
         else if ("G11".equals(channelId) || "G23".equals(channelId))
         {
             channelRet = "bd";
         }
         else if ("G43".equals(channelId))
         {
             channelRet = "pps";
         }
         
         return channelRet;
	}
    
    /**
     * True only for the channel code A1; comparing from the literal keeps a null code false.
     */
    public static boolean IsGHomePlatform()
    {
        if("A1".equals(GHome.getInstance().getChannelCode())){
        	return true;
        }else{
        	return false;
        }
    }
    
    public static Cocos2dxActivity getCurrentActivity(){
        return currentActivity;
    }
    
    /**
     * Must run before any other method here and before Tools is first loaded, since Tools copies
     * this value once.
     */
    public static void setCurrentActivity(Cocos2dxActivity activity){
        currentActivity = activity;
    }

    public static String getAppid(){
        return appId;
    }

    /**
     * Read later by init, GHomeInit and GHomeGetTicket, so set it before those.
     */
    public static void setAppId(String appid){
        appId = appid;
    }
    
    public static boolean getFinishedInit(){
        return finishedInit;
    }
    
    /**
     * Setting true here does not send initSDK by itself; only a later GHomeInit call checks the
     * flags.
     */
    public static void setFinishedInit(boolean init){
        finishedInit = init;
    }
    
    public static boolean getFinishedLuaInit(){
        return finishedLuaInit;
    }
    
    public static void setFinishedLuaInit(boolean init){
        finishedLuaInit = init;
    }
    
    public static void SetUserInfo(final int id,final String role,final String exdata)
    {
    }
    
    /**
     * Login path taken from Lua: on the UI thread it either runs the pending upgrade once or
     * starts SDK login, with the result going to SdkCallBack.loginCallBack.
     */
    public static void GHomeLogin(){
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                if(upgrade)
                {
                    Upgrade(0);
                    // Cleared after Upgrade(0) so the next GHomeLogin logs in instead.
                    upgrade = false;
                }
                else
                {
                    GHome.getInstance().login(currentActivity, new IGHomeApi.Callback() {
                        @Override
                        public void callback(int code, String msg, Map<String, String> data) {
                            SdkCallBack.loginCallBack(code, msg, data);
                        }
                    });
                }
            }
        });
    }
    
    public static void GHomeLogout(){
        // Logs on the caller's thread before posting, so currentActivity is dereferenced here as
        // well as in the task.
        Log.e("cw", "============ GHomeLogout ==============" + currentActivity.getLocalClassName());
        currentActivity.runOnUiThread(new Runnable(){
	            public void run(){
	            	GHome.getInstance().logout(currentActivity, new IGHomeApi.Callback() {
	            	    @Override
	            	    public void callback(int code, String msg, Map<String, String> data) {
	            	        // Logout result is routed to SdkCallBack.logoutCallBack on whatever
	            	        // thread the SDK uses for it.
	            	        SdkCallBack.logoutCallBack(code, msg, data);
	            	    }
	            	});
	            }
        });
    }

    /**
     * Switches account on the UI thread and hands the result to SdkCallBack.switchAccountCallBack.
     */
    public static void GHomeSwitchAccount(){
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
            	GHome.getInstance().switchAccount(currentActivity, new IGHomeApi.Callback() {
            	    @Override
            	    public void callback(int code, String msg, Map<String, String> data) {
            	        SdkCallBack.switchAccountCallBack(code, msg, data);
            	    }
            	});
            }
        });
    }
    
    /**
     * Same shape as GHomeLogout, but calls the SDK writtenOff action and routes its result to
     * SdkCallBack.wirttenOff.
     */
    public static void GHomeWrittenOff(){
    	Log.e("cw", "============ GHomeWrittenOff ==============" + currentActivity.getLocalClassName());
        currentActivity.runOnUiThread(new Runnable(){
	            public void run(){
	            	GHome.getInstance().writtenOff(currentActivity, new IGHomeApi.Callback() {
	            	    @Override
	            	    public void callback(int code, String msg, Map<String, String> data) {
	            	        SdkCallBack.wirttenOff(code, msg, data);
	            	    }
	            	});
	            }
        });
    }
    
    /**
     * The four order fields are captured as finals for the UI-thread task and passed to the SDK
     * unchanged; the outcome goes to SdkCallBack.payCallBack.
     */
    public static void GHomePay(final String orderId, final String areaId, final String productId, final String extern)
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
            	GHome.getInstance().pay(currentActivity, orderId, areaId, productId, extern, new IGHomeApi.Callback() {
            	    @Override
            	    public void callback(int code, String msg, Map<String, String> data) {
            	        SdkCallBack.payCallBack(code, msg, data);
            	    }
            	});
            }
        });
    }
    
    /**
     * Requests the area configuration; results arrive only through
     * SdkCallBack.getAreaConfigCallBack.
     */
    public static void GHomeGetAreaConfig()
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                GHome.getInstance().getAreaConfig(currentActivity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        SdkCallBack.getAreaConfigCallBack(code, msg, data);
                    }
                });
    	    }
        });
    }
    
    /**
     * Requests the product configuration; the result goes to SdkCallBack.getProductfigCallBack.
     */
    public static void GHomeGetProductConfig()
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                GHome.getInstance().getProductConfig(currentActivity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        SdkCallBack.getProductfigCallBack(code, msg, data);
                    }
                });
    	    }
        });
    }
    
    /**
     * Combines the stored appId with the given areaId, so setAppId must have run; the ticket comes
     * back through SdkCallBack.getTicketCallBack.
     */
    public static void GHomeGetTicket(final String areaId)
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                GHome.getInstance().getTicket(currentActivity, appId, areaId, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        SdkCallBack.getTicketCallBack(code, msg, data);
                    }
                });
    	    }
        });
    }
    
    /**
     * Tells the SDK which area was entered; there is no callback, so Lua gets no confirmation.
     */
    public static void GHomeLoginArea(final String areaId)
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                GHome.getInstance().loginArea(currentActivity, areaId);
    	    }
        });
    }
    
    /**
     * Reports entering a server with role data; the submitType argument is not read, the JSON
     * always says enterServer.
     */
    public static void GHomeReportRole(final String submitType, final String roleId, final String roleName, final String roleLevel, final int  zoneId, final String zoneName){
        SetUserInfo(zoneId, roleName, "");
        currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
                // 角色数据上报   
            	JSONObject JO=new JSONObject();//建立JSON对象 
                try
                {
                    JO.put("submitType", "enterServer");
                    // org.json's put removes the key when the value is null, so a null roleId,
                    // roleName, roleLevel or zoneName is left out of the JSON instead of failing.
                    JO.put("roleId", roleId);
                    JO.put("roleName", roleName);
                    JO.put("roleLevel", roleLevel);
                    // zoneId goes in as an int, so it serializes as a JSON number while the other
                    // fields are strings.
                    JO.put("zoneId", zoneId);
                    JO.put("zoneName", zoneName);
                    // From here the fields are fixed placeholder strings, identical in all four
                    // role reports.
                    JO.put("roleCreateTime", "0");
                    JO.put("roleLevelUpdateTime", "0");
                    JO.put("roleBalance", "0");
                    JO.put("vipLevel", "0");
                    JO.put("partyName", "无");
                    JO.put("professionid", "0");
                    JO.put("Private", "无");
                    JO.put("gender", "无");
                    JO.put("payTotal", "0");
                    JO.put("remainCoinNum", "0");
                    JO.put("professionroleid", "0");
                    JO.put("professionrolename", "无");
                    JO.put("power", "0");
                    JO.put("experience", "0");
                    JO.put("balance", "0");
                    JO.put("partyid", "0");
                    JO.put("partyroleid", "0");
                    JO.put("partyrolename", "无");
                }
                catch (JSONException e)
                {
                    // A failed put only prints a stack trace; the report is still sent with
                    // whatever fields were added before it.
                    e.printStackTrace();
                }
                
                HashMap<String, String> param = new HashMap<String, String>();
                // Only this enter-server report adds ucAction; the exit, level-up and create-role
                // reports send data alone.
                param.put("ucAction", "loginGameRole");
                param.put("data", JO.toString());
                Log.d("reportRole = ",JO.toString());
                // Code 1003 is shared by all four role reports; the result is only logged and
                // never forwarded to Lua.
                GHome.getInstance().doExtend(currentActivity, 1003, param, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Log.d("reportRole code = ", "" + code);
                        Log.d("message = ", msg);
                    }
                });
    	    }
        });
        
    }
    
    /**
     * Sends extend code 1008 with no parameters; the outcome is only logged.
     */
    public static void GHomeEnterGame()
    {
        currentActivity.runOnUiThread(new Runnable() {

            public void run(){
                GHome.getInstance().doExtend(currentActivity, 1008, null, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Log.d("enterGame code = ", "" + code);
                        Log.d("message = ", msg);
                    }
                });
            }
        });

    }
    
    /**
     * Same payload as GHomeReportRole but with submitType exitServer, no ucAction entry and no log
     * of the JSON; SetUserInfo is not called and the submitType argument is again unread.
     */
    public static void GHomeReportRoleexit(final String submitType, final String roleId, final String roleName, final String roleLevel, final int  zoneId, final String zoneName){
        currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
                // 角色数据上报   
                JSONObject JO=new JSONObject();//建立JSON对象 
                try
                {
                    JO.put("submitType", "exitServer");
                    JO.put("roleId", roleId);
                    JO.put("roleName", roleName);
                    JO.put("roleLevel", roleLevel);
                    JO.put("zoneId", zoneId);
                    JO.put("zoneName", zoneName);
                    JO.put("roleCreateTime", "0");
                    JO.put("roleLevelUpdateTime", "0");
                    JO.put("roleBalance", "0");
                    JO.put("vipLevel", "0");
                    JO.put("partyName", "无");
                    JO.put("professionid", "0");
                    JO.put("Private", "无");
                    JO.put("gender", "无");
                    JO.put("payTotal", "0");
                    JO.put("remainCoinNum", "0");
                    JO.put("professionroleid", "0");
                    JO.put("professionrolename", "无");
                    JO.put("power", "0");
                    JO.put("experience", "0");
                    JO.put("balance", "0");
                    JO.put("partyid", "0");
                    JO.put("partyroleid", "0");
                    JO.put("partyrolename", "无");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("data", JO.toString());
                GHome.getInstance().doExtend(currentActivity, 1003, param, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Log.d("reportRole code = ", "" + code);
                        Log.d("message = ", msg);
                    }
                });
            }
        });
    }
    
    /**
     * Level-up report: same fixed fields with submitType levelUp; the argument of that name is not
     * read.
     */
    public static void GHomeReportRoleLevelUp(final String submitType, final String roleId, final String roleName, final String roleLevel, final int  zoneId, final String zoneName){
        currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
                // 角色数据上报   
                JSONObject JO=new JSONObject();//建立JSON对象 
                try
                {
                    JO.put("submitType", "levelUp");
                    JO.put("roleId", roleId);
                    JO.put("roleName", roleName);
                    JO.put("roleLevel", roleLevel);
                    JO.put("zoneId", zoneId);
                    JO.put("zoneName", zoneName);
                    JO.put("roleCreateTime", "0");
                    JO.put("roleLevelUpdateTime", "0");
                    JO.put("roleBalance", "0");
                    JO.put("vipLevel", "0");
                    JO.put("partyName", "无");
                    JO.put("professionid", "0");
                    JO.put("Private", "无");
                    JO.put("gender", "无");
                    JO.put("payTotal", "0");
                    JO.put("remainCoinNum", "0");
                    JO.put("professionroleid", "0");
                    JO.put("professionrolename", "无");
                    JO.put("power", "0");
                    JO.put("experience", "0");
                    JO.put("balance", "0");
                    JO.put("partyid", "0");
                    JO.put("partyroleid", "0");
                    JO.put("partyrolename", "无");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("data", JO.toString());
                Log.d("reportRole = ",JO.toString());
                GHome.getInstance().doExtend(currentActivity, 1003, param, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Log.d("reportRole code = ", "" + code);
                        Log.d("message = ", msg);
                    }
                });
            }
        });
    }

    /**
     * Create-role report with submitType createRole; apart from that value it matches the level-up
     * report, including the logged JSON.
     */
    public static void GHomeCreateRole(final String submitType, final String roleId, final String roleName, final String roleLevel, final int  zoneId, final String zoneName){
        currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
                // 角色数据上报   
                JSONObject JO=new JSONObject();//建立JSON对象 
                try
                {
                    JO.put("submitType", "createRole");
                    JO.put("roleId", roleId);
                    JO.put("roleName", roleName);
                    JO.put("roleLevel", roleLevel);
                    JO.put("zoneId", zoneId);
                    JO.put("zoneName", zoneName);
                    JO.put("roleCreateTime", "0");
                    JO.put("roleLevelUpdateTime", "0");
                    JO.put("roleBalance", "0");
                    JO.put("vipLevel", "0");
                    JO.put("partyName", "无");
                    JO.put("professionid", "0");
                    JO.put("Private", "无");
                    JO.put("gender", "无");
                    JO.put("payTotal", "0");
                    JO.put("remainCoinNum", "0");
                    JO.put("professionroleid", "0");
                    JO.put("professionrolename", "无");
                    JO.put("power", "0");
                    JO.put("experience", "0");
                    JO.put("balance", "0");
                    JO.put("partyid", "0");
                    JO.put("partyroleid", "0");
                    JO.put("partyrolename", "无");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("data", JO.toString());
                Log.d("reportRole = ",JO.toString());
                GHome.getInstance().doExtend(currentActivity, 1003, param, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Log.d("reportRole code = ", "" + code);
                        Log.d("message = ", msg);
                    }
                });
            }
        });
    }
    
    /**
     * Maps flag to a boolean before posting: only 1 means true, so 0, 2 or -1 all pass false;
     * position is checked on the UI thread.
     */
    public static void GHomeShowFloatIcon(final int flag, final int position){
        boolean bflag = (flag == 1)? true:false;
        Log.d("showFloatIcon", ""+bflag);
        final boolean showFloatIcon = bflag;
        currentActivity.runOnUiThread(new Runnable(){

            public void run(){
                // positions outside 0..7 leave the icon untouched
                switch (position) {
                // Each case passes the same value it matched, so the switch acts only as a range
                // filter.
                case 1:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 1);
                    break;
                case 2:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 2);
                    break;
                case 3:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 3);
                    break;
                case 4:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 4);
                    break;
                case 5:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 5);
                    break;
                case 6:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 6);
                    break;
                case 7:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 7);
                    break;
                case 0:
                    GHome.getInstance().showFloatIcon(currentActivity, showFloatIcon, 0);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Calls extend code 1005 with no parameters and routes the result to
     * SdkCallBack.exitPageCallBack; the str argument is not read.
     */
    public static void GHomeExitPage(String str)
    {
        currentActivity.runOnUiThread(new Runnable(){
            public void run(){
                GHome.getInstance().doExtend(currentActivity, 1005, null, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        SdkCallBack.exitPageCallBack(code, msg, data);
                    }
                });
        	}
        });
    }
}
