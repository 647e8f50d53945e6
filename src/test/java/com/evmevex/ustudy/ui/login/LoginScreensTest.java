package com.evmevex.ustudy.ui.login;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.ui.books.BooksActivity;
import com.evmevex.ustudy.ui.books.EBookWebActivity;
import com.evmevex.ustudy.ui.h5.H5Activity;
import com.evmevex.ustudy.ui.login.activtity.CreateAccountActivity;
import com.evmevex.ustudy.ui.login.activtity.KsLoginWebActivity;
import com.evmevex.ustudy.ui.login.activtity.LocalLoginActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginEntryActivity;
import com.evmevex.ustudy.ui.login.activtity.SetTeacherClassActivity;
import com.evmevex.ustudy.ui.login.activtity.TyCompleteInfoActivity;
import com.evmevex.ustudy.ui.login.activtity.TyLoginWebActivity;
import com.evmevex.ustudy.ui.register.activity.Register1Activity;
import com.evmevex.ustudy.ui.register.activity.Register2Activity;
import com.evmevex.ustudy.ui.register.activity.WebActivity;
import com.evmevex.ustudy.ui.user.activity.CompleteUserInfoActivity;
import com.evmevex.ustudy.ui.user.activity.UnregisterActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeGradeActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeNameActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePhoneActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePwdActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeSchoolActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteGradeActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteInfoActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteNicknameActivity;
import com.evmevex.ustudy.ui.user.complete.CompletePhoneActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteUserTypeActivity;
import com.evmevex.ustudy.ui.user.complete2.CompleteInfo2Activity;
import com.evmevex.ustudy.ui.user.complete2.CompleteSchoolActivity;
import com.evmevex.ustudy.ui.user.forgetpwd.ForgetPwd1Activity;
import com.evmevex.ustudy.ui.user.forgetpwd.ForgetPwd2Activity;
import com.evmevex.ustudy.ui.user.me.MessageActivity;
import com.evmevex.ustudy.ui.user.me.ServiceCenterActivity;
import com.evmevex.ustudy.ui.user.me.SettingsActivity;
import com.evmevex.ustudy.ui.user.me.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Opens every screen of ui/login, ui/register, ui/user and ui/books with the extras its callers
 * pass, and checks that each shows its own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private static Intent intent(Class<? extends Activity> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void eachScreenShowsItsLayout() throws Exception {
        // SetTeacherClassActivity.go hands the list over through the application
        YyxxApplication.getInstance().teacherClassList = new ArrayList<>();
        Object[][] screens = {
                {intent(SetTeacherClassActivity.class), R.id.layout_class_list},
                {intent(LoginActivity.class), R.id.btn_login},
                {intent(LoginEntryActivity.class), R.id.btn_local_login},
                {intent(LocalLoginActivity.class), R.id.btLogin},
                {intent(CreateAccountActivity.class), R.id.layout_step1},
                {intent(KsLoginWebActivity.class), R.id.webview},
                {intent(TyLoginWebActivity.class), R.id.webview},
                {intent(TyCompleteInfoActivity.class, "personId", "1001"), R.id.verify_next},
                {intent(WebActivity.class, "title", "语音学习网络系统用户协议").putExtra("type", 1), R.id.webview},
                {intent(H5Activity.class, "url", "https://www.soboten.com/chat/pc/v2/index.html?sysnum=YOUR_SYSNUM"), R.id.webview},
                {intent(Register1Activity.class), R.id.city_next},
                {intent(Register2Activity.class, "name", "张三", "studyNum", "20200101", "registerCity", "南京",
                        "userType", "1", "grade", "3", "class", "2"), R.id.verify_next},
                {intent(ForgetPwd1Activity.class), R.id.change_next},
                {intent(ForgetPwd2Activity.class, "phone", "13812345678", "msgCode", "123456"), R.id.btFinish},
                {intent(CompleteUserInfoActivity.class), R.id.btnComplete},
                {intent(UnregisterActivity.class), R.id.btn_unregister},
                {intent(ChangeNameActivity.class), R.id.clearName},
                {intent(ChangePwdActivity.class), R.id.etOldPwd},
                {intent(ChangePhoneActivity.class), R.id.tvCurrentPhone},
                {intent(ChangeSchoolActivity.class), R.id.school_list},
                {intent(ChangeGradeActivity.class), R.id.select_layout},
                {intent(CompleteInfoActivity.class), R.id.btFinish},
                {intent(CompleteGradeActivity.class).putExtra("userType", 1), R.id.select_layout},
                {intent(CompleteNicknameActivity.class), R.id.clearName},
                {intent(CompletePhoneActivity.class), R.id.change_next},
                {intent(CompleteUserTypeActivity.class), R.id.stu_layout},
                {intent(CompleteInfo2Activity.class), R.id.nameEdit},
                {intent(CompleteSchoolActivity.class), R.id.school_list},
                {intent(MessageActivity.class), R.id.msg_content},
                {intent(ServiceCenterActivity.class), R.id.rlConnect},
                {intent(SettingsActivity.class), R.id.rlDelCache},
                {intent(UserInfoActivity.class), R.id.btn_unregister},
                {intent(BooksActivity.class), R.id.rv_book},
                {intent(EBookWebActivity.class), R.id.webview},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            assertNotNull(intent.getComponent().getShortClassName(), activity.findViewById((Integer) screen[1]));
        }
    }
}
