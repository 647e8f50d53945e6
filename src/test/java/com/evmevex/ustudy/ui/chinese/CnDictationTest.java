/*
 * Drives dictation (听写) through dictate(), a package-visible helper that starts from an existing
 * home screen. Other tests can therefore reach a result screen without logging in again. It
 * records every media source the app prepares, sets the delay to manual, lets each of the two
 * words play twice, marks one word wrong and submits. The test checks that the result splits the
 * words one right and one wrong.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.ui.chinese.CnSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation2Activity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation3Activity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationActivity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationResultActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** 听写, from the practice menu. */
@RunWith(RobolectricTestRunner.class)
public class CnDictationTest {

    /**
     * Static and shared across tests, this list is cleared at the start of each dictate call so
     * counts start from zero.
     */
    private static final List<Object> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** Dictation of a unit's words with each word played by hand (手动), the one at the given position marked wrong. */
    static CnDictationResultActivity dictate(MainActivity main, int wrong) throws InterruptedException {
        played.clear();
        // Each data source the player is given is appended, so the list grows by one per play;
        // clips last 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        CnDictationActivity settings = CnSteps.exercise(main, 0, R.id.btn_dictation, CnDictationActivity.class);
        click(settings.findViewById(R.id.layout_delay));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Value 0 on the picker is the one that shows as 手动, as the check below confirms.
        CnSteps.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(0);
        // the picker's bar: 取消, its title, 确定
        ((ViewGroup) CnSteps.find(picker.getWindow().getDecorView(), Button.class).getParent()).getChildAt(2).performClick();
        assertEquals("手动", ((TextView) settings.findViewById(R.id.tv_delay)).getText().toString());
        // The start button is enabled only once the screen is ready, so it is waited for rather
        // than tapped at once.
        assertTrue(until(() -> settings.findViewById(R.id.btn_start).isEnabled()));
        click(settings.findViewById(R.id.btn_start));

        CnDictation2Activity play = next(settings, CnDictation2Activity.class);
        TextView nextButton = play.findViewById(R.id.btn_next);
        for (int i = 1; i <= 2; i++) {
            // Each word is played twice, so after word i the list holds 2i sources: 2 after the
            // first word and 4 after the second.
            int plays = 2 * i;
            assertTrue("word " + i + " never played twice", until(() -> played.size() == plays && nextButton.isEnabled()));
            click(nextButton);
        }
        CnDictation3Activity check = next(play, CnDictation3Activity.class);
        ListView words = check.findViewById(R.id.lv_word);
        assertEquals(2, words.getAdapter().getCount());
        // The row at the given position is built through the adapter and its wrong button tapped,
        // so the position picks which word counts as wrong.
        click(words.getAdapter().getView(wrong, null, words).findViewById(R.id.btn_wrong));
        click(check.findViewById(R.id.btn_submit));
        return next(check, CnDictationResultActivity.class);
    }

    /** Settings, the words played twice each, the pupil's own check, the result. */
    @Test
    public void dictationThenSelfCheck() throws Exception {
        // With word 0 marked wrong out of two, both titles report one word.
        CnDictationResultActivity result = dictate(CnSteps.home(), 0);
        assertEquals("正确听写（1个）", ((TextView) result.findViewById(R.id.tv_title_right)).getText().toString());
        assertEquals("错误听写（1个）", ((TextView) result.findViewById(R.id.tv_title_wrong)).getText().toString());
    }
}
