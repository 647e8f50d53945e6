/*
 * Checks how a logged-in user's profile is kept and what logout clears. A login response is parsed
 * with Gson, its token and id are written straight to the default SPUtils store, and its data
 * saves itself through spUserInfo. Fields are then read back through UserInfo. After
 * AppUtil.loginOut, the session values are empty, the login screen has been started, and the
 * profile name is still readable.
 */
package com.evmevex.ustudy.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.utils.AppUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Robolectric builds the plain framework Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoTest {

    @Test
    public void keepsTheLoggedInUserAndForgetsTheSessionOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        // userType 2 is the value isStudent must report as false; grade and classId arrive as
        // comma-joined lists, and schoolId arrives as a number.
        LoginByAccountResponse response = new Gson().fromJson("{\"code\":200,\"data\":{\"id\":7,"
                + "\"loginToken\":\"t0k\",\"idNum\":\"320102\",\"name\":\"小明\",\"userType\":2,"
                + "\"grade\":\"7,8\",\"classId\":\"3,5\",\"schoolId\":12,\"schoolName\":\"一中\"}}",
                LoginByAccountResponse.class);
        // The token and id are written under these exact keys, and the check after logout looks
        // for LOGIN_TOKEN in the same default store.
        SPUtils.getInstance().put("LOGIN_TOKEN", response.data.getLoginToken());
        SPUtils.getInstance().put("ID", response.data.getId());
        response.data.spUserInfo(app, response.data);
        // The password is stored after the profile, so the check after logout shows that logout
        // clears it too.
        UserInfo.setUserInfo(app, "passWord", "secret1");

        assertEquals(7, UserInfo.getUserId(app));
        assertEquals("t0k", UserInfo.getLoginToken(app));
        assertFalse(UserInfo.isStudent(app));
        assertEquals("7,8", UserInfo.getUserInfo(app, "grade", ""));
        // The response's idNum is read back under showNumber, so spUserInfo stores it under that
        // key.
        assertEquals("320102", UserInfo.getUserInfo(app, "showNumber", ""));
        // schoolId comes as a number, some screens store it as text; both read back as a number
        assertEquals(12, UserInfo.getUserInfo(app, "schoolId", 0));
        // Storing "15" as text and reading it with an int default still gives 15.
        UserInfo.setUserInfo(app, "schoolId", "15");
        assertEquals(15, UserInfo.getUserInfo(app, "schoolId", 0));

        AppUtil.loginOut(app);

        assertEquals("", UserInfo.getLoginToken(app));
        assertEquals("", UserInfo.getUserInfo(app, "passWord", ""));
        assertFalse(SPUtils.getInstance().contains("LOGIN_TOKEN"));
        // getNextStartedActivity returns the intent that logout started.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.evmevex.ustudy.ui.login.activtity.LoginActivity", next.getComponent().getClassName());
        // The name stays non-empty: logout forgets the session but keeps the profile fields.
        assertTrue(UserInfo.getUserInfo(app, "name", "").length() > 0);
    }
}
