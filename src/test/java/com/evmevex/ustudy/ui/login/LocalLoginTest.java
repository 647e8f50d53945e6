/*
 * Covers the city-based login started from LoginEntryActivity: the Kunshan web sign-in, a city
 * account login with remember-me, registering an account, resetting a forgotten password in a
 * dialog and then on two screens, and a login that must first complete its class. Most tests begin
 * with localLogin, which agrees to the terms, opens LocalLoginActivity and picks a city by row.
 * Each test then follows started activities with next and returns to the caller with back. The
 * image code and the SMS codes the app requests are read from the Store of the server started in
 * setUp, and settle runs after every test.
 */
package com.evmevex.ustudy.ui.login;

import static com.evmevex.ustudy.AppHost.back;
import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.ui.login.Steps.dialog;
import static com.evmevex.ustudy.ui.login.Steps.pick;
import static com.evmevex.ustudy.ui.login.Steps.tapText;
import static com.evmevex.ustudy.ui.login.Steps.settle;
import static com.evmevex.ustudy.ui.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.server.Store;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.activtity.KsLoginWebActivity;
import com.evmevex.ustudy.ui.login.activtity.LocalLoginActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginEntryActivity;
import com.evmevex.ustudy.ui.register.activity.Register1Activity;
import com.evmevex.ustudy.ui.register.activity.Register2Activity;
import com.evmevex.ustudy.ui.user.complete.CompleteGradeActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteInfoActivity;
import com.evmevex.ustudy.ui.user.complete2.CompleteSchoolActivity;
import com.evmevex.ustudy.ui.user.forgetpwd.ForgetPwd1Activity;
import com.evmevex.ustudy.ui.user.forgetpwd.ForgetPwd2Activity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the city-based login (the second launcher LoginEntryActivity and LocalLoginActivity),
 * register, password reset and the legacy complete-info path, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginTest {
    /** Rows of CityRepository's full list in the city picker. */
    private static final int KUNSHAN = 3, NANJING = 4;

    /**
     * The store of the server started in setUp, read for the last image code and for SMS codes by
     * phone.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // StubServer.start() gives a running server, and its store is kept for the test body.
        store = StubServer.start().store();
    }

    @After
    public void tearDown() throws InterruptedException {
        // settle runs after every test, as the register and reset tests also call it between their
        // steps.
        settle();
    }

    /** From the second launcher, agreeing to the terms, to the city-based login with a city picked. */
    private static LocalLoginActivity localLogin(int city) throws InterruptedException {
        // Each call builds a fresh entry screen, so the city picked applies only to the
        // LocalLoginActivity returned.
        LoginEntryActivity entry = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((CheckBox) entry.findViewById(R.id.cbCheck)).setChecked(true);
        // The terms box is checked first, and only then is the local login button clicked.
        click(entry.findViewById(R.id.btn_local_login));
        LocalLoginActivity local = next(entry, LocalLoginActivity.class);
        click(local.findViewById(R.id.tvCityValue));
        // pick chooses the given row in the city picker that the tap opened. KUNSHAN and NANJING
        // are those row numbers.
        pick(city);
        return local;
    }


    /**
     * Reads the text of a TextView by id; the caller must pass an id that names a TextView, or the
     * cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void kunshanLoginTakesTheSsoTokenToTheMainScreen() throws Exception {
        LocalLoginActivity local = localLogin(KUNSHAN);
        click(local.findViewById(R.id.btn_ks_login));

        // the Kunshan sign-in page hands its token to the app's bridge
        KsLoginWebActivity web = next(local, KsLoginWebActivity.class);
        WebView page = web.findViewById(R.id.webview);
        // The test calls the page client's onPageStarted itself with the URL the activity loaded.
        // It then hands a token to the bridge registered as sso, as the sign-in page would.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        ((KsLoginWebActivity) shadowOf(page).getJavascriptInterface("sso")).funCallback("ks-token-1006");
        // Returning from the web screen to the login screen is what leads it to start
        // MainActivity.
        back(local, web);

        next(local, MainActivity.class);
        // The token results in user 1006, the Kunshan account name and the city code 0500 being
        // stored.
        assertEquals(1006, UserInfo.getUserId(local));
        assertEquals("ks_zhouxq", UserInfo.getUserInfo(local, "ksName", ""));
        assertEquals("0500", SharedPreferencesTools.getSelectCity(local));
    }

    @Test
    public void cityLoginWithRememberMeOnOpensTheMainScreen() throws Exception {
        LocalLoginActivity local = localLogin(NANJING);
        // Row NANJING shows 南京市 in the city field.
        assertEquals("南京市", text(local, R.id.tvCityValue));
        // etName is taken from the com.evmevex.study R class, unlike the other ids in this file.
        type(local, com.evmevex.study.R.id.etName, "13800000001");
        type(local, R.id.etPwd, AppHost.STUDENT_PASSWORD);
        click(local.findViewById(R.id.layout_remember));
        // Clicking the remember row sets the icon's tag to the string "1", which is saved as the
        // remember tag after login.
        assertEquals("1", local.findViewById(R.id.ivRemember).getTag());
        click(local.findViewById(R.id.btLogin));

        next(local, MainActivity.class);
        assertEquals(1001, UserInfo.getUserId(local));
        assertEquals("1", SharedPreferencesTools.getRememberTag(local));
    }

    @Test
    public void registerLogsTheNewAccountInByItself() throws Exception {
        LocalLoginActivity local = localLogin(NANJING);
        click(local.findViewById(R.id.tvRegister));
        Register1Activity form = next(local, Register1Activity.class);
        click(form.findViewById(R.id.city_layout));
        pick(3); // 南京市 in the short list
        click(form.findViewById(R.id.person_layout));
        // The person type dialog opens, and stu_layout chooses the student type.
        click(dialog().findViewById(R.id.stu_layout));
        type(form, R.id.et_name, "郑小新");
        type(form, R.id.et_study_num, "S2016009");
        click(form.findViewById(R.id.layout_school));
        CompleteSchoolActivity schools = next(form, CompleteSchoolActivity.class);
        ListView list = schools.findViewById(R.id.school_list);
        // Waits for the school list to load; exactly 2 schools are expected for 南京市.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("the schools of 南京市", 2, list.getAdapter().getCount());
        // Row 1 of the two schools is chosen, and after back the form shows that school's name.
        list.performItemClick(null, 1, 1);
        back(form, schools);
        assertEquals("秦淮示例中学", text(form, R.id.tv_school));
        click(form.findViewById(R.id.grade_layout));
        pick(0, 2);
        click(form.findViewById(R.id.city_next));

        Register2Activity phone = next(form, Register2Activity.class);
        // settle runs before lastImageCode is read, so the store holds the code issued for this
        // screen.
        settle();
        type(phone, R.id.reg_phone, "13900000009");
        type(phone, R.id.image_code_text, store.lastImageCode);
        settle();
        click(phone.findViewById(R.id.get_msg));
        // The SMS code is looked up by phone and a second argument, 2 here for register and 3 in
        // the reset test.
        AppHost.waitFor(() -> store.smsCode("13900000009", 2) != null);
        type(phone, R.id.msg_code, store.smsCode("13900000009", 2));
        type(phone, R.id.pass_word, "abc123");
        ((CheckBox) phone.findViewById(R.id.cbCheck)).setChecked(true);
        click(phone.findViewById(R.id.verify_next));

        // After registering, the app returns to a new LocalLoginActivity that logs in by itself,
        // so MainActivity follows without typing.
        LocalLoginActivity again = next(phone, LocalLoginActivity.class);
        next(again, MainActivity.class);
        assertEquals("郑小新", UserInfo.getUserInfo(again, "name", ""));
        assertEquals("13900000009", UserInfo.getUserInfo(again, "tel", ""));
    }

    @Test
    public void aForgottenPasswordIsResetInTheDialogAndOnTheTwoScreens() throws Exception {
        // The dialog half of the reset starts on LoginActivity's phone tab, not on the city
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapText(login, "手机号登录");
        click(login.findViewById(R.id.btn_forget_pwd));
        settle();
        type(dialog(), R.id.et_phone, "13800000007");
        type(dialog(), R.id.et_img_code, store.lastImageCode);
        click(dialog().findViewById(R.id.btn_get_msg_code));
        AppHost.waitFor(() -> store.smsCode("13800000007", 3) != null);
        // The first code is kept so that the later request on ForgetPwd1Activity can be recognised
        // as a different code.
        String first = store.smsCode("13800000007", 3);
        type(dialog(), R.id.et_msg_code, first);
        type(dialog(), R.id.et_pwd1, "888888");
        type(dialog(), R.id.et_pwd2, "888888");
        click(dialog().findViewById(R.id.btn_ok));
        // Waits for the success toast before asserting it, since the reset completes
        // asynchronously.
        AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        LocalLoginActivity local = localLogin(NANJING);
        click(local.findViewById(R.id.tvForget));
        ForgetPwd1Activity step1 = next(local, ForgetPwd1Activity.class);
        settle();
        type(step1, R.id.phone_num, "13800000007");
        type(step1, R.id.image_code_text, store.lastImageCode);
        click(step1.findViewById(R.id.get_msg));
        // Waits until the store holds a code for this number that differs from the first one.
        AppHost.waitFor(() -> !first.equals(store.smsCode("13800000007", 3)));
        type(step1, R.id.msg_code, store.smsCode("13800000007", 3));
        click(step1.findViewById(R.id.change_next));
        ForgetPwd2Activity step2 = next(step1, ForgetPwd2Activity.class);
        type(step2, R.id.etPwd, "555555");
        type(step2, R.id.etAgain, "555555");
        click(step2.findViewById(R.id.btFinish));
        // step2 finishes once the new password is accepted, and step1 is expected to finish as
        // well after back.
        AppHost.waitFor(step2::isFinishing);
        back(step1, step2);
        assertTrue(step1.isFinishing());

        // the password set on the screens logs in
        type(local, com.evmevex.study.R.id.etName, "13800000007");
        type(local, R.id.etPwd, "555555");
        click(local.findViewById(R.id.btLogin));
        next(local, MainActivity.class);
        // The password 555555 set on the screens logs in as user 1007, overriding the 888888 set
        // in the dialog.
        assertEquals(1007, UserInfo.getUserId(local));
    }

    @Test
    public void aLegacyLoginCompletesTheProfileThenOpensTheMainScreen() throws Exception {
        LocalLoginActivity local = localLogin(NANJING);
        type(local, com.evmevex.study.R.id.etName, "13800000004");
        type(local, R.id.etPwd, "444444");
        click(local.findViewById(R.id.btLogin));
        // This account's login shows a dialog, and its btFinish leads to completing the profile.
        AppHost.waitFor(() -> dialog().findViewById(R.id.btFinish) != null);
        click(dialog().findViewById(R.id.btFinish));

        CompleteInfoActivity info = next(local, CompleteInfoActivity.class);
        // No class is set at first.
        assertEquals("请添加班级", text(info, R.id.tvClassValue));
        click(info.findViewById(com.evmevex.study.R.id.rlClass));
        CompleteGradeActivity grade = next(info, CompleteGradeActivity.class);
        click(grade.findViewById(R.id.select_layout));
        // pick(6, 1) yields 七年级2班, which is later stored as grade "7" and classId "2".
        pick(6, 1);
        click(grade.findViewById(R.id.btFinish));
        assertEquals("七年级2班", text(info, R.id.tvClassValue));
        click(info.findViewById(R.id.btFinish));
        AppHost.waitFor(info::isFinishing);
        // Only after info finishes and back returns to local does the login go on to MainActivity.
        back(local, info);

        next(local, MainActivity.class);
        assertEquals("7", UserInfo.getUserInfo(local, "grade", ""));
        assertEquals("2", UserInfo.getUserInfo(local, "classId", ""));
    }
}
