/*
 * Checks the Chinese word exercises reached from the practice menu: the word list, the spoken
 * self-check and fill in the blanks. A ShadowMediaPlayer provider installed in setUp records every
 * media source the app plays into played, so the test can count played words. The helpers wordList
 * and selfCheckWords open a unit's exercise and run a whole self-check. CnStudyRecordTest reuses
 * both helpers, so changes to them affect both test classes. The self-check and fill-in tests both
 * end by checking that redo starts the same exercise with only the wrong item.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.ui.chinese.CnSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowResultActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordListActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectHelpActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectResultActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** 词语: the word list, the self-check and fill in the blanks, from the practice menu. */
@RunWith(RobolectricTestRunner.class)
public class CnWordTest {
    /**
     * Collects each data source handed to a MediaPlayer. JUnit makes a new instance for every
     * test, so the list starts empty each time.
     */
    private final List<Object> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // MediaInfo(500, 0) gives each clip a 500 ms duration and no preparation delay, and the
        // source is recorded before the clip is returned.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /**
     * Opens the word exercise of the unit at the given position through CnSteps.exercise. It
     * returns only once the list holds exactly two words, and the two-page loops below depend on
     * that count.
     */
    static CnWordListActivity wordList(MainActivity main, int unit) throws InterruptedException {
        CnWordListActivity list = CnSteps.exercise(main, unit, R.id.btn_word, CnWordListActivity.class);
        ListView words = list.findViewById(R.id.listView);
        assertTrue(until(() -> words.getAdapter() != null && words.getAdapter().getCount() == 2));
        return list;
    }

    /** The unit's words with their pinyin; a tap on a word plays it. */
    @Test
    public void wordListPlaysAWord() throws Exception {
        ListView words = wordList(CnSteps.home(), 0).findViewById(R.id.listView);
        // getView(1, ...) builds the second row directly. Its lg_word group's first child holds
        // one card per character, and two cards are expected.
        View row = words.getAdapter().getView(1, null, words);
        ViewGroup cards = (ViewGroup) ((ViewGroup) row.findViewById(R.id.lg_word)).getChildAt(0);
        assertEquals(2, cards.getChildCount());
        click(row);
        until(() -> !played.isEmpty());
        // Exactly one source was played, so one tap plays one word and nothing more.
        assertEquals(1, played.size());
    }

    /** The self-check of a unit's words, marking the one at the given position (-1: none) not known; the result screen. */
    static CnWordKnowResultActivity selfCheckWords(MainActivity main, int unit, int wrong) throws InterruptedException {
        // The loop runs over both words. A page is marked wrong only when its index equals the
        // wrong argument, so -1 marks none and 1 marks the second word.
        CnWordListActivity list = wordList(main, unit);
        click(list.findViewById(R.id.btn_word_recite));
        CnWordKnowActivity know = next(list, CnWordKnowActivity.class);
        View nextButton = know.findViewById(R.id.btn_next);
        for (int i = 0; i < 2; i++) {
            // the page hides the button while it records the pupil, and shows it when its time limit ends the recording
            assertTrue("page " + i + " never starts", until(() -> nextButton.getVisibility() != View.VISIBLE));
            assertTrue("page " + i + " never ends", until(() -> nextButton.getVisibility() == View.VISIBLE));
            // The dialog that asks whether the word was known appears only after the next button
            // is tapped, so the two steps cannot be swapped.
            click(nextButton);
            Dialog check = ShadowDialog.getLatestDialog();
            click(check.findViewById(i == wrong ? R.id.btn_wrong : R.id.btn_right));
            // The test waits for the dialog to close before the next page's button is watched
            // again.
            until(() -> !check.isShowing());
        }
        // Both pages have been answered, so the result activity is the one started by the know
        // page.
        return next(know, CnWordKnowResultActivity.class);
    }

    /** The pupil says each word, marks one not known; the result shows it, and redoes it. */
    @Test
    public void selfCheckWordsThenRedoTheWrongOne() throws Exception {
        CnWordKnowResultActivity result = selfCheckWords(CnSteps.home(), 0, 1);
        assertEquals("正确（1个）", ((TextView) result.findViewById(R.id.tv_title_right)).getText().toString());
        assertEquals("错误（1个）", ((TextView) result.findViewById(R.id.tv_title_wrong)).getText().toString());
        // the first word keeps the length of its recording (ended by its time limit) after the next page starts
        CnPracticeWordInfo info = (CnPracticeWordInfo) result.getIntent().getSerializableExtra("info");
        // The duration is kept as the string "00-02" in the info extra that the result screen was
        // given.
        assertEquals("00-02", info.data.words.get(0).duration);
        click(result.findViewById(R.id.btn_redo_wrong));
        Intent redo = AppHost.nextIntent(result);
        assertEquals(CnWordKnowActivity.class.getName(), redo.getComponent().getClassName());
        // The redo list holds only the one word marked not known.
        assertEquals(1, ((List<?>) redo.getSerializableExtra("list")).size());
    }

    /** Help first, then one right and one wrong answer; the result shows both and redoes the wrong one. */
    @Test
    public void fillInTheBlanksThenRedoTheWrongOne() throws Exception {
        CnWordListActivity list = wordList(CnSteps.home(), 0);
        // the button takes taps once the questions have arrived
        assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.btn_word_select).hasOnClickListeners()));
        click(list.findViewById(R.id.btn_word_select));
        CnWordSelectHelpActivity help = next(list, CnWordSelectHelpActivity.class);
        click(help.findViewById(R.id.btn_start));
        CnWordSelectActivity select = next(help, CnWordSelectActivity.class);
        // The questions are read from the screen's own intent, so the answers picked below come
        // from the same data the pages show.
        CnPracticeQuestionInfo info = (CnPracticeQuestionInfo) select.getIntent().getSerializableExtra("info");
        for (int i = 0; i < 2; i++) {
            // A copy of i is needed because the lambda below may only capture an effectively final
            // variable.
            int pos = i;
            // The test waits for the fragment whose "pos" argument is this index to have a view
            // before it reads the page.
            assertTrue(until(() -> select.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.getView() != null && f.getArguments().getInt("pos") == pos)));
            View page = CnSteps.page(select, i);
            ViewGroup stem = (ViewGroup) ((ViewGroup) page.findViewById(R.id.sg_question)).getChildAt(0);
            // The stem shows one child per character of the question's content.
            assertEquals(info.data.questions.get(i).content.length(), stem.getChildCount());
            CnPracticeQuestionInfo.Question q = info.data.questions.get(i);
            // Question 0 gets its answer and is graded right; question 1 gets its confusing option
            // and is graded wrong.
            String pick = i == 0 ? q.answer : q.confuse;
            // Only visible options are considered, and every one whose text equals the pick is
            // tapped.
            for (int id : new int[]{R.id.btn_opt1, R.id.btn_opt2, R.id.btn_opt3, R.id.btn_opt4}) {
                TextView opt = page.findViewById(id);
                if (opt.getVisibility() == View.VISIBLE && opt.getText().toString().equals(pick)) opt.performClick();
            }
            click(select.findViewById(R.id.btn_next));
            // A wrong answer opens a dialog showing the correct sentence. A right answer shows
            // none, so the test calls CnSteps.pass(1100) instead before the next page.
            if (i == 1) {
                Dialog wrong = ShadowDialog.getLatestDialog();
                assertEquals("金黄的稻子弯下了腰。", ((TextView) wrong.findViewById(R.id.tv_answer)).getText().toString());
                click(wrong.findViewById(R.id.btn_next));
            } else {
                CnSteps.pass(1100);
            }
        }
        CnWordSelectResultActivity result = next(select, CnWordSelectResultActivity.class);
        assertEquals("正确（1个）", ((TextView) result.findViewById(R.id.tv_title_right)).getText().toString());
        assertEquals("错误（1个）", ((TextView) result.findViewById(R.id.tv_title_wrong)).getText().toString());
        click(result.findViewById(R.id.btn_redo_wrong));
        Intent redo = AppHost.nextIntent(result);
        assertEquals(CnWordSelectActivity.class.getName(), redo.getComponent().getClassName());
        // The redo list holds only the one question answered wrongly.
        assertEquals(1, ((List<?>) redo.getSerializableExtra("list")).size());
    }
}
