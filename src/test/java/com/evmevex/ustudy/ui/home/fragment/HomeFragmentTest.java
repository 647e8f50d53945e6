/*
 * Tests the home tab after a student login in a fresh process. It covers changing the current book
 * from the grid and from the book centre, the function tiles, the banner, the weekly reading lists
 * and the web page with its cookies and JavaScript bridge. setUp waits until the current book
 * reads 语文 三年级上册 and lets the layout settle, so every test starts from the Chinese book with the
 * home tab drawn. Screens started from main are built by hand from their intents, and results are
 * handed back with receiveResult, so each step runs when the test calls for it.
 */
package com.evmevex.ustudy.ui.home.fragment;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.elapse;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.nextIntent;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.books.BooksActivity;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnWrongWordActivity;
import com.evmevex.ustudy.ui.home.activity.CommonWebViewActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.activity.WeeklyActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab: the current book and changing it, the function tiles, the banner, weekly reading, the web page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set in setUp and shared by every test of this class.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        AppHost.freshProcess();
        main = AppHost.logInStudent();
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        // The book name is loaded asynchronously; waiting here keeps later taps from landing
        // before the home data exists.
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        // A short test-clock advance lets the recycler views lay out their rows before
        // findViewByPosition is used.
        elapse(100);
    }

    @Test
    public void theBookGridAndBooksActivityChangeTheCurrentBook() throws Exception {
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        // The weekly reading title shows that the rest of the home data has arrived too.
        assertTrue(waitFor(() -> "汉字的故事".equals(((TextView) main.findViewById(R.id.tv_knowledge_extend)).getText().toString())));
        RecyclerView books = main.findViewById(R.id.rv_books);
        // The grid holds two books; position 1 is the English book.
        assertEquals(2, books.getAdapter().getItemCount());

        // a book of the grid becomes the current book, and the walkman tab opens for it
        click(books.getLayoutManager().findViewByPosition(1));
        // Picking the English book switches the current book name and clears the Chinese-user flag
        // checked next.
        assertTrue(waitFor(() -> "英语 三年级上册".equals(book.getText().toString())));
        assertFalse(SharedPreferencesTools.getIsCnUser(main));
        // Tab position 1 is the walkman tab, and choosing a book selects it.
        assertTrue(((RecyclerView) main.findViewById(R.id.rvTab)).getLayoutManager().findViewByPosition(1).isSelected());

        // 更多 opens the book centre; a book of grade 3 there becomes the current book
        click(main.findViewById(R.id.btn_books_more));
        // The intent is kept so the same object can be handed back to main in receiveResult below.
        Intent booksIntent = nextIntent(main);
        BooksActivity center = org.robolectric.Robolectric.buildActivity(BooksActivity.class, booksIntent).setup().get();
        elapse(100);
        RecyclerView grades = center.findViewById(R.id.rv_grade);
        // Position 2 of the grade list is the third grade row, whose books fill rv_book.
        click(grades.getLayoutManager().findViewByPosition(2));
        RecyclerView grid = center.findViewById(R.id.rv_book);
        // The book list reloads after the grade changes, so the test waits for its adapter to hold
        // two books.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2));
        elapse(100);
        click(grid.getLayoutManager().findViewByPosition(0));
        // Picking a book finishes the book centre with a result code.
        assertTrue(center.isFinishing());
        // Activities built by hand do not pass results to each other, so center's result code is
        // handed to main explicitly, with null data.
        shadowOf(main).receiveResult(booksIntent, shadowOf(center).getResultCode(), null);
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        // Back on the Chinese book, the Chinese-user flag is set again.
        assertTrue(SharedPreferencesTools.getIsCnUser(main));
    }

    @Test
    public void eachFunctionTileAndTheBannerOpenTheirScreens() throws Exception {
        RecyclerView tiles = main.findViewById(R.id.rvFunction);
        // Tile 0 opens the web page whose WEB_URL ends in the study-management path.
        click(tiles.getLayoutManager().findViewByPosition(0));
        assertTrue(next(main, CommonWebViewActivity.class).getIntent().getStringExtra("WEB_URL").endsWith("/h5/studying-management"));
        click(tiles.getLayoutManager().findViewByPosition(1));
        next(main, CnPracticeActivity.class);
        click(tiles.getLayoutManager().findViewByPosition(2));
        next(main, CnWrongWordActivity.class);
        click(tiles.getLayoutManager().findViewByPosition(3));
        // Tile 3 needs an outside app that is not installed here, so only a toast appears and no
        // screen starts.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        Banner<?, ?> banner = main.findViewById(R.id.banner);
        // The banner's adapter arrives asynchronously; getRealCount counts the banner items
        // without any looping copies.
        assertTrue(waitFor(() -> banner.getAdapter() != null && banner.getRealCount() == 2));
        elapse(100);
        // The first child of ViewPager2 is its inner RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The banner's current item is the page on screen, and tapping it opens the web page with
        // the banner's title.
        click(pages.getLayoutManager().findViewByPosition(banner.getCurrentItem()));
        CommonWebViewActivity web = next(main, CommonWebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("WEB_URL").endsWith("static/page/welcome.html"));
        assertEquals("开学季", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theWeeklyListOfBothSubjectsOpensAnArticle() throws Exception {
        click(main.findViewById(R.id.btn_knowledge_extend));
        // The controller is kept so the screen can be recreated at the end of the test.
        ActivityController<WeeklyActivity> controller = Robolectric.buildActivity(WeeklyActivity.class, nextIntent(main)).setup();
        WeeklyActivity weekly = controller.get();
        // Fragment 0 holds the Chinese list and fragment 1 the English one; both are built at
        // once, so both lists can be awaited together.
        RecyclerView chinese = weekly.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rvWeekly);
        RecyclerView english = weekly.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rvWeekly);
        assertTrue(waitFor(() -> chinese.getAdapter().getItemCount() >= 2 && english.getAdapter().getItemCount() >= 1));
        elapse(100);
        assertEquals("汉字的故事", ((TextView) chinese.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvName)).getText().toString());

        // Switching to the English tab selects its button, and the English list's first row opens
        // its article.
        click(weekly.findViewById(R.id.btnEnglish));
        assertTrue(weekly.findViewById(R.id.btnEnglish).isSelected());
        View article = english.getLayoutManager().findViewByPosition(0);
        assertEquals("Colours around us", ((TextView) article.findViewById(R.id.tvName)).getText().toString());
        click(article);
        assertTrue(next(weekly, CommonWebViewActivity.class).getIntent().getStringExtra("WEB_URL").endsWith("static/page/weekly3.html"));

        // turning the device builds the screen and both lists again
        RecyclerView chineseAgain = controller.recreate().get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rvWeekly);
        // After recreate, the Chinese list of the new screen must fill in again, which shows the
        // list is rebuilt and not left empty.
        assertTrue(waitFor(() -> chineseAgain.getAdapter().getItemCount() >= 2));
    }

    @Test
    public void theWebPageGetsTheLoginCookiesAndItsJsBridgeEvaluatesAndLogsOut() throws Exception {
        // Tile 0 opens the web page whose cookies and bridge are checked below.
        click(((RecyclerView) main.findViewById(R.id.rvFunction)).getLayoutManager().findViewByPosition(0));
        CommonWebViewActivity web = next(main, CommonWebViewActivity.class);
        String url = web.getIntent().getStringExtra("WEB_URL");
        // CookieManager gives every cookie stored for the page's URL as one string, which must
        // carry the stored login token and the user id.
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("loginToken=" + SPUtils.getInstance().getString("LOGIN_TOKEN")));
        assertTrue(cookies, cookies.contains("userId=1001"));

        // the page calls android.startRecord / stopRecord, and gets the evaluation back in its callback
        WebView webView = findWebView(web.findViewById(R.id.rlWebView));
        // The object the page reaches as android is fetched by name and called by reflection,
        // since its class is not known to the test.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        bridge.getClass().getMethod("startRecord", String.class).invoke(bridge, "{\"langType\":2,\"content\":\"秋风吹过田野\"}");
        assertTrue(waitFor(() -> "开始录音".equals(ShadowToast.getTextOfLatestToast())));
        // Real time passes so the recording has some length before it is stopped.
        Thread.sleep(1500);
        // The success and fail fields name the page's JavaScript callbacks; the evaluation comes
        // back as a call to onEval whose argument holds a score.
        bridge.getClass().getMethod("stopRecord", String.class).invoke(bridge, "{\"success\":\"onEval\",\"fail\":\"onFail\"}");
        assertTrue(waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onEval(") && js.contains("score"));

        // android.login logs the user out, back to the login screen
        bridge.getClass().getMethod("login", String.class).invoke(bridge, "");
        next(web, LoginActivity.class);
        assertEquals("", SPUtils.getInstance().getString("LOGIN_TOKEN"));
    }

    /**
     * Depth-first search that returns the first WebView under the view, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
