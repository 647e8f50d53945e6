/*
 * Walks the study-results flow for the English book under Robolectric. A spelling run first leaves
 * a past result. The test then goes home, opens the study-progress tab and Unit 1's detail screen.
 * From that screen it opens the stored spelling result, then starts two unfinished exercises
 * through the dialog's go-to-exercise button. For each exercise it checks the started intent's
 * target class and the unit extras it carries.
 */
package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.server.Results;
import com.evmevex.ustudy.ui.english.section.EnSectionReadActivity;
import com.evmevex.ustudy.ui.english.study.ui.EnStudyDetailActivity;
import com.evmevex.ustudy.ui.english.study.ui.EnStudySpellResultActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReadActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The study results (学习足迹) of the English book. */
@RunWith(RobolectricTestRunner.class)
public class EnStudyTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the same host setup.
        AppHost.setUp();
    }

    /** After spelling, 学习足迹 → Unit 1 → the spelling result, and reading words and reading the text, not yet done, started from there (去练习). */
    @Test
    public void studyResultsShowAPastResultAndStartAnUnfinishedExercise() throws Exception {
        // Clears the Results entries kept under these two ids before spelling, so the correct
        // count checked below comes from this run alone.
        Results.forget(1001, 3021);
        EnSpellTest.spell().finish();
        MainActivity main = English.home();
        RecyclerView tabs = main.findViewById(R.id.rvTab);
        // Child 2 of the tab strip is 学习足迹, the third of the student's four tabs in the order that
        // MainActivityTest checks.
        AppHost.click(tabs.getChildAt(2));
        RecyclerView units = main.findViewById(R.id.rvStudyProgress);
        // The unit rows arrive asynchronously, so the test waits for Unit 1 before it looks the
        // row up with English.row, which fails when no row shows the text.
        assertTrue(AppHost.waitFor(() -> English.find(units, "Unit 1") != null));
        AppHost.click(English.row(units, "Unit 1"));
        // AppHost.next returns the started screen and requires it to be of this class.
        EnStudyDetailActivity detail = AppHost.next(main, EnStudyDetailActivity.class);

        AppHost.click(detail.findViewById(R.id.ll_dictation_content));
        EnStudySpellResultActivity result = AppHost.next(detail, EnStudySpellResultActivity.class);
        // The grade text is filled in later, so runUntil polls it for up to a minute of real and
        // test time; one correct word is expected from the single spelling.
        assertTrue(English.runUntil(() -> "正确(1个)".contentEquals(((TextView) result.findViewById(R.id.gradeText1)).getText())));

        AppHost.click(detail.findViewById(R.id.ll_read_word));
        // The tap on an unfinished exercise opens a dialog, and only its go-to-exercise button
        // starts the exercise.
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_go_to_exercise));
        // Only the intent is read here; no activity is built from it, so the detail screen is
        // still current for the next tap.
        Intent practice = AppHost.nextIntent(detail);
        assertEquals(EnWordReadActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("Unit 1", practice.getStringExtra("unitName"));
        assertEquals("Hello!", practice.getStringExtra("unitTitle"));

        // the unit's text row: 读课文, not yet done, started from there too
        AppHost.click(detail.findViewById(R.id.iv_text));
        ListView texts = detail.findViewById(R.id.lv_text_content);
        // Lets the text list lay out its rows, since getChildAt(0) is null until a row exists.
        AppHost.elapse(100);
        AppHost.click(texts.getChildAt(0).findViewById(R.id.ll_text_read_word));
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_go_to_exercise));
        practice = AppHost.nextIntent(detail);
        assertEquals(EnSectionReadActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("Unit 1", practice.getStringExtra("unitName"));
        assertEquals("Hello!", practice.getStringExtra("unitTitle"));
    }
}
