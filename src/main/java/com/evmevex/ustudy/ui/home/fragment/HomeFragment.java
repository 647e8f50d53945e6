/*
 * Drives the home screen inside MainActivity: a role-dependent current-book card, a row of
 * function shortcuts, a banner, one weekly item and a grid of previously used books. A
 * HomePresenter created in onAttach fetches the data and calls back into the public methods
 * initData, showBannerAndWeekly, showRedPoint, showNoNet and the loading helpers. Each onResume
 * requests the banner/weekly data and the book list; initData stores the current book and history,
 * then bindData fills the views on the UI thread. The stored bookInStudy is shared by several tap
 * handlers, which do nothing until a non-null book has arrived. Tapping a history book posts a
 * ChangeBookEvent, saves the choice in preferences, switches MainActivity to tab 1 and refetches.
 */
package com.evmevex.ustudy.ui.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Router;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.books.BooksActivity;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnWrongWordActivity;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordActivity;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.adapter.HomeBookGridAdapter;
import com.evmevex.ustudy.ui.home.adapter.HomeFunctionAdapter;
import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse;
import com.evmevex.ustudy.ui.home.entity.HomeFunctionItemEntity;
import com.evmevex.ustudy.ui.home.event.ChangeBookEvent;
import com.evmevex.ustudy.ui.home.interf.OnBannerClickListener;
import com.evmevex.ustudy.ui.home.presenter.HomePresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.MatchDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Only the reload and match views use this class's own onClick; every other view gets an anonymous
 * listener in findViews.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";
    /**
     * Host activity, used to start screens, switch tabs, show loading and run binding on the UI
     * thread.
     */
    private MainActivity mActivity;
    private HomePresenter mPresenter;
    private HomeFunctionAdapter mHomeFunctionAdapter;

    /**
     * Created lazily by loadDialog and reused on later calls.
     */
    private Dialog dg;

    private LinearLayout mLlHomeRoot;
    private SwipeRefreshLayout mSwipeRefresh;

    // 功能
    private View mLayoutStudentCurrentBook, mLayoutTeacherCurrentBook;
    private RecyclerView mRvFunction;

    // 轮播图
    private Banner mBanner;
    private CircleIndicator mIndicator;

    // 学习
    private ImageView mIvStudentCurrentBookCover, mIvTeacherCurrentBookCover;
    private TextView mTvStudentCurrentBookName, mTvTeacherCurrentBookName, mTvTeacherCurrentBookPublish;
    private View mBtnStudentWalkman, mBtnStudentOralTraining;
    private View mBtnCreateTask;

    private View mBtnBooksMore;
    private RecyclerView mRvBooks;

    private View mBtnKnowledgeExtend;
    private TextView mTvKnowledgeExtend;

    private View mBtnMatch;
    private MatchDialog matchDialog;

    /**
     * Null until initData receives a non-null book; every handler that reads it returns early
     * while it is still null.
     */
    private ChangeBooksInfo.Book bookInStudy;
    /**
     * Source list for the book grid; the grid's click handler indexes it by adapter position.
     */
    private List<ChangeBooksInfo.Book> bookHistory;
    /**
     * Only the first entry of the news list is kept, and only its name is displayed.
     */
    private BannerAndWeeklyResponse.Weekly weekly;
    private LinearLayout netError;
    private TextView reload;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        mActivity = (MainActivity) activity;
        // Created here so the presenter already exists when onCreateView calls findViews and
        // initFunction.
        mPresenter = new HomePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // 初始化界面
        findViews(view);
        // Must run after findViews, because it fills mRvFunction, which findViews looks up.
        initFunction();
        // Runs last so the offline check can hide the content that was just set up.
        afterViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the presenter ends together with the fragment that created it.
        mPresenter.onDestroy();
    }

    private void findViews(View view) {
        mLlHomeRoot = view.findViewById(R.id.llHomeRoot);
        mSwipeRefresh = view.findViewById(com.evmevex.study.R.id.swipeRefresh);
        // Pull-to-refresh refetches the banner/weekly data and the red point but not the book
        // list; the spinner is stopped in showBannerAndWeekly.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getBannerAndWeekly();
                mPresenter.getRedPoint();
            }
        });
        mRvFunction = view.findViewById(R.id.rvFunction);
        //轮播
        mIndicator = view.findViewById(R.id.indicator);
        mBanner = view.findViewById(R.id.banner);
        // 学习
        mLayoutStudentCurrentBook = view.findViewById(R.id.layout_student_current_book);
        mLayoutTeacherCurrentBook = view.findViewById(R.id.layout_teacher_current_book);
        mIvStudentCurrentBookCover = view.findViewById(R.id.iv_student_current_book_cover);
        mIvTeacherCurrentBookCover = view.findViewById(R.id.iv_teacher_current_book_cover);
        mTvStudentCurrentBookName = view.findViewById(R.id.tv_student_current_book_name);
        mTvTeacherCurrentBookName = view.findViewById(R.id.tv_teacher_current_book_name);
        mTvTeacherCurrentBookPublish = view.findViewById(R.id.tv_teacher_current_book_publish);
        mBtnStudentWalkman = view.findViewById(R.id.btn_student_walkman);
        mBtnStudentOralTraining = view.findViewById(R.id.btn_student_oral_training);
        mBtnCreateTask = view.findViewById(R.id.btn_create_task);
        mBtnBooksMore = view.findViewById(R.id.btn_books_more);
        // The role is read once, when the view is built; both cards exist in the layout and one of
        // them is hidden.
        boolean isStudent = UserInfo.isStudent(getContext());
        mLayoutStudentCurrentBook.setVisibility(isStudent ? View.VISIBLE : View.GONE);
        mLayoutTeacherCurrentBook.setVisibility(isStudent ? View.GONE : View.VISIBLE);
        mRvBooks = view.findViewById(R.id.rv_books);
        // 均学拓展
        mTvKnowledgeExtend = view.findViewById(R.id.tv_knowledge_extend);
        mBtnKnowledgeExtend = view.findViewById(R.id.btn_knowledge_extend);
        //赛事
        mBtnMatch = view.findViewById(R.id.btn_match);

        netError = view.findViewById(R.id.netError);
        reload = view.findViewById(R.id.reload);

        // Tapping the cover, book name, publisher or walkman button switches MainActivity to tab
        // index 1.
        mIvStudentCurrentBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectFragment(1);
            }
        });

        mIvTeacherCurrentBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectFragment(1);
            }
        });
        mTvTeacherCurrentBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectFragment(1);
            }
        });
        mTvTeacherCurrentBookPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectFragment(1);
            }
        });
        mBtnStudentWalkman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectFragment(1);
            }
        });
        mBtnStudentOralTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until a book has loaded; a book of type 2 opens the Chinese practice
                // screen, and any other type opens the English one.
                if (bookInStudy == null) {
                    return;
                }
                if (bookInStudy.getType() == 2) {
                    mActivity.startActivity(new Intent(mActivity, CnPracticeActivity.class));
                } else {
                    mActivity.startActivity(new Intent(mActivity, EnPracticeActivity.class));
                }
            }
        });
        mBtnCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Teacher card button that opens a web page titled with its label.
                Router.gotoWeb(mActivity, "https://portal.example/h5/post-task", "教学任务");
            }
        });
        mBtnBooksMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BooksActivity is started from this fragment, so its result comes back through
                // onActivityResult, which handles code 17.
                BooksActivity.go(HomeFragment.this);
            }
        });
        // Both views are dispatched through the switch in onClick(View).
        reload.setOnClickListener(this);
        mBtnMatch.setOnClickListener(this);
        mBtnKnowledgeExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.gotoWeekly(mActivity);
            }
        });
    }

    private void initFunction() {
        List<HomeFunctionItemEntity> homeFunctionData = mPresenter.getFunctionData(mActivity);
        // The span count equals the item count, so all shortcuts share one row; an empty list
        // would give a span count of 0, which GridLayoutManager rejects with
        // IllegalArgumentException.
        mRvFunction.setLayoutManager(new GridLayoutManager(mActivity, homeFunctionData.size()));
        mHomeFunctionAdapter = new HomeFunctionAdapter(R.layout.item_home_function, homeFunctionData);
        mHomeFunctionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0 to 2 map to their own handlers, and every later position falls
                // through to jumpFunction4. For example, with five items, positions 3 and 4 do the
                // same thing.
                if (position == 0) {
                    jumpFunction1();
                } else if (1 == position) {
                    jumpFunction2();
                } else if (2 == position) {
                    jumpFunction3();
                } else {
                    jumpFunction4();
                }
            }
        });
        mRvFunction.setAdapter(mHomeFunctionAdapter);
        // Initial badge request; showRedPoint applies the result only for students.
        mPresenter.getRedPoint();
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_match:
                showMatchDialog();
                break;
            case R.id.reload:
                reload();
                break;

        }
    }

    private void jumpFunction1() {
        if (UserInfo.isStudent(mActivity)) {
            // Students must grant both storage permissions before the web page opens, with the
            // extra true flag; a denial does nothing.
            PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {

                @Override
                public void onGranted(List<String> permissionsGranted) {

                    Router.gotoWeb(mActivity, "https://portal.example/h5/studying-management", "学习任务", true);
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                }
            }).request();
        } else {
            // Teachers open their page directly, with no permission request.
            Router.gotoWeb(mActivity, "https://portal.example/h5/teaching-task", "教学任务");
        }
    }

    private void jumpFunction2() {
        // Students go to the practice screen for the current book's type; teachers open a web page
        // instead.
        if (UserInfo.isStudent(mActivity)) {
            if (bookInStudy == null) {
                return;
            }
            if (bookInStudy.getType() == 2) {
                mActivity.startActivity(new Intent(mActivity, CnPracticeActivity.class));
            } else {
                mActivity.startActivity(new Intent(mActivity, EnPracticeActivity.class));
            }
        } else {
            Router.gotoWeb(mActivity, "https://portal.example/h5/teaching-management", "教学管理");
        }
    }

    private void jumpFunction3() {
        // Students go to the wrong-word screen matching the book type. Teachers get the practice
        // screen, but only after the storage permissions are granted.
        if (UserInfo.isStudent(mActivity)) {
            if (bookInStudy == null) {
                return;
            }
            if (bookInStudy.getType() == 2) {
                mActivity.startActivity(new Intent(mActivity, CnWrongWordActivity.class));
            } else {
                mActivity.startActivity(new Intent(mActivity, EnWrongWordActivity.class));
            }
        } else {
            PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    // Re-checked inside the callback because the book is read when permission is
                    // granted, not when the item was tapped.
                    if (bookInStudy == null) {
                        return;
                    }
                    if (bookInStudy.getType() == 2) {
                        mActivity.startActivity(new Intent(mActivity, CnPracticeActivity.class));
                    } else {
                        mActivity.startActivity(new Intent(mActivity, EnPracticeActivity.class));
                    }
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                }
            }).request();
        }
    }

    private void jumpFunction4() {
        // Opens the mini program with an empty path argument.
        Router.gotoMiniProgram(mActivity, "YOUR_MINI_PROGRAM_ID", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests fire on every resume, including returns from other screens, so the banner
        // and books are refetched each time.
        mPresenter.getBannerAndWeekly();
        mPresenter.getBookList();
    }


    /**
     * Reuses the same dialog but inflates fresh content on each call and hides its rlLoad part.
     * The loading_inim background must be an AnimationDrawable, or the cast below throws.
     */
    public void loadDialog() {
        if (dg == null) {
            dg = new Dialog(mActivity, R.style.CustomProgressDialog);
        }
        View loadingDialog = View.inflate(mActivity, R.layout.dialog_network_process, null);
        loadingDialog.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        dg.setContentView(loadingDialog);

        ImageView loadingImg = (ImageView) loadingDialog.findViewById(R.id.loading_inim);
        AnimationDrawable drawable = (AnimationDrawable) loadingImg.getBackground();
        drawable.start();

        dg.show();
        // Set after show, so the dialog cannot be dismissed by touching outside it.
        dg.setCanceledOnTouchOutside(false);
    }


    /**
     * A null book is treated as a failed load and shows the error view; otherwise both fields are
     * replaced and the views are rebound.
     */
    public void initData(ChangeBooksInfo.Book book, List<ChangeBooksInfo.Book> books) {
        if (book != null) {
            bookInStudy = book;
            bookHistory = books;
            bindData();
        } else {
            showNoNet();
        }
    }

    /**
     * Hides the entire home content; showBannerAndWeekly makes it visible again.
     */
    public void showNoNet() {
        mLlHomeRoot.setVisibility(View.GONE);
        netError.setVisibility(View.VISIBLE);
    }

    void afterViews() {
        // Logged at error level on every view creation.
        Log.e(TAG, "AfterViews1");
        // Only switches to the error view; no request is made here, since onResume issues the
        // requests.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            showNoNet();
        }
    }

    /**
     * When offline this returns without changing the views, so the error view stays up. When
     * online it refetches the book list, then the banner.
     */
    void reload() {
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            return;
        }
        mPresenter.getBookList();
        mPresenter.getBannerAndWeekly();
    }

    private void bindData() {
        // runOnUiThread runs the block at once on the UI thread, or posts it there from any other
        // thread, so the presenter may call initData from either.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Fills only the card that findViews left visible for this user's role.
                if (UserInfo.isStudent(getContext())) {
                    mTvStudentCurrentBookName.setText(bookInStudy.name);
                    CommonTools.loadImageFromNet(mActivity, bookInStudy.picture_url, mIvStudentCurrentBookCover);
                } else {
                    mTvTeacherCurrentBookName.setText(bookInStudy.name);
                    mTvTeacherCurrentBookPublish.setText(bookInStudy.publishing);
                    CommonTools.loadImageFromNet(mActivity, bookInStudy.picture_url, mIvTeacherCurrentBookCover);
                }
                // Hidden whenever books bind, so the match dialog can only be opened before the
                // first successful bind.
                mBtnMatch.setVisibility(View.GONE);
                netError.setVisibility(View.GONE);

                // A new adapter is built on each bind; its click handler reads the bookHistory
                // field at tap time, not a copy.
                HomeBookGridAdapter homeBookGridAdapter = new HomeBookGridAdapter(bookHistory);
                homeBookGridAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // use_flag 为 0 时不是本学期书籍
                        if (bookHistory.get(position).use_flag == 0) {
                            ToastUtil.show(mActivity, "不是本学期书籍", Toast.LENGTH_SHORT);
                            return;
                        } else {
                            // The current book id is stored per user, keyed by this string form of
                            // the user id.
                            String userId = "" + UserInfo.getUserId(mActivity);
                            int currBookId = SharedPreferencesTools.getCurrBookId(mActivity, userId);
                            boolean isDifferentBook = false;
                            // isDifferentBook is true only when the tapped book differs from the
                            // stored one. Tapping the same book still posts the event and rewrites
                            // the stored values.
                            if (bookHistory.get(position).id == currBookId) {//同一本书
                                isDifferentBook = false;
                            } else {//不同的书
                                isDifferentBook = true;
                            }

                            //发送消息
                            EventBus.getDefault().post(new ChangeBookEvent(bookHistory.get(position).getType() == 2, isDifferentBook));
                            SharedPreferencesTools.setCurrBookId(mActivity, userId, bookHistory.get(position).id);
                            SharedPreferencesTools.setCurrBookName(mActivity, bookHistory.get(position).name);
                            SharedPreferencesTools.setIsCnUser(mActivity, bookHistory.get(position).getType() == 2);

                            // After switching to tab 1, reload refetches the book list and banner
                            // so this screen reflects the new choice.
                            mActivity.selectFragment(1);
                            reload();
                        }
                    }
                });
                mRvBooks.setAdapter(homeBookGridAdapter);
            }
        });

    }


    public void showLoadDialog() {
        mActivity.showLoading();
    }

    public void dismissLoadDialog() {
        mActivity.hideLoading();
    }


    public void showBannerAndWeekly(BannerAndWeeklyResponse bannerAndWeeklyResponse) {

        // Ends any pull-to-refresh and undoes a previous showNoNet by restoring the content and
        // hiding the error view.
        mSwipeRefresh.setRefreshing(false);
        mLlHomeRoot.setVisibility(View.VISIBLE);
        netError.setVisibility(View.GONE);

        // setWeekly handles a null or empty news list, but data itself must be non-null here.
        setWeekly(bannerAndWeeklyResponse.data.news);

        BannerPresenter.initBanner(mBanner, mIndicator, bannerAndWeeklyResponse.data.banner,
                new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(BannerAndWeeklyResponse.Banner data) {
                        // linkType 1 opens the link as a web page titled with the name; linkType 2
                        // opens a mini program, passing name and link; any other value is ignored.
                        if (data.linkType == 1) {
                            Router.gotoWeb(mActivity, data.link, data.name);
                        } else if (data.linkType == 2) {
                            Router.gotoMiniProgram(mActivity, data.name, data.link);
                        }
                    }
                }, null);
    }

    private void setWeekly(List<BannerAndWeeklyResponse.Weekly> news) {
        // On an empty list, both the previous weekly value and the label are left unchanged.
        if (CollectionUtils.isEmpty(news)) {
            return;
        }
        weekly = news.get(0);
        mTvKnowledgeExtend.setText(weekly.name);
    }


    /**
     * Teachers never get the badge; students get the point value passed to the adapter.
     */
    public void showRedPoint(int point) {
        if (UserInfo.isStudent(mActivity)) {
            mHomeFunctionAdapter.showRead(point);
        }
    }


    /**
     * Time of the last press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime = 0;

    public void exit() {
        // A second press within one second exits. For example, presses at 5000, 5600 and 6200 ms:
        // the first shows the toast, the second exits (600 ≤ 1000); if the second had come at
        // 6200, the 1200 ms gap would show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            YyxxApplication.getInstance().exit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 17, the pair used when the book screen
        // reports a change.
        if (requestCode == 17 && resultCode == 17) {
            //课本切换了
            mActivity.selectFragment(1);
            reload();
        }

    }

    private void showMatchDialog() {
        getMatchDialog().show();
    }

    /**
     * Created on first use and reused, so repeated taps show the same dialog instance.
     */
    private MatchDialog getMatchDialog() {
        if (matchDialog == null) {
            matchDialog = new MatchDialog(mActivity);
        }
        return matchDialog;
    }


}
