/*
 * Loads the home screen's data for a HomeFragment through Rx subscribers registered with
 * addSubscription: the book list, the banner and weekly content, and a study-task count shown as a
 * red point. Book and banner responses with code 200 go to the fragment, other codes go to
 * showNetErrorMsg, and transport errors make the fragment show its no-network state. For the book
 * list, analyzeBookList picks the current book, saves its id, name and region flag in shared
 * preferences, and posts a ChangeBookEvent before initialising the fragment. getFunctionData
 * builds the function grid entries for a student or a teacher.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.CollectionUtils;
import com.phoenix.baselib.ui.mvp.BasePresenter;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.BookApi;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse;
import com.evmevex.ustudy.ui.home.entity.HomeFunctionItemEntity;
import com.evmevex.ustudy.ui.home.entity.RedPointEntity;
import com.evmevex.ustudy.ui.home.event.ChangeBookEvent;
import com.evmevex.ustudy.ui.home.fragment.HomeFragment;
import com.evmevex.ustudy.utils.LogUtil;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class HomePresenter extends BasePresenter {
    private String TAG  = "HomePresenter";
    private HomeFragment  mHomeFragment;

    private ChangeBooksInfo mChangeBooksInfo; //获取书籍列表
    /**
     * Kept separately so that onDestroy can unsubscribe the red-point request.
     */
    private Subscriber<RedPointEntity> mRedPointSubscriber;

    public HomePresenter(HomeFragment mHomeFragment) {
        this.mHomeFragment = mHomeFragment;
        // mContext is the fragment's activity, so the fragment must be attached when the presenter
        // is built, since getActivity returns null otherwise.
        mContext = mHomeFragment.getActivity();
    }

    public void getBookList(){
        addSubscription(BookApi.getInstance().getAllBooks(mContext, getBookSubscriber()));
        // The timestamp is saved when the request is issued, whatever its outcome.
        SharedPreferencesTools.setBookTimeStamp(mContext,System.currentTimeMillis());
    }

    public void getBannerAndWeekly(){
        addSubscription(BookApi.getInstance().getBannerAndWeekly(mContext, getWeeklySubscriber()));
    }

    public void getRedPoint(){
        // This request is passed to addSubscription, and its errors are only logged. The
        // fragment is not told when it fails.
        Subscriber<RedPointEntity> subscriber = new rx.Subscriber<RedPointEntity>() {
            @Override
            public void onCompleted() {
                LogUtil.i("onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.i("onError");
            }

            @Override
            public void onNext(RedPointEntity entity) {
                mHomeFragment.showRedPoint(entity.getData());
            }
        };
        addSubscription(subscriber);
        mRedPointSubscriber = subscriber;
        // This request is given the application instance rather than mContext.
        UxueUserApi.getInstance().getStudyTaskCount(YyxxApplication.getInstance(), subscriber);
    }

    public void onDestroy() {
        // Only the red-point subscriber is unsubscribed here.
        if (mRedPointSubscriber != null) {
            mRedPointSubscriber.unsubscribe();
        }
    }

    private Subscriber getWeeklySubscriber(){
        Subscriber subscriber = new Subscriber<BannerAndWeeklyResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mHomeFragment.showNoNet();
            }

            @Override
            public void onNext(BannerAndWeeklyResponse response) {
                // TextUtils.isEmpty treats null as empty, so a null msg is passed on as an empty
                // string.
                final String msg = TextUtils.isEmpty(response.msg) ? "" : response.msg;
                // Only code 200 counts as success; any other server code is shown as an error
                // message rather than as the no-network state that onError uses.
                if (response.code == 200) {
                    mHomeFragment.showBannerAndWeekly(response);
                }else {
                    showNetErrorMsg(response.code, msg);
                }
            }
        };
        return subscriber;
    }

    private Subscriber getBookSubscriber(){
        Subscriber subscriber = new Subscriber<ChangeBooksInfo>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mHomeFragment.showNoNet();
            }

            @Override
            public void onNext(ChangeBooksInfo changeBooksInfo) {
                final String msg = TextUtils.isEmpty(changeBooksInfo.msg) ? "" : changeBooksInfo.msg;
                if (changeBooksInfo.code == 200) {
                    analyzeBookList(changeBooksInfo);
                } else {
                    showNetErrorMsg(changeBooksInfo.code, msg);
                }
            }
        };
        return subscriber;
    }

    private void analyzeBookList(ChangeBooksInfo changeBooksInfo) {
        // Concatenation turns the numeric user id into the string key used to store the per-user
        // book id.
        String userId = UserInfo.getUserId(mContext) + "";
        int mBookId = SharedPreferencesTools.getCurrBookId(mContext,userId );

        // Stored even when the result turns out to be empty below.
        mChangeBooksInfo = changeBooksInfo;

        ChangeBooksInfo.Book defaultBook = null;

        // When the list is null or empty, only a toast appears: the saved book and the fragment
        // are left untouched.
        if(CollectionUtils.isEmpty( changeBooksInfo.result)){
            // 获取数据为空
            Toast.makeText(mContext,"拉取数据为空！",Toast.LENGTH_SHORT).show();
            return;
        }

        int len = changeBooksInfo.result.size();
        for (int i = 0; i < len; i++) {
            // Example: saved id 7 and results [id 3 with use_flag 2, id 7 with use_flag 1]. No
            // entry has both use_flag 2 and id 7, so the loop finds nothing and the first book, id
            // 3, is used.
            if (changeBooksInfo.result.get(i).use_flag == 2 && changeBooksInfo.result.get(i).id == mBookId) {
                defaultBook = changeBooksInfo.result.get(i);
                break;
            }
        }

        if (defaultBook == null) defaultBook = changeBooksInfo.result.get(0);
        // True only when the fallback picked a book other than the saved one; in the example
        // above, 3 != 7 gives true and the saved id becomes 3.
        boolean isBookChanged = defaultBook.id != mBookId ;
        //发送通知
        EventBus.getDefault().post(new ChangeBookEvent(defaultBook.getType() == 2,isBookChanged));
        // These writes come after the post, so the event carries the changed flag and the type-2
        // flag, while the new id and name are saved only afterwards.
        SharedPreferencesTools.setCurrBookId(mContext, userId, defaultBook.id);
        SharedPreferencesTools.setCurrBookName(mContext,defaultBook.name);

        // 保存当前用户是国内还是国外
        if(defaultBook.getType() == 1){
            // Type 1 is saved as a non-Chinese user; every other type value, including 2, is saved
            // as Chinese.
            SharedPreferencesTools.setIsCnUser(mContext,false);
        }else {
            SharedPreferencesTools.setIsCnUser(mContext,true);
        }

        // The fragment receives the chosen book together with the full result list.
        mHomeFragment.initData(defaultBook,mChangeBooksInfo.result);

    }

    /**
     * Both branches return four entries. Oral training and challenge appear in both; oral training
     * is second for students and third for teachers.
     */
    public List<HomeFunctionItemEntity> getFunctionData(MainActivity activity){
        List<HomeFunctionItemEntity> list = new ArrayList<>();
        if(UserInfo.isStudent(activity)){
            //学生
            list.add(new HomeFunctionItemEntity(R.drawable.ic_study_task,"学习任务"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_oral_training,"口语训练"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_wrong_words,"错题库"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_challenge,"我要挑战"));
        }else {
            //老师
            list.add(new HomeFunctionItemEntity(R.drawable.ic_teach_task,"教学任务"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_teach_manager,"教学管理"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_oral_training,"口语训练"));
            list.add(new HomeFunctionItemEntity(R.drawable.ic_challenge,"我要挑战"));
        }
        return list;
    }
}
