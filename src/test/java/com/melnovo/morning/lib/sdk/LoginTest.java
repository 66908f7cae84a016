/*
 * Tests the activity's bridge to the pool SDK stubs: init, login, logout, account switching, pay,
 * role data, event reports, the channel centre and customer service. Answers to the game are read
 * with messages(tag), and SDK-side effects with logs(tag). PoolSdkHelper keeps inited and openID
 * in statics, and its init answers through a main-looper post, so tests call idle() before
 * asserting and reset statics to force a case. Login is debounced for one second, which the login
 * helper steps past.
 */
package com.melnovo.morning.lib.sdk;

import android.os.Looper;

import com.gzpublic.app.sdk.framework.PoolSdkConfig;
import com.gzpublic.app.sdk.framework.PoolSdkHelper;
import com.melnovo.morning.GameTestBase;
import com.melnovo.morning.MainGameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends GameTestBase {
    private void init() {
        activity.StartInitSDK();
        idle();
    }

    /** A login past the 1 s debounce. */
    private void login() {
        // Advances the main looper's clock by one second instead of sleeping, so the previous
        // login falls outside the debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.login("");
        idle();
    }

    @Test
    public void sdkInitAnswersTheGameAndReportsToCollector() throws Exception {
        init();
        assertEquals("[status=1]", messages("HandleSendRequestAfterSDKInit").toString());
        assertTrue(posted("sdk_init_start"));
        assertTrue(posted("sdk_init_completed"));
    }

    @Test
    public void initFailureToastsAndNextLoginRetriesInit() {
        Properties config = PoolSdkConfig.config;
        // With config null, the stub's init reports -11 and "init failed: poolsdk.properties not
        // read", which the activity shows as a toast. Config is restored before login, so the
        // retried init then succeeds and the game gets status=0 and then status=1.
        PoolSdkConfig.config = null;
        init();
        assertEquals("init failed: poolsdk.properties not read", ShadowToast.getTextOfLatestToast());
        PoolSdkConfig.config = config;
        login();
        assertEquals("[status=0, status=1]", messages("HandleSendRequestAfterSDKInit").toString());
        assertEquals(1, messages("HandleSdkLogin").size());
    }

    @Test
    public void loginAnswersTheGameWithTheAccount() {
        init();
        login();
        String login = messages("HandleSdkLogin").get(0);
        List<String> sdk = logs("PoolSdk");
        // The offsets strip the field names from the stub's log line: "openID=" is 7 characters,
        // "timestamp=" is 10 and "sign=" is 5, leaving the values the game answer must carry.
        String[] account = sdk.get(sdk.size() - 1).split(" "); // login userType= openID= timestamp= sign=
        for (String field : new String[]{"result=true", "userType=274", "isPublicSDK=1", "openId=" + account[2].substring(7),
                "timestamp=" + account[3].substring(10), "serverSign=" + account[4].substring(5)}) {
            assertTrue(login, login.contains(field));
        }
    }

    @Test
    public void loginBeforeInitIsReplayedOnceAfterInit() {
        activity.login("");
        idle();
        assertTrue(messages("HandleSdkLogin").isEmpty());
        init();
        // Calling initSDK again after init must still give exactly one login answer, so the login
        // held from before init is replayed once, not once per init.
        activity.initSDK();
        idle();
        assertEquals(1, messages("HandleSdkLogin").size());
    }

    @Test
    public void secondLoginWithinOneSecondIsIgnoredAndFailureIsAnswered() throws Exception {
        init();
        login();
        activity.login("");
        idle();
        assertEquals(1, messages("HandleSdkLogin").size());
        login();
        assertEquals(2, messages("HandleSdkLogin").size());
        // Clearing only the stub's inited flag makes PoolSdkHelper.login call onLoginFailed("sdk
        // not inited"), which the activity answers as the third HandleSdkLogin message. The flag
        // is restored before asserting.
        resetStatic(PoolSdkHelper.class, "inited", false);
        login();
        resetStatic(PoolSdkHelper.class, "inited", true);
        String failed = messages("HandleSdkLogin").get(2);
        assertTrue(failed, failed.contains("result=false") && failed.contains("msg=sdk not inited"));
    }

    @Test
    public void sdkLogoutAnswersHandleSdkLogout() {
        init();
        login();
        PoolSdkHelper.logout(activity);
        idle();
        assertEquals(1, messages("HandleSdkLogout").size());
    }

    @Test
    public void openIdChangeLogsOutOnlyForUserTypes8_12_21_274() throws Exception {
        init();
        login();
        login();
        int logouts = 0;
        for (String type : new String[]{"274", "8", "12", "21", "1"}) {
            PoolSdkConfig.config.setProperty("userType", type);
            resetStatic(PoolSdkHelper.class, "openID", null);
            login();
            // Clearing the stub's openID makes each login sign in a new account. The expected
            // count goes 1, 2, 3, 4 for types 274, 8, 12 and 21, then stays at 4 for type 1. The
            // type is passed as the assert message to show which case failed.
            if (!type.equals("1")) logouts++;
            assertEquals(type, logouts, messages("HandleSdkLogout").size());
        }
    }

    @Test
    public void switchAccountAnswersSwitchType2_1_0() {
        init();
        login();
        activity.switchAccount();
        // switchType follows the SDK flags: hasLogout and hasSwitchAccount both true gives 2, only
        // hasSwitchAccount gives 1, and neither gives 0.
        PoolSdkConfig.config.setProperty("hasLogout", "false");
        activity.switchAccount();
        PoolSdkConfig.config.setProperty("hasSwitchAccount", "false");
        activity.switchAccount();
        idle();
        assertEquals("[switchType=2, switchType=1, switchType=0]", messages("HandleSdkSwitchAccount").toString());
    }

    @Test
    public void payFillsTheOrderAndStaysUnpaid() {
        activity.pay("{\"amount\":\"6\",\"roleID\":\"r1\",\"roleName\":\"n1\",\"roleLevel\":\"3\",\"serverId\":\"s1\","
                + "\"serverName\":\"sn\",\"productID\":\"p1\",\"productName\":\"pn\",\"productDesc\":\"pd\","
                + "\"exchange\":\"10\",\"custom\":\"c1\"}");
        idle();
        // The JSON key serverId lands as serverID. The log keeps the order of the setter calls
        // because PoolPayInfo stores its fields in a LinkedHashMap.
        assertTrue(logs("PoolSdk").contains("pay {amount=6, roleID=r1, roleName=n1, roleLevel=3, serverID=s1, serverName=sn,"
                + " productID=p1, productName=pn, productDesc=pd, exchange=10, custom=c1} unpaid"));
        // The stub always fails pay with code "-1", which the activity logs right after
        // "onPayFailed".
        assertTrue(logs("GameLog").contains("+++ onPayFailed-1 unpaid: billing stand-in"));
    }

    @Test
    public void roleDataIsSubmittedAndEventsReported() {
        activity.submitRoleData("{\"roleID\":\"r1\",\"gold\":\"50\",\"createRoleTime\":\"1600000000\"}");
        // A JSON with event_type is reported through EaglePlatform rather than submitted, so the
        // last PoolSdk line is still the first role. gold maps to diamond, and createRoleTime maps
        // to roleCTime.
        activity.submitRoleData("{\"event_type\":\"onResourceServerVisitRequested\",\"resIP\":\"res.example\"}");
        activity.callSdkEvent("{\"event_type\":\"onResourceUpdated\"}");
        idle();
        List<String> sdk = logs("PoolSdk");
        String role = sdk.get(sdk.size() - 1);
        assertTrue(role, role.startsWith("submitRoleData {roleID=r1") && role.contains("roleCTime=1600000000")
                && role.contains("diamond=50"));
        assertTrue(logs("GameLog").contains("+++onRoleDataSuccess"));
        // EaglePlatform logs fields sorted by key, hence resIP before uniqueID and loadResResult
        // first.
        assertEquals("[reportEvent onResourceServerVisitRequested {resIP=res.example, uniqueID=}, "
                + "reportEvent onResourceUpdated {loadResResult=true, uniqueID=}]", logs("EaglePlatform").toString());
    }

    @Test
    public void trackEventIsReportedAfterSdkInit() throws Exception {
        resetStatic(MainGameActivity.class, "trackEvent", null);
        String event = "{\"event_type\":\"onResourceLoadingRequested\"}";
        // reportTrackEventPoint is called both before and after init, yet only one reportEvent
        // line is expected in total.
        activity.reportTrackEventPoint(event);
        init();
        activity.reportTrackEventPoint(event);
        idle();
        assertEquals("[reportEvent onResourceLoadingRequested {uniqueID=}]", logs("EaglePlatform").toString());
    }

    @Test
    public void channelCentreAndCustomerServiceAnswerFromTheSdk() {
        assertTrue(activity.hasChannelCenter());
        PoolSdkConfig.config.setProperty("hasChannelCenter", "false");
        assertFalse(activity.hasChannelCenter());
        activity.openChannelCenter();
        assertFalse(activity.hasCustomerService());
        init();
        login();
        assertTrue(activity.hasCustomerService());
        activity.openCustomerService("{\"q\":1}");
        idle();
        assertTrue(logs("PoolSdk").contains("openChannelCenter"));
        assertTrue(logs("PoolSdk").contains("expansionInterface {\"q\":1}"));
    }
}
