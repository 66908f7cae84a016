/*
 * Receives the results WeChat sends back after a login or payment request and passes them to
 * YouaiSDK.lastCallBack. onCreate and onNewIntent both hand the current intent to the WeChat API
 * object, which calls onResp. onResp routes each response by its type and errCode. A successful
 * login code is not delivered at once; it is posted to checkLoginHandler and reaches onLogin 3000
 * ms later.
 */
package com.galrifen.rysn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youai.sdk.YouaiSDK;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXEntryActivity";
    private IWXAPI api;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that creates the
     * activity. lastCallBack is checked again when the delayed message arrives, not when it is
     * posted.
     */
    private Handler checkLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code = (String) msg.obj;
            if (YouaiSDK.lastCallBack != null) {
                YouaiSDK.lastCallBack.onLogin(code);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api must be set here, because onNewIntent calls it without a null check.
        this.api = WXAPIFactory.createWXAPI(this, YouaiSDK.weixinAppId);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this newest one and not
        // the launch intent.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "0成功，-1错误，-2用户取消 onLoginFinish, errCode = " + resp.errCode);
        // A login that does not succeed reaches onLogin without a code; a payment that does not
        // succeed is reported as cancelled (-2) or failed (any other code).
        if (YouaiSDK.lastCallBack != null) {
            if (resp instanceof SendAuth.Resp && resp.errCode != 0) {
                YouaiSDK.lastCallBack.onLogin(null);
            } else if (resp.errCode == 0) {
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    Log.d("YSDK_USER_WX", "code: " + authResp.code);
                    Message msg = Message.obtain();
                    msg.obj = authResp.code;
                    // finish() below still runs at once, so the login code reaches onLogin after
                    // the activity has started closing.
                    this.checkLoginHandler.sendMessageDelayed(msg, 3000L);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("msg", "充值成功");
                    YouaiSDK.lastCallBack.onEventDispatch(YouaiSDK.PAY_ACTION_CODE, intent);
                }
            } else if (resp.errCode == -2) {
                Intent intent = new Intent();
                intent.putExtra("msg", "用户取消");
                YouaiSDK.lastCallBack.onEventDispatch(YouaiSDK.PAY_ACTION_CODE, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("msg", "充值失败");
                YouaiSDK.lastCallBack.onEventDispatch(YouaiSDK.PAY_ACTION_CODE, intent);
            }
        }
        // Runs on every path, including when no callback is set.
        finish();
    }
}
