/*
 * Base screen shown after a wrong-word correction round: it reads the unit, book and title extras,
 * binds a fixed layout with a right list and a wrong list, and wires the redo, restart and
 * complete buttons. onCreate runs initData, the filterData hook, findViews, audio setup, initViews
 * and the bindViews hook in that order, so filterData runs before any view field is set.
 * Subclasses supply the data through overridable hooks such as getRestartIntent, isRightDataEmpty,
 * deleteWrongWord, reSetData and getCorrectTitle, whose base versions do nothing or return fixed
 * values. Redo and restart forward the intent fields to the next screen and finish this one.
 */
package com.evmevex.ustudy.ui.base.result.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.ui.base.result.presenter.BackDialogPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.DeleteWrongWordDialog;

/**
 * 闯关结果界面
 */
public abstract class CorrectWordResultActivity extends Activity implements View.OnTouchListener {
    protected final String TAG = "CorrectWordResult";
    /**
     * Template with {0} for the number of corrected words and {1} for those still left; the base
     * getCorrectTitle returns it with the placeholders unfilled.
     */
    protected final String TITLE = "你成功纠正了{0}个错词，还剩{1}个错词哦，加油！";

    protected TextView mTvTitle;

    protected View mLayoutRight;
    protected View mLayoutWrong;

    protected TextView mTvTitleRight;
    protected TextView mTvTitleWrong;

    protected View mBtnRedoRight;
    protected View mBtnRedoWrong;

    protected ListView mLvRight;
    protected ListView mLvWrong;

    protected View mBtnRestart;

    protected View mBtnComplete;

    protected SingleAudioPresenter mAudioPresenter;
    protected int unitId = -1;
    protected int bookId = -1;
    protected String unitName = "";
    protected String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_correct_word);

        initData();
        filterData();
        findViews();
        initAudioPresenter();

        initViews();
        bindViews();
    }


    /**
     * Hook run after initData and before findViews, so an override may use the intent fields but
     * not the view fields, which are still null at this point.
     */
    protected void filterData() {

    }

    /**
     * 初始化上级intent传递过来的数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing unitId falls back to 1 and a missing bookId to -1; getStringExtra gives null
        // for an absent unitName or title, and those nulls are forwarded unchanged on redo or
        // restart.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        Log.i(TAG, "bookId = " + bookId+",  unitName = "+unitName);
    }

    private void findViews() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mLayoutRight = findViewById(R.id.layout_right);
        mLayoutWrong = findViewById(R.id.layout_wrong);

        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvTitleWrong = (TextView) findViewById(R.id.tv_title_wrong);

        mBtnRedoRight = findViewById(R.id.btn_redo_right);
        mBtnRedoWrong = findViewById(R.id.btn_redo_wrong);

        mLvRight = (ListView) findViewById(R.id.lv_right);
        mLvWrong = (ListView) findViewById(R.id.lv_wrong);

        mBtnRestart = findViewById(R.id.btn_restart);

        mBtnComplete = findViewById(R.id.btn_complete);
    }

    protected void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);

        // Both a stop and a natural completion call reSetData, so a subclass can restore its
        // playback state whenever audio ends for either reason.
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {

            @Override
            public void onStop() {
                reSetData();
            }

            @Override
            public void onCompletion() {
                reSetData();
            }
        });


    }

    /**
     * 重新加载当前页面的音频
     */
    protected void reSetData() {

    }

    private void initViews() {
        // Needs findViews to have run first; it shows whatever getCorrectTitle returns.
        mTvTitle.setText(getCorrectTitle());

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackDialogPresenter.showBackDialog(CorrectWordResultActivity.this);
            }
        });



        // The shared onTouch only animates and returns false, so each button still receives the
        // click listener set below.
        mBtnRedoRight.setOnTouchListener(this);
        mBtnRedoWrong.setOnTouchListener(this);
        mBtnRestart.setOnTouchListener(this);
        mBtnComplete.setOnTouchListener(this);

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
                correctRestart();
            }
        });

        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctComplete();
            }
        });
    }

    /**
     * 获取再闯一次页面的intent跳转
     */
    protected Intent getRestartIntent(Boolean isRight){
        // onRedo and correctRestart call putExtra on the result straight away, so a subclass must
        // return a real intent here. isRight is true for the right list, false for the wrong list,
        // and null for the restart button.
        return null;
    }

    /**
     * 重做按钮点击故当前界面跳转
     * @param isRight true：正确的，false：错误的
     */
    private void onRedo(boolean isRight) {

        // Redo adds redo=true on top of the extras that restart also sends; both set
        // wrongWord=true.
        Intent intent = getRestartIntent(isRight);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        intent.putExtra("wrongWord", true);
        startActivity(intent);
        // finish removes this result screen, so pressing back in the new round does not return
        // here.
        finish();
    }

    /**
     * 再闯一次按钮跳转
     */
    private void correctRestart() {
        Intent intent = getRestartIntent(null);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("wrongWord", true);
        startActivity(intent);
        finish();
    }

    /**
     * 完成按钮点击事件
     */
    private void correctComplete() {

        // When there are corrected words to remove, the complete button asks first; when there are
        // none, it just closes the screen.
        if(!isRightDataEmpty()){
            showDeleteWrongWordDialog();
        }else{
            finish();
        }
    }

    protected boolean isRightDataEmpty(){
        return false;
    }

    protected DeleteWrongWordDialog dialog;

    /**
     * 显示删除错题对话框
     */
    private void showDeleteWrongWordDialog(){

        // The dialog is built once and reused on later taps; its callbacks reach it through this
        // field.
        if(dialog == null){
            dialog = new DeleteWrongWordDialog(this, new DeleteWrongWordDialog.OnDeleteClick() {
                @Override
                public void cancelClick() {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                    // Declining still closes the screen, and the corrected words are kept.
                    finish();
                }

                @Override
                public void okClick() {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // okClick does not finish the screen; what happens after deletion is left to
                    // the deleteWrongWord override.
                    deleteWrongWord();
                }
            });
        }

        dialog.show();
    }

    /**
     * 删除已经纠正的错题
     */
    protected void deleteWrongWord() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                CommonTools.scaleAnimationShrink(null, v);
                break;
            }
            case MotionEvent.ACTION_UP: {
                CommonTools.scaleAnimationEnlarge(null, v);
                break;
            }
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the shrink and enlarge animations.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the shared dialog instead of closing at once.
        BackDialogPresenter.showBackDialog(this);
    }

    protected static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the list's height is left as it is.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a fresh view for each item, and
            // measure(0, 0) passes unspecified specs, so each item reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added per gap between items: three items of 40 px with 2 px dividers give
        // 120 + 2 * 2 = 124 px, and with no items max(0, -1) keeps the height at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    protected String getCorrectTitle(){
        return TITLE;
    }

    /**
     * Hook run last in onCreate, after the views, audio and listeners are set up.
     */
    protected void bindViews() {

    }
}
