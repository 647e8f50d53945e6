/*
 * Textbook picker screen where a grade list drives a book grid. initPresenter sets up the grid
 * presenter first, then the grade presenter. The grade presenter's showGradeList selects the first
 * grade right away, so its listener must be set before that call, and the first fetch starts
 * during onCreate. Each grade pick stores its code in mCurrentGrade and requests that grade's
 * books. A pick in the grid sets result 17 and closes the screen.
 */
package com.evmevex.ustudy.ui.books;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.BookApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.user.GradeModel;

import rx.Subscriber;

public class BooksActivity extends BaseActivity {
    private BooksBookGridPresenter mBookGridPresenter;
    private BooksGradeListPresenter mGradeListPresenter;
    private RecyclerView mRvGrade;
    private RecyclerView mRvBook;

    private int mCurrentGrade;

    public static void go(Fragment fragment){
        Intent intent = new Intent(fragment.getContext(), BooksActivity.class);
        // Request code 17 matches the result code the grid presenter sets when a book is chosen.
        fragment.startActivityForResult(intent, 17);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is made transparent with dark icons; initViews then pushes the title bar
        // down by the status bar height so it is not drawn under it.
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);

        setContentView(R.layout.activity_books);

        findViews();

        initViews();

        initPresenter();
    }

    private void findViews() {
        mRvGrade = (RecyclerView) findViewById(R.id.rv_grade);

        mRvBook = (RecyclerView) findViewById(R.id.rv_book);
    }

    private void initViews() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(com.evmevex.study.R.id.rlTitle));

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(com.evmevex.study.R.id.tvTitle)).setText("教材中心");
    }

    private void initPresenter() {
        mBookGridPresenter = new BooksBookGridPresenter(this);
        // Must be ready before showGradeList, whose automatic first selection starts a fetch whose
        // success is handed to this presenter.
        mBookGridPresenter.setRvBook(mRvBook);

        mGradeListPresenter = new BooksGradeListPresenter(this);
        mGradeListPresenter.setRvGrade(mRvGrade);
        mGradeListPresenter.setOnGradeListCheckedListener(new BooksGradeListPresenter.OnGradeListCheckedListener() {
            @Override
            public void onGradeChecked(GradeModel gradeModel) {
                mCurrentGrade = gradeModel.getCode();
                refreshBookList();
            }
        });
        mGradeListPresenter.showGradeList();
    }

    private void refreshBookList() {
        // Each grade change starts a new request with the current grade code; a failure or a
        // non-200 code hides the grid and shows a toast saying the textbooks failed to load.
        BookApi.getInstance().getBooksByGrade(this, mCurrentGrade, new Subscriber<ChangeBooksInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideBookList();
            }

            @Override
            public void onNext(ChangeBooksInfo info) {
                // Only code 200 updates the grid; errors and other codes hide it.
                if (info.code == 200) {
                    // Made visible again because an earlier failure may have hidden the grid.
                    mRvBook.setVisibility(View.VISIBLE);
                    mBookGridPresenter.showBookListAfterGetData(info.result);
                } else {
                    hideBookList();
                }
            }
        });
    }

    private void hideBookList() {
        // INVISIBLE keeps the grid's space in the layout while hiding the stale books.
        mRvBook.setVisibility(View.INVISIBLE);
        Toast.makeText(BooksActivity.this, "教材加载失败", Toast.LENGTH_SHORT).show();
    }
}
