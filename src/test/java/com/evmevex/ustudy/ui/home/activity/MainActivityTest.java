package com.evmevex.ustudy.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.audio.AudioService;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.home.fragment.HomeFragment;
import com.evmevex.ustudy.ui.home.fragment.MineFragment;
import com.evmevex.ustudy.ui.home.fragment.StudentFragment2;
import com.evmevex.ustudy.ui.home.fragment.StudentFragment3;
import com.evmevex.ustudy.ui.home.fragment.TeachFragment2;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Stores the user as a login does: the session in SPUtils, the user in UserInfo. */
    private static void signIn(int userType) {
        Application app = RuntimeEnvironment.getApplication();
        LoginByAccountResponse response = new Gson().fromJson("{\"code\":200,\"data\":{\"id\":7,"
                + "\"loginToken\":\"t0k\",\"name\":\"小明\",\"userType\":" + userType + ","
                + "\"grade\":\"3\",\"classId\":\"2\",\"schoolId\":12,\"schoolName\":\"一中\"}}",
                LoginByAccountResponse.class);
        SPUtils.getInstance().put("LOGIN_TOKEN", response.data.getLoginToken());
        SPUtils.getInstance().put("ID", response.data.getId());
        response.data.spUserInfo(app, response.data);
    }

    @Test
    public void studentHasFourTabsAndEachShowsItsPage() {
        signIn(1);
        checkTabs(new String[]{"首页", "随身听", "学习足迹", "个人中心"},
                new Class<?>[]{HomeFragment.class, StudentFragment2.class, StudentFragment3.class, MineFragment.class});
    }

    @Test
    public void teacherHasThreeTabsAndEachShowsItsPage() {
        signIn(2);
        checkTabs(new String[]{"首页", "随身听", "个人中心"},
                new Class<?>[]{HomeFragment.class, TeachFragment2.class, MineFragment.class});
    }

    private static void checkTabs(String[] names, Class<?>[] pages) {
        // The walkman binds AudioService; Robolectric hands bindService the binder of the real service
        Application app = RuntimeEnvironment.getApplication();
        Intent audio = new Intent(app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.setupService(AudioService.class).onBind(audio));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView rvTab = activity.findViewById(R.id.rvTab);
        assertEquals(names.length, rvTab.getAdapter().getItemCount());
        // the first tab is open at start
        assertTrue(pages[0].isInstance(shownPage(activity)));
        for (int i = 1; i <= names.length; i++) {
            int position = i % names.length;
            View tab = rvTab.getLayoutManager().findViewByPosition(position);
            assertEquals(names[position], ((TextView) tab.findViewById(R.id.tvName)).getText().toString());
            tab.performClick();
            idle();
            assertTrue(names[position], pages[position].isInstance(shownPage(activity)));
            assertTrue(rvTab.getLayoutManager().findViewByPosition(position).isSelected());
        }
    }

    /** The one page of flContainer that is not hidden; it must have its view. */
    private static Fragment shownPage(MainActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flContainer && !fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).getView().isShown());
        return shown.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
