package com.melnovo.morning.lib.sdk;

import com.melnovo.morning.GameTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends GameTestBase {
    @Test
    public void sdkInitThenLoginAnswersTheGame() throws Exception {
        activity.StartInitSDK();
        idle();
        assertEquals("[status=1]", messages("HandleSendRequestAfterSDKInit").toString());
        activity.login("x");
        idle();
        String login = messages("HandleSdkLogin").get(0);
        assertTrue(login, login.contains("result=true") && login.contains("userType=274") && login.contains("isPublicSDK=1"));
    }
}
