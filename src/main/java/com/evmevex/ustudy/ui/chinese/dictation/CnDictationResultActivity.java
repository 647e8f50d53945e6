/*
 * Shows the result of a Chinese dictation exercise. It reads the finished word list from the
 * launching Intent and splits it into right and wrong lists by each word's isCheckRight flag, then
 * computes a whole-number percentage score and shows both lists under score images. onCreate must
 * run initData before the view steps, because the score and the split lists feed initViews and
 * bindViews. The redo and restart buttons relaunch CnDictation2Activity with the same Intent
 * extras and close this screen, while the back key and the goBack view ask for confirmation first.
 * A static helper sizes each ListView to the summed height of its rows.
 */
package com.evmevex.ustudy.ui.chinese.dictation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class CnDictationResultActivity extends BaseActivity implements View.OnTouchListener {
    private final String TAG = "CnDictationResult";

    private CnPracticeDictationInfo mDictationInfo;

    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    private ListView mLvRight;
    private ListView mLvWrong;
    private View mBtnRestart;
    private View mBtnComplete;

    /**
     * Full word list in its original order; initData replaces it with the list held inside the
     * received info object.
     */
    private ArrayList<CnPracticeDictationInfo.Word> mWords = new ArrayList<>();
    private ArrayList<CnPracticeDictationInfo.Word> mRightWords = new ArrayList<>();
    private ArrayList<CnPracticeDictationInfo.Word> mWrongWords = new ArrayList<>();
    private int mAverageScore = 0; // 平均成绩

    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    private RelativeLayout rlHead;
    private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;

    private CnDictationResultListAdapter mRightAdapter;
    private CnDictationResultListAdapter mWrongAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cn_dictation_result );

        initData();
        findViews();
        initViews();
        bindViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = this.getIntent();
        unitId = intent.getIntExtra( "unitId", 1 );
        bookId = intent.getIntExtra( "bookId", -1 );
        unitName = intent.getStringExtra( "unitName" );
        title = intent.getStringExtra( "title" );

        // The "info" extra must be present and carry data.words, since the cast and the
        // dereference on the next line assume both.
        mDictationInfo = (CnPracticeDictationInfo)intent.getSerializableExtra( "info" );
        mWords = mDictationInfo.data.words;

        // positionInList keeps each word's index in the full list, so a word still knows its
        // original place after being copied into the right or wrong list.
        for ( int i = 0, count = mWords.size(); i < count; ++i ) {
            CnPracticeDictationInfo.Word word = mWords.get( i );
            word.positionInList = i;

            if ( word.isCheckRight ) {
                mRightWords.add( word );
            }
            else {
                mWrongWords.add( word );
            }
        }

        // Integer math truncates toward zero, e.g. 7 right of 10 gives 700 / 10 = 70, while 2
        // right of 3 gives 200 / 3 = 66.
        mAverageScore = (mRightWords == null ? 0 : mRightWords.size()) * 100 / mWords.size();
        Log.i( TAG, "bookId = " + bookId + ",  unitName = " + unitName );
    }

    /**
     * 找到UI中的所有的控件
     */
    private void findViews() {
        rlHead = (RelativeLayout)findViewById( R.id.rlHead );

        scoreImage1 = (ImageView)findViewById( R.id.scoreImage1 );
        scoreImage2 = (ImageView)findViewById( R.id.scoreImage2 );
        scoreImage3 = (ImageView)findViewById( R.id.scoreImage3 );
        scoreImage4 = (ImageView)findViewById( R.id.scoreImage4 );

        mLayoutRight = findViewById( R.id.layout_right );
        mLayoutWrong = findViewById( R.id.layout_wrong );
        mTvTitleRight = (TextView)findViewById( R.id.tv_title_right );
        mTvTitleWrong = (TextView)findViewById( R.id.tv_title_wrong );
        mBtnRedoRight = findViewById( R.id.btn_redo_right );
        mBtnRedoWrong = findViewById( R.id.btn_redo_wrong );
        mLvRight = (ListView)findViewById( R.id.lv_right );
        mLvWrong = (ListView)findViewById( R.id.lv_wrong );
        mBtnRestart = findViewById( R.id.btn_restart );
        mBtnComplete = findViewById( R.id.btn_complete );
    }

    /**
     * 初始化相关视图控件
     */
    private void initViews() {
        // goBack goes through the same confirmation dialog as the back key instead of closing at
        // once.
        findViewById( com.evmevex.study.R.id.goBack ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                exitDialog();
            }
        } );

        // The shared onTouch only plays a press animation and returns false, so the click
        // listeners set below still receive the click.
        mBtnRedoRight.setOnTouchListener( this );
        mBtnRedoWrong.setOnTouchListener( this );
        mBtnRestart.setOnTouchListener( this );
        mBtnComplete.setOnTouchListener( this );

        mBtnRedoRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onRedo( true );
            }
        } );
        mBtnRedoWrong.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onRedo( false );
            }
        } );
        mBtnRestart.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dictationRestart();
            }
        } );
        mBtnComplete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Complete closes the screen directly, without submitting anything.
                finish();
            }
        } );

        // CommonTools picks the header and score images from mAverageScore.
        CommonTools.setScoreImage( mAverageScore, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4 );
    }

    /**
     * 绑定数据
     */
    private void bindViews() {
        // 正确
        if ( mRightWords == null || mRightWords.isEmpty() ) {
            // A section with no words is hidden entirely, so a perfect run shows only the right
            // list and a zero score only the wrong list.
            mLayoutRight.setVisibility( View.GONE );
        }
        else {
            mLayoutRight.setVisibility( View.VISIBLE );
            mTvTitleRight.setText( "正确听写（" + mRightWords.size() + "个）" );
            // Each section gets its own adapter over its own subset; bookId and unitName are
            // handed to the adapter as they came in.
            mRightAdapter = new CnDictationResultListAdapter( this, bookId, unitName );
            mRightAdapter.setWords( mRightWords );
            mLvRight.setAdapter( mRightAdapter );
            // The height can only be set after setAdapter, because the helper measures rows taken
            // from the adapter and returns early if there is none.
            setListViewHeightBasedOnChildren( mLvRight );
            mLvRight.setFocusable( false );
        }

        // 错误
        if ( mWrongWords == null || mWrongWords.isEmpty() ) {
            mLayoutWrong.setVisibility( View.GONE );
        }
        else {
            mLayoutWrong.setVisibility( View.VISIBLE );
            mTvTitleWrong.setText( "错误听写（" + mWrongWords.size() + "个）" );
            mWrongAdapter = new CnDictationResultListAdapter( this, bookId, unitName );
            mWrongAdapter.setWords( mWrongWords );
            mLvWrong.setAdapter( mWrongAdapter );
            setListViewHeightBasedOnChildren( mLvWrong );
            mLvWrong.setFocusable( false );
        }
    }

    /**
     * 重做
     *
     * @param isRight true表示重做正确的词语
     */
    private void onRedo( boolean isRight ) {
        // Redo starts a new dictation over one subset: "redo" marks the mode and "list" carries
        // the right or wrong words, while "info" still holds the full set. finish() removes this
        // screen from the back stack, so backing out of the new dictation does not return here.
        Intent intent = new Intent( this, CnDictation2Activity.class );
        Bundle bundle = new Bundle();

        intent.putExtra( "info", mDictationInfo );
        intent.putExtra( "unitId", unitId );
        intent.putExtra( "bookId", bookId );
        intent.putExtra( "unitName", unitName );
        intent.putExtra( "title", title );
        intent.putExtra( "redo", true );
        intent.putExtra( "list", isRight ? mRightWords : mWrongWords ); // 给List赋值
        intent.putExtras( bundle );

        startActivity( intent );
        finish();
    }

    /**
     * 重新听写
     */
    private void dictationRestart() {
        // Restart sends the same extras as redo minus "redo" and "list", so the next dictation
        // works from the full word set in info.
        Intent intent = new Intent( this, CnDictation2Activity.class );
        intent.putExtra( "info", mDictationInfo );
        intent.putExtra( "unitId", unitId );
        intent.putExtra( "bookId", bookId );
        intent.putExtra( "unitName", unitName );
        intent.putExtra( "title", title );

        startActivity( intent );
        finish();
    }

    /**
     * 完成
     */
    private void dictationComplete() {
        // Only userType 1, which is also the default when none is stored, submits results; any
        // other type just closes the screen.
        int userType = UserInfo.getUserInfo( getApplicationContext(), "userType", 1 );
        if ( userType == 1 ) {
            submitResult();
        }
        else {
            finish();
        }
    }

    /**
     * 提交结果
     */
    private void submitResult() {
        // One CnResultSubmit per word in the order of the full list, right and wrong words alike.
        List<CnResultSubmit> resultList = new ArrayList<>();
        for ( CnPracticeDictationInfo.Word word : mWords ) {
            resultList.add( new CnResultSubmit( word ) );
        }

        // The screen closes only in onCompleted, after onNext has shown the toast; onError is
        // empty, so after a failed call the screen stays open.
        ChineseApi.getInstance().submitDictation( this, bookId, unitId, mAverageScore, resultList, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                finish();
            }

            @Override
            public void onError( Throwable e ) {
            }

            @Override
            public void onNext( BaseResponse mSubmitContent ) {
                Toast.makeText( CnDictationResultActivity.this, "完成", Toast.LENGTH_SHORT ).show();
            }
        } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the VM for a garbage collection after teardown; the VM may ignore the request.
        System.gc();
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {
        // ACTION_DOWN shrinks the pressed view and ACTION_UP restores it; other actions, such as
        // ACTION_CANCEL, leave its scale unchanged.
        switch ( event.getAction() ) {
        case MotionEvent.ACTION_DOWN:
            CommonTools.scaleAnimationShrink( null, v );
            break;
        case MotionEvent.ACTION_UP:
            CommonTools.scaleAnimationEnlarge( null, v );
            break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirmation dialog instead of finishing.
        exitDialog();
    }

    /**
     * 退出dialog
     */
    private void exitDialog() {
        // Reuses the dialog_none_wifi layout and overwrites its texts with the exit prompt; the
        // view with id ok acts as cancel and the one with id cancel acts as exit.
        final Dialog dialog = new Dialog( this, R.style.dialog );
        View view = View.inflate( this, R.layout.dialog_none_wifi, null );
        dialog.setContentView( view );

        Button btnCancel = (Button)view.findViewById( R.id.ok );
        Button btnExit = (Button)view.findViewById( R.id.cancel );
        TextView tvPromote1 = (TextView)view.findViewById( R.id.dialog_promote1 );
        TextView tvPromote2 = (TextView)view.findViewById( R.id.dialog_promote2 );

        btnCancel.setText( "取消" );
        btnExit.setText( "退出" );
        tvPromote1.setText( "你确定要退出吗?" );
        tvPromote2.setText( "本练习的所有进度将会丢失。" );

        btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
            }
        } );

        btnExit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
                // The dialog is dismissed before finish() so its window does not outlive the
                // activity.
                finish();
            }
        } );

        dialog.show();
    }

    /**
     * 计算ListView中内容高度，并设置ListView高度
     */
    private static void setListViewHeightBasedOnChildren( ListView listView ) {
        // Needs an adapter already set; without one the list's layout height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if ( listAdapter == null ) {
            // pre-condition
            return;
        }

        // Each row is built fresh with no convertView and measured unconstrained, then the
        // dividers between rows are added, e.g. three 80 px rows with a 2 px divider give 240 + 2
        // * 2 = 244.
        int totalHeight = 0;
        for ( int i = 0; i < listAdapter.getCount(); i++ ) {
            View listItem = listAdapter.getView( i, null, listView );
            listItem.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams( params );
    }
}
