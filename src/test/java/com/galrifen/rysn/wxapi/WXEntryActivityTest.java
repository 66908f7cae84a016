/*
 * Robolectric tests for the WeChat callback activities. Each case builds WXEntryActivity or
 * WXPayEntryActivity, hands it a response with a given error code and checks that the activity
 * finishes at once. Results are recorded through a YouaiSDK.CallBack installed before each test
 * and read from the calls list after the main looper is advanced. Delivery comes only after a
 * delay of more than 2.9 s and no more than 3.1 s. Login results are recorded as "login <code>"
 * and other results as "<actionCode> <msg>".
 */
package com.galrifen.rysn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.youai.sdk.YouaiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Callback strings in arrival order, compared as a whole through List.toString.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void recordCallbacks() {
        // YouaiSDK holds these in static fields, so they are set before each test and cleared
        // after it to keep tests from affecting each other.
        YouaiSDK.weixinAppId = "wx_test";
        YouaiSDK.lastCallBack = new YouaiSDK.CallBack() {
            @Override
            public void onLogin(String code) {
                calls.add("login " + code);
            }

            @Override
            public void onEventDispatch(int actionCode, Intent data) {
                calls.add(actionCode + " " + data.getStringExtra("msg"));
            }
        };
    }

    @After
    public void reset() {
        YouaiSDK.lastCallBack = null;
        YouaiSDK.weixinAppId = null;
    }

    /** Builds the activity as WeChat starts it, hands it resp, and checks it finished. */
    private void answer(Class<? extends Activity> type, BaseResp resp, int errCode) {
        // setup takes the activity through create, start and resume before the response is
        // delivered.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        resp.errCode = errCode;
        ((IWXAPIEventHandler) activity).onResp(resp);
        assertTrue(activity.isFinishing());
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs everything posted with a delay up to
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void weChatResultsReachTheCallbackAndFinish() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code";
        answer(WXEntryActivity.class, auth, 0);
        // At 2900 ms the login is still pending, and by 3100 ms it has arrived, which pins down
        // the delivery delay.
        idleFor(2900);
        assertEquals("[]", calls.toString());
        idleFor(200);
        assertEquals("[login auth-code]", calls.toString());
        // Cancelled or failed auth still reports a login, carrying the null code of a fresh
        // SendAuth.Resp.
        answer(WXEntryActivity.class, new SendAuth.Resp(), -2);
        answer(WXEntryActivity.class, new SendAuth.Resp(), -4);
        // Payment responses through the entry activity map errCode 0, -2 and -1 to action 2, with
        // the success, cancel and failure messages respectively.
        answer(WXEntryActivity.class, new PayResp(), 0);
        answer(WXEntryActivity.class, new PayResp(), -2);
        answer(WXEntryActivity.class, new PayResp(), -1);
        // All five queued results arrive once 3100 ms have passed, in the order they were given.
        idleFor(3100);
        assertEquals("[login auth-code, login null, login null, 2 充值成功, 2 用户取消, 2 充值失败]", calls.toString());
    }

    @Test
    public void payEntryReportsSuccessCancelAndFailure() {
        // The pay entry reports a payment result even for an auth response, judging by errCode
        // alone.
        answer(WXPayEntryActivity.class, new SendAuth.Resp(), 0);
        answer(WXPayEntryActivity.class, new PayResp(), -2);
        answer(WXPayEntryActivity.class, new PayResp(), -1);
        idleFor(3100);
        assertEquals("[2 充值成功, 2 用户取消, 2 充值失败]", calls.toString());
    }
}
