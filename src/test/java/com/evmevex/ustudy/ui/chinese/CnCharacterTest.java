/*
 * Walks the character (生字) exercises of the first unit, starting from login. charList() reaches
 * the grid through CnSteps.exercise and waits until it holds three characters; each test then
 * enters one mode from there. Waits use CnSteps.until, which moves the main looper's clock forward
 * in 10 ms steps for up to a minute of app time. Asynchronous loads, audio and recordings can
 * therefore finish without real waiting.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.ui.chinese.CnSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowResultActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharLearnActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharListActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharReadActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharReadResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 生字: the grid, learning, reading after the model and the self-check, from the practice menu. */
@RunWith(RobolectricTestRunner.class)
public class CnCharacterTest {

    /**
     * Runs before each test so every test starts from the same app state.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    private static CnCharListActivity charList() throws InterruptedException {
        // Unit 0 is the first row of the practice menu; exercise logs in, opens 口语训练, taps that
        // row's 生字 button and returns the started screen.
        CnCharListActivity list = CnSteps.exercise(0, R.id.btn_char, CnCharListActivity.class);
        GridView grid = list.findViewById(R.id.gv_chars);
        // The adapter is attached later, so both its presence and its count of 3 are waited for;
        // the loops below count on three characters.
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        return list;
    }

    /** A tap on the grid opens the pager at that character, with its pinyin and stroke order. */
    @Test
    public void learnCharactersFromTheGrid() throws Exception {
        CnCharListActivity list = charList();
        GridView grid = list.findViewById(R.id.gv_chars);
        // Position 1 opens the second character, and page 1 is checked below.
        grid.performItemClick(null, 1, 1);
        CnCharLearnActivity learn = next(list, CnCharLearnActivity.class);
        // CnSteps.page throws an AssertionError when no fragment carries pos 1, so the pager is
        // first given time to create more than the opening page.
        until(() -> learn.getSupportFragmentManager().getFragments().size() > 1);
        View tian = CnSteps.page(learn, 1);
        ImageView strokes = tian.findViewById(R.id.iv_char);
        // The stroke-order picture loads asynchronously and is waited for instead of read at once.
        assertTrue("no stroke-order picture", until(() -> strokes.getDrawable() != null));
        assertEquals("tián", ((TextView) tian.findViewById(R.id.tv_pinyin)).getText().toString());
        assertEquals("丨乛一丨一", ((TextView) tian.findViewById(R.id.tv_char_sequence)).getText().toString());
        assertEquals(View.VISIBLE, tian.findViewById(R.id.layout_char_sequence).getVisibility());

        TextView nextButton = learn.findViewById(R.id.btn_next);
        // The pager opened at the second of three characters, so one tap reaches the last page,
        // where the button turns into 提交; the second tap submits and closes the screen.
        click(nextButton);
        assertEquals("提交", nextButton.getText().toString());
        click(nextButton);
        assertEquals("生字学习已完成", ShadowToast.getTextOfLatestToast());
        assertTrue(learn.isFinishing());
    }

    /** Each character is played, then the pupil is recorded; the result lists them with the recordings. */
    @Test
    public void readCharactersAfterTheModel() throws Exception {
        CnCharListActivity list = charList();
        click(list.findViewById(R.id.followRead));
        CnCharReadActivity read = next(list, CnCharReadActivity.class);
        TextView nextButton = read.findViewById(R.id.btn_next);
        // The next button becomes visible only when a page's play-then-record cycle has ended, so
        // each of the three pages is waited for before the tap.
        for (int i = 0; i < 3; i++) {
            assertTrue("page " + i + " never ends", until(() -> nextButton.getVisibility() == View.VISIBLE));
            click(nextButton);
        }
        CnCharReadResultActivity done = next(read, CnCharReadResultActivity.class);
        assertEquals("秋天的田野已跟读结束", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
        ListView chars = done.findViewById(R.id.lv_char);
        assertEquals(3, chars.getAdapter().getCount());
        // The result's info extra carries each recording: its path ends in "read_" plus the
        // character, and its duration has moved off the "00-00" text.
        CnPracticeCharInfo info = (CnPracticeCharInfo) done.getIntent().getSerializableExtra("info");
        for (CnPracticeCharInfo.Char c : info.data.chars) {
            assertTrue(c.text, c.recordPath.endsWith("read_" + c.text));
            assertNotEquals(c.text, "00-00", c.duration);
        }
    }

    /** The pupil says each character, then marks it known or not; the result scores it and redoes the wrong ones. */
    @Test
    public void selfCheckCharactersThenRedoTheWrongOnes() throws Exception {
        CnCharListActivity list = charList();
        click(list.findViewById(R.id.recite));
        CnCharKnowActivity know = next(list, CnCharKnowActivity.class);
        View nextButton = know.findViewById(R.id.btn_next);
        for (int i = 0; i < 3; i++) {
            assertTrue("page " + i + " never ends", until(() -> nextButton.getVisibility() == View.VISIBLE));
            click(nextButton);
            Dialog check = ShadowDialog.getLatestDialog();
            // Page 1 is marked wrong and the others right, so the result reports exactly one wrong
            // character.
            click(check.findViewById(i == 1 ? R.id.btn_wrong : R.id.btn_right));
            // Waiting for the dialog to close makes the next getLatestDialog return the following
            // page's dialog, not this one.
            until(() -> !check.isShowing());
        }
        CnCharKnowResultActivity result = next(know, CnCharKnowResultActivity.class);
        CnPracticeCharInfo info = (CnPracticeCharInfo) result.getIntent().getSerializableExtra("info");
        for (CnPracticeCharInfo.Char c : info.data.chars) assertNotEquals(c.text, "00-00", c.duration);
        assertEquals("错误认字（1个）", ((TextView) result.findViewById(R.id.tv_title_wrong)).getText().toString());
        click(result.findViewById(R.id.btn_redo_wrong));
        // Redoing the wrong characters restarts the self-check screen with redo set to true.
        Intent redo = AppHost.nextIntent(result);
        assertEquals(CnCharKnowActivity.class.getName(), redo.getComponent().getClassName());
        assertTrue(redo.getBooleanExtra("redo", false));
    }
}
