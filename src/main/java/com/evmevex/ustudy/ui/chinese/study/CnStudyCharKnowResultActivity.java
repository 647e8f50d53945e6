/*
 * Shows the result of a character-recognition study round for one book unit. It fetches the unit's
 * character list over the network, splits the characters into known and not-known groups, and
 * shows each group in its own list under a score graphic. onCreate reads the intent extras, binds
 * the views, creates one shared audio presenter and then starts the request; the lists are filled
 * only after a reply with code 200. Both list adapters share that presenter, and its stop and
 * completion callbacks clear the playing flags on every character. The redo and restart buttons
 * reopen CnCharKnowActivity with the loaded data and close this screen.
 */
package com.evmevex.ustudy.ui.chinese.study;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnStudyCharInfo;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowResultListAdapter;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CnStudyCharKnowResultActivity extends BaseActivity implements View.OnTouchListener{

    private final String TAG = "CnStudyCharKnowResult";

    private RelativeLayout rlHead;
    private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;
    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    private ListView mLvRight;
    private ListView mLvWrong;
    private View mBtnRestart;

    /**
     * Stays null until a reply with code 200 arrives; it is then handed unchanged to
     * CnCharKnowActivity by onRedo and knowRestart.
     */
    private CnPracticeCharInfo mCharInfo;
    /**
     * Right and wrong split of mCharInfo's chars; the elements are the same objects as in
     * mCharInfo, so flags reset in reSetData change them there too.
     */
    private ArrayList<CnPracticeCharInfo.Char> mRightChars = new ArrayList<>();
    private ArrayList<CnPracticeCharInfo.Char> mWrongChars = new ArrayList<>();

    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";
    private SingleAudioPresenter mAudioPresenter;

    private CnCharKnowResultListAdapter mRightAdapter;
    private CnCharKnowResultListAdapter mWrongAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cn_study_char_know_result);
        initData();
        findViews();
        initAudioPresenter();
        initViews();
        getDataFromNet();
    }


    private void initData() {
        Intent intent = getIntent();
        // A missing unitId extra gives 1, not the field's -1; a missing bookId gives -1, and the
        // missing string extras leave unitName and title null.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
    }

    private void findViews(){
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        mLayoutRight = findViewById(R.id.layout_right);
        mLayoutWrong = findViewById(R.id.layout_wrong);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvTitleWrong = (TextView) findViewById(R.id.tv_title_wrong);
        mBtnRedoRight = findViewById(R.id.btn_redo_right);
        mBtnRedoWrong = findViewById(R.id.btn_redo_wrong);
        mLvRight = (ListView) findViewById(R.id.lv_right);
        mLvWrong = (ListView) findViewById(R.id.lv_wrong);
        mBtnRestart = findViewById(R.id.btn_restart);
    }

    private void initAudioPresenter(){
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        // Either way playback ends, every row's play state is cleared so no row still shows as
        // playing.
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                reSetData();
            }

            @Override
            public void onStop() {
                super.onStop();
                reSetData();
            }
        });
    }

    private void initViews(){
       // The back view's id comes from a different R class than the rest of this layout.
       this.findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
       this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
        // The touch listener only runs the press animation; the click listeners below do the
        // actual work.
        mBtnRedoRight.setOnTouchListener(this);
        mBtnRedoWrong.setOnTouchListener(this);
        mBtnRestart.setOnTouchListener(this);
        mBtnRedoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedo(true);
            }
        });
        mBtnRedoWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedo(false);
            }
        });
        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knowRestart();
            }
        });
    }

    private void getDataFromNet(){
        Log.i(TAG, "拉取生字列表数据");
        // With no network the screen closes at once and no request is sent.
        if (! CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ChineseApi.getInstance().getStudyCharList(this, bookId, unitId, new Subscriber<CnStudyCharInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取生字列表数据失败 " + e);
                // A failed request closes the screen without a message.
                finish();
            }

            @Override
            public void onNext(CnStudyCharInfo info) {
                if(info.code == 200){
                    // The study reply is converted to the practice model, which the result lists
                    // and the next activity both use.
                    mCharInfo = CnPracticeCharInfo.convertFromStudy(info);
                    bindViews();
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

    }

    /**
     * Splits the characters and fills both sections; run only from a reply with code 200.
     */
    private void bindViews(){
        ArrayList<CnPracticeCharInfo.Char> charList = mCharInfo.data.chars;
        int listLength = charList.size();
        for(int i=0; i< listLength; i++){
            CnPracticeCharInfo.Char oneChar = charList.get(i);
            // The index in the full list is kept on each character before the split. For example,
            // chars A(known), B(not known), C(known) give right = A(0), C(2) and wrong = B(1).
            oneChar.positionInList = i;
            if(oneChar.hasKnown) {
                this.mRightChars.add(oneChar);
            } else {
                this.mWrongChars.add(oneChar);
            }
        }

        // 设置分数图标
        CommonTools.setScoreImage(mCharInfo.data.score, rlHead, scoreImage1,
                scoreImage2, scoreImage3, scoreImage4);

        // 设置正确的字的listview
        if(mRightChars == null || mRightChars.isEmpty()){
            // An empty group hides its whole section, and its adapter stays null.
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.VISIBLE);
            // With two known characters this reads "正确（2个）".
            mTvTitleRight.setText("正确（"+ mRightChars.size() + "个）");
            mRightAdapter = new CnCharKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mRightAdapter.setChars(mRightChars);
            mLvRight.setAdapter(mRightAdapter);
            // The list is stretched to its full content height, because it sits inside scrolling
            // content.
            setListViewHeightBasedOnChildren(mLvRight);
            // The list is not focusable, so it does not take focus from the page.
            mLvRight.setFocusable(false);
        }
        // 设置错误的字的listview
        if(mWrongChars == null || mWrongChars.isEmpty()){
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("错误（"+ mWrongChars.size() + "个）");
            mWrongAdapter = new CnCharKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mWrongAdapter.setChars(mWrongChars);
            mLvWrong.setAdapter(mWrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    /**
     * isRight picks which subset to practise again; the full info is sent as well, and the "redo"
     * flag marks the run as a partial redo.
     */
    private void onRedo(boolean isRight){

        Intent intent = new Intent(this, CnCharKnowActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("info", mCharInfo);
        intent.putExtra("unitId",unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        intent.putExtra("list", isRight? mRightChars: mWrongChars);
        intent.putExtras(bundle);
        // This screen closes, so the next result starts with fresh lists.
        startActivity(intent);
        finish();
    }

    private void knowRestart(){
        // Same extras as onRedo but with no "redo" flag and no subset, so the whole character set
        // is studied again.
        Intent intent = new Intent(this, CnCharKnowActivity.class);
        intent.putExtra("info", mCharInfo);
        intent.putExtra("unitId",unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action){
            // Shrinks the button while it is pressed and restores it on release.
            case MotionEvent.ACTION_DOWN:
                CommonTools.scaleAnimationShrink(null, v);
                break;
            case MotionEvent.ACTION_UP:
                CommonTools.scaleAnimationEnlarge(null, v);
                break;
        }
        // Returning false leaves the event unconsumed, so the click listeners still run.
        return false;
    }

    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
     * @param listView
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built anew, with no recycled view, just to be measured.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports the height it wants at
            // its natural width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows, so there are count - 1 of them. Three 120px rows with
        // 2px dividers give 360 + 2 × 2 = 364. bindViews calls this only for non-empty lists, so
        // count - 1 is never negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the audio presenter created in onCreate.
        mAudioPresenter.destroy();
    }

    /**
     * Clears both play flags on every character in both groups, then redraws the lists so the rows
     * show as not playing.
     */
    private void reSetData(){
        if(mRightChars != null && mRightChars.size() > 0){
            for(int i=0; i < mRightChars.size(); i++){
                mRightChars.get(i).isPlaying = false;
                mRightChars.get(i).isPlayingRec = false;
            }
        }
        if(mWrongChars != null && mWrongChars.size() > 0){
            for(int i=0; i < mWrongChars.size(); i++){
                mWrongChars.get(i).isPlaying = false;
                mWrongChars.get(i).isPlayingRec = false;
            }
        }
        // An adapter is null when its group was empty or the data never loaded, so it is skipped.
        if(mRightAdapter != null){
            mRightAdapter.notifyDataSetChanged();
        }
        if(mWrongAdapter != null) {
            mWrongAdapter.notifyDataSetChanged();
        }

    }

}
