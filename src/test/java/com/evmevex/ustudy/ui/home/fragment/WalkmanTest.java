/*
 * Drives the second home tab with the Chinese book: audio playback, the unit list, the TV screen,
 * the cartoon list and practice. After login the test pauses frames, so app time moves only
 * through elapse, and the local until helper steps that clock in 10 ms slices while polling a
 * condition. The text audio holds five sentences across two units. Starting playback shows
 * sentence 1, next moves to 2, the mode button toasts the loop mode, and the second unit's row in
 * the popup jumps to sentence 4. The test then expects the TV button to open SearchTVActivity, the
 * first cartoon row to play a video whose URI ends in the cartoon file, and practice to open
 * CnPracticeActivity.
 */
package com.evmevex.ustudy.ui.home.fragment;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.elapse;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.global.Activity.SearchTVActivity;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.adapter.VideoRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 随身听 tab with the Chinese book: the texts' audio, units, the cartoons, the TV and practice. */
@RunWith(RobolectricTestRunner.class)
public class WalkmanTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        AppHost.freshProcess();
    }

    @Test
    public void playNextModeUnitJumpCartoonsTvAndPractice() throws Exception {
        MainActivity main = AppHost.logInStudent();
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        // the clips are half a second long: from here the clock moves only where the test lets it
        AppHost.pauseFrames();
        // Position 1 in rvTab is the tab this test covers.
        click(((RecyclerView) main.findViewById(R.id.rvTab)).getLayoutManager().findViewByPosition(1));

        // 课文: the five sentences of the two units
        TextView max = main.findViewById(R.id.tvMax), progress = main.findViewById(R.id.tvProgress);
        // tvMax reads 5 only once all five sentences are loaded, and bookImage must exist before
        // the playback controls are used.
        assertTrue(until(() -> "5".equals(max.getText().toString()) && main.findViewById(R.id.bookImage) != null));
        click(main.findViewById(R.id.ivStart));
        // Playback is detected through the application-wide isPlayingMp3 flag. At that point the
        // progress shows the first sentence.
        assertTrue(until(() -> YyxxApplication.getInstance().isPlayingMp3));
        assertEquals("1", progress.getText().toString());
        click(main.findViewById(R.id.ivNext));
        assertTrue(until(() -> "2".equals(progress.getText().toString())));
        click(main.findViewById(R.id.btn_mode));
        // The mode change is visible only in its toast, which is read as Robolectric's latest
        // toast.
        assertEquals("循环模式", ShadowToast.getTextOfLatestToast());

        // the unit list jumps to the first sentence of 第二单元
        click(main.findViewById(R.id.ivListIcon));
        // The unit list opens as a popup window, and the latest popup Robolectric recorded for the
        // application is taken.
        PopupWindow units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = units.getContentView().findViewById(R.id.popupBottomListView);
        // Row 1 is the second unit, whose first sentence is number 4 of the five, so the first
        // unit holds three.
        shadowOf(list).performItemClick(1);
        assertTrue(until(() -> "4".equals(progress.getText().toString())));

        click(main.findViewById(R.id.changeTV));
        // A 20 ms step lets the click start SearchTVActivity before next looks for it.
        elapse(20);
        next(main, SearchTVActivity.class);

        // 视频: each unit's cartoon, played in its row
        click(main.findViewById(R.id.tvVideo));
        RecyclerView videos = main.findViewById(R.id.rv_video);
        // Two cartoons are expected, one per unit.
        assertTrue(until(() -> videos.getAdapter().getItemCount() == 2));
        elapse(100);
        // The view holder of row 0 gives direct access to its title and its player container.
        VideoRecyclerViewAdapter.VideoHolder row = (VideoRecyclerViewAdapter.VideoHolder) videos.findViewHolderForAdapterPosition(0);
        assertEquals("第一单元 秋天的田野", row.mTitle.getText().toString());
        click(row.mPlayerContainer);
        // After the click, the container's first child is a group whose first child is the
        // VideoView. This cast chain breaks if that nesting changes.
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) row.mPlayerContainer.getChildAt(0)).getChildAt(0);
        // Only the end of the URI is checked, so the host part does not affect the result.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("static/video/cartoon.mp4"));

        click(main.findViewById(R.id.practice));
        elapse(20);
        next(main, CnPracticeActivity.class);
    }

    /** Lets the clock run in 10 ms steps until the condition holds, three seconds of app time at most. */
    private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 10 ms app time make the three-second limit. The real 10 ms sleep gives
        // other threads time to run between steps.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            elapse(10);
            Thread.sleep(10);
        }
        // The condition is read once more after the loop, so a state reached in the last round
        // still counts.
        return condition.getAsBoolean();
    }
}
