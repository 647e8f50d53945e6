/*
 * Logs in a student whose current book is the Chinese 三年级上册 book and submits three characters as
 * known for unit 3011 through ChineseApi. It then opens the third tab and checks three things: the
 * progress list holds two units, tapping the first opens CnStudyDetailActivity for that unit, and
 * the vocabulary counts cover the submitted words. The submission has to finish before the tab is
 * opened, so that progress and vocabulary are loaded after it. Each waitFor polls a condition, and
 * the test asserts the boolean it returns.
 */
package com.evmevex.ustudy.ui.home.fragment;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.elapse;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.ui.chinese.study.CnStudyDetailActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/** 学习足迹 after a practice of the Chinese book: the units' progress and a unit's results, the vocabulary. */
@RunWith(RobolectricTestRunner.class)
public class StudyFootPrintTest {

    @Before
    public void setUp() throws Exception {
        // AppHost.setUp runs before freshProcess, and this pair runs before every test.
        AppHost.setUp();
        AppHost.freshProcess();
    }

    @Test
    public void progressOpensAUnitsResultsAndTheVocabularyCountsThePractisedWords() throws Exception {
        MainActivity main = AppHost.logInStudent();
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        // The book name appearing shows that login has finished and the Chinese book is current
        // before anything is submitted.
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        // the three characters of 第一单元 handed in, as the character exercise does
        List<CnResultSubmit> chars = new ArrayList<>();
        // Ids 1 to 3 give three characters, each marked known, which is why the vocabulary check
        // below expects at least 3.
        for (int id = 1; id <= 3; id++) {
            CnPracticeCharInfo.Char c = new CnPracticeCharInfo.Char();
            c.charId = id;
            c.hasKnown = true;
            chars.add(new CnResultSubmit(c));
        }
        // A one-element array lets the anonymous subscriber set a flag that the waitFor lambda
        // reads. It turns true only when a response with code 200 arrives, so onError or another
        // code leaves it false and the wait fails.
        boolean[] done = new boolean[1];
        ChineseApi.getInstance().submitCharKnow(main, 301, 3011, 100, chars, new Subscriber<BaseResponse>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { }
            @Override public void onNext(BaseResponse response) { done[0] = response.code == 200; }
        });
        assertTrue(waitFor(() -> done[0]));

        // Position 2 of rvTab is the tab that holds the study progress list. findViewByPosition
        // gives null if that row is not laid out.
        click(((RecyclerView) main.findViewById(R.id.rvTab)).getLayoutManager().findViewByPosition(2));
        RecyclerView units = main.findViewById(R.id.rvStudyProgress);
        // The null check covers the time before the adapter is set. Two rows are expected, one per
        // unit.
        assertTrue(waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2));
        // Lets 100 ms of app time pass before row 0 is looked up in the layout manager.
        elapse(100);
        click(units.getLayoutManager().findViewByPosition(0));
        CnStudyDetailActivity results = next(main, CnStudyDetailActivity.class);
        // The first row carries unitId 3011, the unit the characters were submitted for. 0 is the
        // default if the extra is missing.
        assertEquals(3011, results.getIntent().getIntExtra("unitId", 0));

        click(main.findViewById(R.id.tvVocabulary));
        TextView current = main.findViewById(R.id.tvCurrentVocabulary), total = main.findViewById(R.id.tvTotalVocabulary);
        assertTrue(waitFor(() -> current.getText().length() > 0));
        // The check accepts more than 3 practised words. The shown text becomes the failure
        // message if the count falls short.
        assertTrue(current.getText().toString(), Integer.parseInt(current.getText().toString()) >= 3);
        // The total must be no smaller than the current count.
        assertTrue(Integer.parseInt(total.getText().toString()) >= Integer.parseInt(current.getText().toString()));
    }
}
