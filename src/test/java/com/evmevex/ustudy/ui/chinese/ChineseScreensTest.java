/*
 * Opens each Chinese screen listed in a table directly with Robolectric, using shared extras and,
 * where the table gives one, a serialized "info" payload, then asserts that a known view of its
 * layout exists. Before each test, the media shadow is told that every audio source lasts one
 * second, so screens that start playback can prepare it. Four helpers build one-item payloads of
 * the four practice-info types. Each row gets its own Intent, so extras never carry over from one
 * screen to the next.
 */
package com.evmevex.ustudy.ui.chinese;

import android.app.Activity;
import android.content.Intent;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.ui.chinese.study.*;
import com.evmevex.ustudy.ui.chinese.word.CnWordLearnActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.Serializable;
import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;

/**
 * Opens the Chinese screens that no job test in this package reaches (the jobs' tests take the others
 * from the app's start) with the extras their callers pass, and checks that each shows its layout.
 * CnWalkmanActivity is left out: nothing starts it, and it needs a parent activity to host its
 * full-screen video.
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseScreensTest {

    /**
     * Every audio and picture URL in the payloads starts with this loopback base.
     */
    private static final String URL = "http://127.0.0.1/res/";

    /**
     * Runs before each test, so the provider is in place before any screen creates a MediaPlayer.
     */
    @Before
    public void registerMedia() {
        // every audio the screens open plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void everyScreenShowsItsLayout() {
        // The three study result screens get no info extra, while each correct-word result screen
        // gets the payload type of its own exercise.
        Object[][] screens = {
                // screen, a view of its layout, the "info" extra (null: none)
                {CnWordLearnActivity.class, R.id.btn_pre, words()},
                {CnStudyCharKnowResultActivity.class, R.id.btn_close, null},
                {CnStudyWordSelectResultActivity.class, R.id.btn_close, null},
                {CnStudyDictationResultActivity.class, R.id.btn_close, null},
                {CnCorrectWordCharKnowResultActivity.class, R.id.btn_complete, chars()},
                {CnCorrectWordSelectResultActivity.class, R.id.btn_complete, questions()},
                {CnCorrectWordDictationResultActivity.class, R.id.btn_complete, dictation()},
        };
        for (Object[] screen : screens) {
            // Every screen gets the same bookId 1, unitId 1, unit name and title; only "info"
            // differs between rows.
            Intent intent = new Intent()
                    .putExtra("bookId", 1)
                    .putExtra("unitId", 1)
                    .putExtra("unitName", "第一单元")
                    .putExtra("title", "春天");
            // A null third cell leaves the "info" extra out entirely instead of putting a null
            // value.
            if (screen[2] != null) {
                intent.putExtra("info", (Serializable) screen[2]);
            }
            // The table holds Object, so the cast to Class<Activity> is unchecked. setup() takes
            // the screen through create, start and resume, so its layout is inflated before the
            // lookup.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            // The screen's simple name is the failure message, so a missing view names the screen
            // it belongs to.
            assertNotNull(((Class<?>) screen[0]).getSimpleName(), activity.findViewById((Integer) screen[1]));
        }
    }

    /**
     * Builds one character with every field filled and hasKnown set to true, the payload for the
     * character-check result screen.
     */
    private static CnPracticeCharInfo chars() {
        CnPracticeCharInfo info = new CnPracticeCharInfo();
        info.data = new CnPracticeCharInfo.CharInfo();
        info.data.chars = new ArrayList<>();
        CnPracticeCharInfo.Char c = new CnPracticeCharInfo.Char();
        c.charId = 1;
        c.text = "春";
        c.pinyin = "chūn";
        c.voiceUrl = URL + "chun.mp3";
        c.pictureUrl = URL + "chun.webp";
        c.gifUrl = URL + "chun.gif";
        c.strokeNum = "9";
        c.charRadical = "日";
        c.charSequence = "一一一丿丶丨乛一一";
        c.structure = "上下结构";
        c.words = "春天 春风";
        c.hasKnown = true;
        info.data.chars.add(c);
        return info;
    }

    /**
     * Builds one word with meaning, synonym, antonym and example sentence, the payload for the
     * word-learning screen.
     */
    private static CnPracticeWordInfo words() {
        CnPracticeWordInfo info = new CnPracticeWordInfo();
        info.data = new CnPracticeWordInfo.WordInfo();
        info.data.words = new ArrayList<>();
        CnPracticeWordInfo.Word w = new CnPracticeWordInfo.Word();
        w.wordsId = 1;
        w.text = "春天";
        w.pinyin = "chūn tiān";
        w.voiceUrl = URL + "chuntian.mp3";
        // pictureUrl holds two picture URLs joined by a comma in one string.
        w.pictureUrl = URL + "chun.webp," + URL + "tian.webp";
        w.mean = "一年的第一季";
        w.synonym = "春季";
        w.antonym = "秋天";
        w.sentence = "春天来了。";
        info.data.words.add(w);
        return info;
    }

    /**
     * Builds one question whose userAnswer equals its answer, with two alternatives in confuse
     * separated by '|'.
     */
    private static CnPracticeQuestionInfo questions() {
        CnPracticeQuestionInfo info = new CnPracticeQuestionInfo();
        info.data = new CnPracticeQuestionInfo.QuestionInfo();
        info.data.questions = new ArrayList<>();
        CnPracticeQuestionInfo.Question q = new CnPracticeQuestionInfo.Question();
        q.questionId = 1;
        q.voiceUrl = URL + "chuntian.mp3";
        q.content = "#天";
        q.pinyin = "chūn tiān";
        q.answer = "春";
        q.confuse = "村|纯";
        q.userAnswer = "春";
        info.data.questions.add(q);
        return info;
    }

    /**
     * Builds one dictation word with only id, text, pinyin and voice URL set.
     */
    private static CnPracticeDictationInfo dictation() {
        CnPracticeDictationInfo info = new CnPracticeDictationInfo();
        info.data = new CnPracticeDictationInfo.DictationInfo();
        info.data.words = new ArrayList<>();
        CnPracticeDictationInfo.Word w = new CnPracticeDictationInfo.Word();
        w.wordsId = 1;
        w.text = "春天";
        w.pinyin = "chūn tiān";
        w.voiceUrl = URL + "chuntian.mp3";
        info.data.words.add(w);
        return info;
    }

}
