package com.galrifen.rysn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youai.sdk.YouaiSDK;

/**
 * Receives WeChat payment results. Success (0), user cancel (-2) and failure reach lastCallBack,
 * each under PAY_ACTION_CODE with a "msg" extra.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, YouaiSDK.weixinAppId);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent when this instance is reused.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "0成功，-1错误，-2用户取消 onPayFinish, errCode = " + resp.errCode);
        // If no callback is set, the result is dropped. Codes other than 0 and -2 are reported as a
        // failed payment. The activity closes either way.
        if (YouaiSDK.lastCallBack != null) {
            if (resp.errCode == 0) {
                Intent intent = new Intent();
                intent.putExtra("msg", "充值成功");
                YouaiSDK.lastCallBack.onEventDispatch(YouaiSDK.PAY_ACTION_CODE, intent);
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
        finish();
    }
}
