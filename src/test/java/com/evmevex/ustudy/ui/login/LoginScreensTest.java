/*
 * Starts each of eleven activities with the extras its callers pass and checks that a view id from
 * that activity's layout is found. The failure message names the activity whose view is missing.
 * The intent helper turns its string arguments into key and value pairs, and one loop builds every
 * activity from its intent.
 */
package com.evmevex.ustudy.ui.login;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.books.EBookWebActivity;
import com.evmevex.ustudy.ui.h5.H5Activity;
import com.evmevex.ustudy.ui.login.activtity.TyCompleteInfoActivity;
import com.evmevex.ustudy.ui.user.activity.CompleteUserInfoActivity;
import com.evmevex.ustudy.ui.user.activity.UnregisterActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeGradeActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeNameActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteNicknameActivity;
import com.evmevex.ustudy.ui.user.complete.CompletePhoneActivity;
import com.evmevex.ustudy.ui.user.complete.CompleteUserTypeActivity;
import com.evmevex.ustudy.ui.user.complete2.CompleteInfo2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the screens of ui/login, ui/user and ui/books that no job's test reaches (nothing in the
 * app starts them, or only a sub-step of a job does) with the extras their callers pass, and
 * checks that each shows its own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Extras come as key, value, key, value. Two strings add one extra, and an odd count makes
     * extras[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<? extends Activity> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void eachScreenShowsItsLayout() throws Exception {
        // Each row pairs an intent with a view id expected in that activity's layout.
        Object[][] screens = {
                {intent(TyCompleteInfoActivity.class, "personId", "1001"), R.id.verify_next},
                {intent(H5Activity.class, "url", "https://www.soboten.com/chat/pc/v2/index.html?sysnum=YOUR_SYSNUM"), R.id.webview},
                {intent(CompleteUserInfoActivity.class), R.id.btnComplete},
                {intent(UnregisterActivity.class), R.id.btn_unregister},
                {intent(ChangeNameActivity.class), R.id.clearName},
                {intent(ChangeGradeActivity.class), R.id.select_layout},
                {intent(CompleteNicknameActivity.class), R.id.clearName},
                {intent(CompletePhoneActivity.class), R.id.change_next},
                {intent(CompleteUserTypeActivity.class), R.id.stu_layout},
                {intent(CompleteInfo2Activity.class), R.id.nameEdit},
                {intent(EBookWebActivity.class), R.id.webview},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, and onCreate sees the
            // intent's extras.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The short class name labels the failure, and the Integer cast unboxes the id stored
            // as Object.
            assertNotNull(intent.getComponent().getShortClassName(), activity.findViewById((Integer) screen[1]));
        }
    }
}
