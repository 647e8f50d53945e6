/*
 * Runs the Chinese screens under Robolectric to check what finished word exercises leave behind.
 * Each test first runs a word self-check through CnWordTest.selfCheckWords. It then walks from the
 * home activity to a later screen by taps, and takes each new screen from the one that launched
 * it. The first test reads a unit's scores in the study detail, opens the word result and checks
 * the character exercise that the detail launches. The second test takes a word marked not known
 * through the wrong-word book's correction and checks that the book is empty afterwards.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static com.evmevex.ustudy.ui.chinese.CnSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.ui.chinese.study.CnStudyDetailActivity;
import com.evmevex.ustudy.ui.chinese.study.CnStudyWordKnowResultActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnCorrectWordKnowResultActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnWrongWordActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the pupil's exercises leave behind: the study footprint and the wrong-word book. */
@RunWith(RobolectricTestRunner.class)
public class CnStudyRecordTest {

    /**
     * JUnit runs this before every test method, so each test starts only after AppHost.setUp has
     * run.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** After a word self-check (all known, so the wrong-word book stays as it is), 学习足迹 → the unit's detail → that result, and an unfinished exercise started from it. */
    @Test
    public void footprintShowsAPastResultAndStartsAnUnfinishedExercise() throws Exception {
        MainActivity main = CnSteps.home();
        // Unit position 1 and wrong position -1: no page index equals -1, so both words are marked
        // known. finish() then closes the result screen before the home tabs are used.
        CnWordTest.selfCheckWords(main, 1, -1).finish();
        RecyclerView tabs = main.findViewById(R.id.rvTab);
        // Index 2 is the third tab. The test relies on it showing the study progress list read
        // below.
        click(tabs.getChildAt(2));
        RecyclerView units = main.findViewById(R.id.rvStudyProgress);
        // The wait needs more than one child because child 1 is tapped next. Tapping before the
        // adapter fills would hit a missing row.
        assertTrue(waitFor(() -> units.getAdapter() != null && units.getChildCount() > 1));
        click(units.getChildAt(1));
        CnStudyDetailActivity detail = next(main, CnStudyDetailActivity.class);
        // Both words were marked right, so the word score reads 100. No character exercise ran, so
        // the character score shows its not-practised text.
        assertEquals("100", ((TextView) detail.findViewById(R.id.tv_word_score)).getText().toString());
        assertEquals("未练习", ((TextView) detail.findViewById(R.id.tv_char_score)).getText().toString());

        click(detail.findViewById(R.id.btn_word));
        CnStudyWordKnowResultActivity result = next(detail, CnStudyWordKnowResultActivity.class);
        // The count is 2 because wordList only returns once the unit holds exactly two words, and
        // neither was marked wrong.
        assertTrue(waitFor(() -> "正确（2个）".contentEquals(((TextView) result.findViewById(R.id.tv_title_right)).getText())));

        click(detail.findViewById(R.id.btn_char));
        // The character button opens a dialog first, and its start button is what launches the
        // practice.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_start));
        // Only the launch intent is checked here, for its target class and its unitId extra.
        Intent practice = AppHost.nextIntent(detail);
        assertEquals(CnCharKnowActivity.class.getName(), practice.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing unitId extra also fails this check.
        assertEquals(3012, practice.getIntExtra("unitId", 0));
    }

    /** A word marked not known goes to 错题库; 更正 → corrected → the correction result → deleted from the book. */
    @Test
    public void wrongWordBookCorrectsAndDeletesAWord() throws Exception {
        MainActivity main = CnSteps.home();
        // Unit position 0 with page 1 marked not known, so exactly one word should reach the
        // wrong-word book.
        CnWordTest.selfCheckWords(main, 0, 1).finish();
        RecyclerView functions = main.findViewById(R.id.rvFunction);
        // The third entry of the function row opens the wrong-word book.
        click(functions.getChildAt(2));
        CnWrongWordActivity book = next(main, CnWrongWordActivity.class);
        // This tap switches the book to its word self-check list, which is the list read below.
        click(book.findViewById(R.id.tv_word_know));
        ExpandableListView list = book.findViewById(R.id.elv_word_know);
        assertTrue(waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0));
        // One group with one child: the single word marked not known above.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // getChildView builds the row straight from the adapter with no recycled view. Its
        // correction button can then be tapped without the list laying the row out.
        View word = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        click(word.findViewById(R.id.correction));

        CnWordKnowActivity correct = next(book, CnWordKnowActivity.class);
        View nextButton = correct.findViewById(R.id.btn_next);
        // The correction page hides the next button while it records, so the tap waits until the
        // button is visible again.
        assertTrue(until(() -> nextButton.getVisibility() == View.VISIBLE));
        click(nextButton);
        Dialog check = ShadowDialog.getLatestDialog();
        // Marking the word right is what counts it as corrected in the result title.
        click(check.findViewById(R.id.btn_right));
        until(() -> !check.isShowing());
        CnCorrectWordKnowResultActivity result = next(correct, CnCorrectWordKnowResultActivity.class);
        // The title expects 1 word corrected and 0 words left, matching the single word in the
        // book.
        assertEquals("你成功纠正了1个错词，还剩0个错词哦，加油！", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());

        click(result.findViewById(R.id.btn_complete));
        // The complete button asks for confirmation first, and tvOk confirms the deletion.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertTrue(waitFor(result::isFinishing));
        // A new wrong-word book is built so the list is read again from scratch. The empty-state
        // layout shows only when no word is left.
        CnWrongWordActivity again = org.robolectric.Robolectric.buildActivity(CnWrongWordActivity.class).setup().get();
        click(again.findViewById(R.id.tv_word_know));
        assertTrue(waitFor(() -> again.findViewById(R.id.layout_empty_word_know).getVisibility() == View.VISIBLE));
    }
}
