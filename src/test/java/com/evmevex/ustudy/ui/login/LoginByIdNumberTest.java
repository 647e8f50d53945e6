package com.evmevex.ustudy.ui.login;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A student logs in with the ID number and password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginByIdNumberTest {
    private static final String STUDENT_ID_NUMBER = "320102201501010011";
    private static final String STUDENT_PASSWORD = "123456";

    @BeforeClass
    public static void startBackend() throws Exception {
        StubServer.start();
    }

    @Test
    public void studentLogsInAndReachesTheMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        tapLogin(activity, STUDENT_ID_NUMBER, STUDENT_PASSWORD);
        Intent next = awaitNextActivity(activity);

        assertNotNull("no screen was started after 登录", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = SPUtils.getInstance().getString("LOGIN_TOKEN");
        assertEquals(1001, StubServer.start().store().accountOfToken(token));
        assertEquals(1001, UserInfo.getUserId(activity));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        tapLogin(activity, STUDENT_ID_NUMBER, "999999");
        Intent next = awaitNextActivity(activity);

        assertNull(next);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static void tapLogin(LoginActivity activity, String idNumber, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_account)).setText(idNumber);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        Button login = activity.findViewById(R.id.btn_login);
        assertEquals("登录", login.getText().toString());
        ShadowToast.reset();
        // the app ignores a tap within a second of the previous one (CommonTools.isFastClick1000)
        Thread.sleep(1000);
        login.performClick();
    }

    /**
     * The answers come back on RxJava io threads and are handed to the main looper: idle it until
     * a screen is started or the server's message is shown, for at most ten seconds.
     */
    private static Intent awaitNextActivity(LoginActivity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals("当前已是最新版本")) return null;
            Thread.sleep(100);
        }
        return null;
    }
}
