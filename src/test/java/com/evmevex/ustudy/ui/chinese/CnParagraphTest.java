/*
 * Exercises the lesson (课文) screens of the first unit. lesson() opens the sentence list and checks
 * the first sentence's text and its pinyin row. Each test then enters listening, reading or
 * reciting. Before each test, a media provider adds every data source to a set, so play counts
 * measure distinct sentence clips. The app clock is advanced through CnSteps.until and pass, so
 * timings are measured in app uptime.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.ui.chinese.CnSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphListenActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphReadActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphReadResultActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphReciteActivity;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;

/** 课文: the sentence list, listening, reading sentence by sentence and reciting, from the practice menu. */
@RunWith(RobolectricTestRunner.class)
public class CnParagraphTest {
    /**
     * A Set counts a clip played more than once only once; JUnit creates a new instance per test,
     * so each test starts with an empty set.
     */
    private final Set<DataSource> played = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // Called after setUp and before any screen opens, so the recitation file written later can
        // be shared from storage.
        AppHost.keepStorage();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    private static CnParagraphActivity lesson() throws InterruptedException {
        CnParagraphActivity lesson = CnSteps.exercise(0, R.id.btn_paragraph, CnParagraphActivity.class);
        ListView sentences = lesson.findViewById(R.id.listView);
        assertTrue(until(() -> sentences.getAdapter() != null));
        View first = sentences.getAdapter().getView(0, null, sentences);
        assertEquals("秋风吹过田野，", ((TextView) first.findViewById(R.id.tv_sentence_no_pinyin)).getText().toString());
        // The sentence 秋风吹过田野， has seven characters, comma included, and its pinyin row has seven
        // children, one per character.
        assertEquals(7, ((ViewGroup) ((LiteracyGroupView) first.findViewById(R.id.lg_sentence_with_pinyin)).getChildAt(0)).getChildCount());
        return lesson;
    }

    /** The lesson's sentences with pinyin, then each sentence played in turn until the screen closes. */
    @Test
    public void listenToTheLesson() throws Exception {
        CnParagraphActivity lesson = lesson();
        click(lesson.findViewById(R.id.btn_listen));
        CnParagraphListenActivity listen = next(lesson, CnParagraphListenActivity.class);
        // The listening screen plays every sentence and then closes itself, so its closing is
        // waited for; three distinct clips mean three sentences.
        assertTrue(until(listen::isFinishing));
        assertEquals(3, played.size());
    }

    /** Each sentence is played, then the pupil is recorded for the clip's length and 1.5 s; the result lists every sentence. */
    @Test
    public void readTheLessonSentenceBySentence() throws Exception {
        CnParagraphActivity lesson = lesson();
        click(lesson.findViewById(R.id.btn_read));
        AppHost.pauseFrames();
        CnParagraphReadActivity read = next(lesson, CnParagraphReadActivity.class);
        // the first sentence's recording window stays open for its clip and 1.5 s, and that is the time saved for it
        View window = read.findViewById(R.id.bottomPannel);
        assertTrue(until(() -> window.getVisibility() == View.VISIBLE));
        // Times are taken from app uptime, which until moves in 10 ms steps, so the measured span
        // can be off by a step at each end; the 20 ms tolerance below covers that.
        long opened = SystemClock.uptimeMillis();
        assertTrue(until(() -> window.getVisibility() != View.VISIBLE));
        long open = SystemClock.uptimeMillis() - opened;
        // Counting only after the result screen has been started ensures all three sentences have
        // been played.
        assertTrue(until(() -> shadowOf(read).peekNextStartedActivity() != null));
        assertEquals(3, played.size());
        CnParagraphReadResultActivity result = next(read, CnParagraphReadResultActivity.class);
        CnPracticeParagraphInfo info = (CnPracticeParagraphInfo) result.getIntent().getSerializableExtra("info");
        // With 500 ms clips, the saved duration of the first sentence should be the window's open
        // time, about 2000 ms, within 20 ms.
        assertEquals(open, info.data.paragraph.get(0).duration, 20);
        assertEquals("秋天的田野已跟读结束", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup rows = result.findViewById(R.id.lv_sentence);
        // One row per sentence; row 2 is the third sentence.
        assertEquals(3, rows.getChildCount());
        assertEquals("小鸟在树上唱歌。", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_sentence)).getText().toString());
    }

    /** The pupil recites into the microphone, then shares the recording and finishes. */
    @Test
    public void reciteTheLessonAndShareIt() throws Exception {
        CnParagraphActivity lesson = lesson();
        click(lesson.findViewById(R.id.recite));
        CnParagraphReciteActivity recite = next(lesson, CnParagraphReciteActivity.class);
        // The title joins the unit name and the lesson title with a space, and that same string
        // names the shared recording file below.
        assertEquals("第一单元 秋天的田野", ((TextView) recite.findViewById(R.id.tv_title)).getText().toString());
        // The first tap starts recording and changes the tip; two seconds of app time then pass,
        // and the second tap stops it and shows the review panel.
        click(recite.findViewById(R.id.oralEval_pannel));
        assertEquals("点击麦克风结束背诵哦", ((TextView) recite.findViewById(R.id.tv_recite_tips)).getText().toString());
        CnSteps.pass(2000);
        click(recite.findViewById(R.id.oralEval_pannel));
        assertEquals(View.VISIBLE, recite.findViewById(R.id.layout_review).getVisibility());

        click(recite.findViewById(R.id.btn_share));
        // Sharing starts a chooser; the inner intent carries the recording as a content URI from
        // the app's FileProvider and grants read permission on it.
        Intent chooser = shadowOf(recite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evmevex.ustudy.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("read_第一单元 秋天的田野.mp3"));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(recite.findViewById(R.id.btn_complete));
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        assertTrue(recite.isFinishing());
    }
}
