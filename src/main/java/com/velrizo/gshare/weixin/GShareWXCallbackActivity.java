/*
 * An activity form of the same WeChat callback: it sets up both share engines, then lets the
 * WeChat engine's IWXAPI parse its launch or new intent with itself as handler. Requests reach
 * only the WeChat engine, responses reach both, and each callback ends with finish().
 */
package com.velrizo.gshare.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrizo.gshare.GShareInterface;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class GShareWXCallbackActivity extends Activity implements IWXAPIEventHandler {
    protected GShareWXEngine m_wxEngine = null;
    protected GShareWXEngine m_wxCircleEngine = null;

    private void initWXEngine() {
        initWXEngineForGShare(this.getApplicationContext());
        // Intent parsing depends on the WeChat engine; when it is null, neither onReq nor onResp
        // is called, so finish() is never reached here.
        if(m_wxEngine != null) {
            IWXAPI api = m_wxEngine.getWXApi();
            if(api != null) {
                api.handleIntent(this.getIntent(), this);
            }
        }
    }

    /**
     * The given context is used only to get GShareInterface, while both engines are initialised
     * with this activity's application context.
     */
    public void initWXEngineForGShare(Context context) {
        GShareInterface iface = GShareInterface.getInstance(context);
        if(iface != null) {
            m_wxCircleEngine = (GShareWXEngine) GShareInterface.getShareEngine(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
            if(m_wxCircleEngine != null) {
                m_wxCircleEngine.onCreate(
                    this.getApplicationContext(),
                    GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM));
            }
            m_wxEngine = (GShareWXEngine) GShareInterface.getShareEngine(GSharePlatformType.WEIXIN_PLATFORM);
            if(m_wxEngine != null) {
                m_wxEngine.onCreate(
                    this.getApplicationContext(),
                    GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWXEngine();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initWXEngine();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if(m_wxEngine != null) {
            m_wxEngine.getWXEventHandler().onReq(baseReq);
        }
        // Closes the activity after forwarding, whether or not an engine was present.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(m_wxEngine != null && baseResp != null) {
            try{m_wxEngine.getWXEventHandler().onResp(baseResp);}catch(Exception e){}
        }
        if (m_wxCircleEngine != null && baseResp != null) {
            // The moments engine is tried separately, so a failure in the WeChat handler does not
            // skip it.
            try{m_wxCircleEngine.getWXEventHandler().onResp(baseResp);}catch(Exception e){}
        }
        // Runs even when both engines are null, so the activity closes once a response arrives.
        finish();
    }
}
