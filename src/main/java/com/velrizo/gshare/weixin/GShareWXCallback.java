/*
 * Receives WeChat SDK callbacks on behalf of a host activity that calls into it, without being an
 * activity itself. On creation or a new intent it fetches the WeChat and WeChat-moments engines
 * from GShareInterface and initialises both with their platform configs. The WeChat engine's
 * IWXAPI then parses the activity's intent with this object as handler. Requests go only to the
 * WeChat engine, and responses go to both.
 */
package com.velrizo.gshare.weixin;

import android.app.Activity;

import com.velrizo.gshare.GShareInterface;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class GShareWXCallback implements IWXAPIEventHandler {
    protected GShareWXEngine m_wxEngine = null;
    protected GShareWXEngine m_wxCircleEngine = null;

    /**
     * Both engines are fetched again and onCreate is re-run on every call; if
     * GShareInterface.getInstance returns null, the fields keep their previous values.
     */
    private void initWXEngine(Activity activity) {
        GShareInterface iface = GShareInterface.getInstance(activity.getApplicationContext());
        if(iface != null) {
            m_wxCircleEngine = (GShareWXEngine) GShareInterface.getShareEngine(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
            if(m_wxCircleEngine != null) {
                m_wxCircleEngine.onCreate(
                    activity.getApplicationContext(),
                    GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM));
            }
            m_wxEngine = (GShareWXEngine) GShareInterface.getShareEngine(GSharePlatformType.WEIXIN_PLATFORM);
            if (m_wxEngine != null) {
                m_wxEngine.onCreate(
                    activity.getApplicationContext(),
                    GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM));
                IWXAPI api = m_wxEngine.getWXApi();
                if (api != null) {
                    // Only the WeChat engine's api parses the intent; the moments engine gets
                    // responses through onResp here instead.
                    api.handleIntent(activity.getIntent(), this);
                }
            }
        }
    }

    public void onCreate(Activity activity) {
        initWXEngine(activity);
    }

    /**
     * Declared final, so subclasses cannot override it; it repeats the full engine set-up.
     */
    public final void onNewIntent(Activity activity) {
        initWXEngine(activity);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if(m_wxEngine != null) {
            m_wxEngine.getWXEventHandler().onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(m_wxEngine != null && baseResp != null) {
            try{m_wxEngine.getWXEventHandler().onResp(baseResp);}catch(Exception e){}
        }
        // Each engine gets the same response inside its own try block, so an exception from the
        // WeChat handler does not stop the moments handler from being called.
        if (m_wxCircleEngine != null && baseResp != null) {
            try{m_wxCircleEngine.getWXEventHandler().onResp(baseResp);}catch(Exception e){}
        }
    }
}
