/*
 * Checks the account API's signed requests against local replacement servers and LoginCallback's
 * handling of a token refused with 507. A request signed with the known secret is accepted and one
 * signed with another secret is refused. A refused token removes the saved user holding it, or
 * saves none when the list is empty. ApiClient is set up again before every test, because one test
 * swaps the secret. tokenLogin enqueues an asynchronous token login and pumps the main looper
 * until its callback records a success or an error.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.app.Application;
import android.os.Looper;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.SdkRig;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;
import com.lorrelix.stubs.AccountServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and pay API's signed requests against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private Application app;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class, before any ApiClient call in setUp.
        ReplacementServers.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // JUnit fixes no test order, and signedRequests leaves ApiClient holding another secret.
        // Without this call, a test run after it would have every request refused.
        ApiClient.init("YOUR_APP_ID", "YOUR_API_SECRET", app);
    }

    /** Each call carries d with its sign md5(d + secret + t): the server takes it, and refuses one signed with another secret. */
    @Test
    public void signedRequestsAreAcceptedOnlyWithTheAppSecret() throws Exception {
        // Seconds since the epoch, cast to int. The same value is passed as the request time in
        // every call of the test.
        int ts = (int) (System.currentTimeMillis() / 1000);
        Response<ServerResponse<NoneRspMsg>> sent = AccountApi.switchHost().sendVerificationCode(app, ts, "13800138000").execute();
        assertEquals(0, sent.body().result);
        // A stored code for the number shows that the server actually handled the request, not
        // just that it answered.
        assertNotNull(AccountServer.SMS_CODES.get("13800138000"));

        // Same app id with a different secret, so the server's sign check fails; 10001 is the
        // refusal code this test expects.
        ApiClient.init("YOUR_APP_ID", "another-secret", app);
        Response<ServerResponse<AppConfigRspMsg>> refused = ApiClient.getInstance().getAppConfig(ts).execute();
        assertEquals(10001, refused.body().result);
    }

    /** A token replaced by a newer login is refused with 507, and the saved user holding it is dropped. */
    @Test
    public void staleTokenDropsTheSavedUser() throws Exception {
        int ts = (int) (System.currentTimeMillis() / 1000);
        // The second fast login below returns the same open id with a new token, which makes
        // first.token the replaced one that tokenLogin presents.
        UserCommRsp first = AccountApi.switchHost().fastLogin(app, ts).execute().body().data;
        User saved = new User();
        saved.setAppid("YOUR_APP_ID");
        saved.openid = first.openId;
        saved.token = first.token;
        saved.account = "guest";
        // A second saved user means the list holds more than one entry when the refusal arrives.
        User other = new User();
        other.setAppid("YOUR_APP_ID");
        other.openid = "other-openid";
        other.account = "other";
        AccountManager.getInstance().saveUser(other);
        AccountManager.getInstance().saveUser(saved);
        UserCommRsp second = AccountApi.switchHost().fastLogin(app, ts).execute().body().data;
        assertEquals(first.openId, second.openId);

        List<Integer> errors = new ArrayList<>();
        List<UserCommRsp> logins = new ArrayList<>();
        tokenLogin(saved, ts, errors, logins);
        // The 507 is recorded only after LoginCallback's own error handling has run, so the saved
        // list can be checked straight away.
        assertEquals(507, (int) errors.get(0));
        for (User kept : AccountManager.getInstance().getUserList()) {
            assertFalse(kept.openid.equals(first.openId));
        }

        // Swapping in the newer token makes the same call succeed. logins.get(0) is this success,
        // because the earlier call only added to errors.
        saved.token = second.token;
        tokenLogin(saved, ts, errors, logins);
        assertEquals(first.openId, logins.get(0).openId);
        assertFalse(logins.get(0).token.isEmpty());
    }

    /** A stale token refused while no user is saved leaves none saved, so the refused user never becomes the current one. */
    @Test
    public void staleTokenWithNoSavedUserSavesNone() throws Exception {
        // Empties the saved list first, so the refusal arrives while no user is saved.
        SdkRig.forgetUsers();
        int ts = (int) (System.currentTimeMillis() / 1000);
        UserCommRsp first = AccountApi.switchHost().fastLogin(app, ts).execute().body().data;
        // The response is ignored; the call is made only so that first.token is replaced.
        AccountApi.switchHost().fastLogin(app, ts).execute();
        User stale = new User();
        stale.setAppid("YOUR_APP_ID");
        stale.openid = first.openId;
        stale.token = first.token;
        stale.account = "guest";

        List<Integer> errors = new ArrayList<>();
        tokenLogin(stale, ts, errors, new ArrayList<>());
        assertEquals(507, (int) errors.get(0));
        // A null current user shows that LoginCallback did not save the refused user.
        assertNull(AccountManager.getInstance().getUser());
    }

    private void tokenLogin(User user, int ts, List<Integer> errors, List<UserCommRsp> logins) throws Exception {
        // The loop waits for this combined count to grow by one, so the same lists can be reused
        // across calls. For example, on the second call above errors holds 1 and logins 0, so
        // before is 1 and the loop ends once logins gets its entry.
        int before = errors.size() + logins.size();
        // Signs "appid=YOUR_APP_ID&ts=<ts>&key=YOUR_API_SECRET" with MD5 in upper case. The same
        // ts is passed both as the request time and as the signed time.
        String sign = CommonUtil.md5("appid=YOUR_APP_ID&ts=" + ts + "&key=YOUR_API_SECRET").toUpperCase();
        AccountApi.switchHost().tokenLogin(app, ts, user.openid, user.token, "YOUR_APP_ID", ts, sign)
                .enqueue(new LoginCallback(app, user) {
                    @Override
                    public void success(UserCommRsp rsp) {
                        logins.add(rsp);
                    }

                    @Override
                    protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String message, boolean isNetError) {
                        // super.error runs first so LoginCallback's handling of the code takes
                        // place before the code is recorded, and the wait below ends only after
                        // that handling.
                        super.error(call, code, message, isNetError);
                        errors.add(code);
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (errors.size() + logins.size() == before) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Retrofit's Android callbacks are posted to the main looper, which Robolectric holds
            // paused, so it must be idled for success or error to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
