/*
 * Plays a lesson's sentences one after another and highlights the one being played. All data comes
 * from the launching Intent, including the paragraph under "info", with no network request.
 * onCreate wires the views and loads the cover image, then posts two 20 ms tasks on the main
 * thread in this order: build the list adapter, then create the ListAudioPresenter with one Mp3
 * per sentence and start it at index 0. The presenter reports back through mAudioStatusListener,
 * which moves the highlight and scroll position, swaps the play icon via mIsPlay, and closes the
 * screen after the last sentence. Both Back and the top-left button ask for confirmation before
 * leaving.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.ListAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.WebpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 课文-听
 */
public class CnParagraphListenActivity extends BaseActivity {

    private final String TAG = "CnParagraphListenActivity";

    private ImageView mIvCover;
    private ImageView mBtnPinyin;
    private ImageView mBtnPlay;
    private ListView mLvSentence;

    // data
    private CnPracticeParagraphInfo mParagraphInfo; //课文集合
    private CnSentenceListenListAdapter mAdapter;

    private ListAudioPresenter mAudioPresenter;
    private boolean mIsShowPinyin = true;
    private boolean mIsPlay = false;
    /**
     * Stays -1 until the presenter's first onSelect callback, so onCompletion cannot match the
     * last index before then.
     */
    private int mCurrentIndex = -1;

    private int unitId = -1; //课文ID
    private int bookId = -1;
    private String unitName = "";
    private String title = ""; //  课文名字

    private AudioStatusListener mAudioStatusListener = new AudioStatusListener() {
        @Override
        public void onSelect(int position, int duration) {

            // If the presenter selects a sentence before the adapter exists, neither the highlight
            // nor mCurrentIndex is updated.
            if (mAdapter != null) {
                mCurrentIndex = position;
                mAdapter.setSelectIndex(position);
                mAdapter.notifyDataSetChanged();
            }

            // The bounds check keeps the scroll within the list. The row is brought to the top
            // edge (offset 0) over 100 ms.
            if (mParagraphInfo.data.paragraph != null && position < mParagraphInfo.data.paragraph.size() && position >= 0) {
                mLvSentence.smoothScrollToPositionFromTop(position, 0, 100);
            }
        }

        @Override
        public void onPlay() {
            mIsPlay = true;
            mBtnPlay.setImageResource(R.drawable.cn_paragraph_listen_stop);
        }

        @Override
        public void onStop() {
            mIsPlay = false;
            mBtnPlay.setImageResource(R.drawable.cn_paragraph_listen_play);
        }

        @Override
        public void onCompletion() {
            // Completion only closes the screen for the final sentence. With 5 sentences,
            // finishing index 4 calls finish(), while finishing index 2 leaves the screen open.
            if (mCurrentIndex == mParagraphInfo.data.paragraph.size() - 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_paragraph_listen);

        initData();
        findViews();
        initViews();

        // Both tasks have the same delay and run in posting order, so the adapter exists before
        // the presenter starts playing and raises onSelect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindViews();
            }
        }, 20);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initAudioPresenter();
            }
        }, 20);
    }

    private void initData() {
        Intent intent = getIntent();
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");

        mParagraphInfo = (CnPracticeParagraphInfo) intent.getSerializableExtra("info");
    }

    private void findViews() {
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mBtnPinyin = (ImageView) findViewById(R.id.btn_pinyin);
        mBtnPlay = (ImageView) findViewById(R.id.btn_play);
        mLvSentence = (ListView) findViewById(R.id.lv_paragraph);
    }

    private void initViews() {

        String pictureUrl = mParagraphInfo.data.unit.pictureUrl;
        String nativeUri = translateUrl2NativeUri(pictureUrl);
        // When the cached file is absent, the image is downloaded and saved under nativeUri, so
        // later visits take the local branch.
        if (!new File(nativeUri).exists()) {// 本地文件不存在，从网上读取
            CommonTools.loadAndSaveImageIcon(this, pictureUrl, nativeUri, bookId, unitName, mIvCover);
        } else {
            // load local file
            if (CommonTools.getAndroidSDKVersion() >= 17) {
                CommonTools.loadLocalImage(this, nativeUri, mIvCover);
            } else {
                Bitmap bitmap = null;
                try {
                    InputStream is = new FileInputStream(nativeUri);
                    byte[] bytes = WebpUtils.streamToBytes(is);
                    bitmap = WebpUtils.webpToBitmap(nativeUri, bytes);
                } catch (FileNotFoundException e) {
                    bitmap = CommonTools.readBitMap(this, nativeUri);
                }
                if (bitmap != null)    mIvCover.setImageBitmap(bitmap);
            }
        }

        mBtnPinyin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPinyin();
            }
        });

        mBtnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mIsPlay is set only by the onPlay/onStop callbacks, so the button reflects the
                // presenter's reported state. Resuming restarts from the presenter's current
                // position.
                if (mIsPlay) {
                    mAudioPresenter.stop();
                } else {
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        });

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    private void bindViews() {
        mAdapter = new CnSentenceListenListAdapter(this);
        mAdapter.setSentences(mParagraphInfo.data.paragraph);
        mLvSentence.setAdapter(mAdapter);
        mLvSentence.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row plays from that sentence; list positions map directly to presenter
                // positions.
                mAudioPresenter.start(position);
            }
        });
    }

    private void initAudioPresenter() {
        mAudioPresenter = new ListAudioPresenter(this);
        mAudioPresenter.setAudioStatusListener(mAudioStatusListener);
        mAudioPresenter.init();

        ArrayList<ListAudioPresenter.Mp3> mp3List = new ArrayList<>();
        // One Mp3 per sentence, in list order, which keeps presenter indexes equal to list rows.
        // groupName is given the unit name as well.
        for (int i = 0; i < mParagraphInfo.data.paragraph.size(); i++) {
            ListAudioPresenter.Mp3 mp3 = new ListAudioPresenter.Mp3(mParagraphInfo.data.paragraph.get(i).voiceUrl);

            mp3.bookId = bookId;
            mp3.unitName = unitName;
            mp3.groupName = unitName;

            mp3List.add(mp3);
        }

        mAudioPresenter.setMp3List(mp3List);
        // Playback starts automatically at the first sentence as soon as the presenter is ready.
        mAudioPresenter.start(0);
    }

    private String translateUrl2NativeUri(String pictureUrl) {
        // The file name is the last "/" segment of the URL. For "a/b/cover.webp" with bookId 3 and
        // unitName "U1", the result is ROOT_FILE_PATH + "3/U1/cover.webp". Because split drops
        // trailing empty strings, a URL ending in "/" yields its last non-empty segment.
        String[] splitArr = pictureUrl.split("/");
        String imageName = splitArr[splitArr.length - 1];
        String nativeUri = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + imageName;
        return nativeUri;
    }

    private void setPinyin() {
        if (mAdapter != null) {
            // This is the same XOR toggle as on the list screen: the flag flips, the icon follows
            // the new value, and nothing happens before the adapter exists.
            if (mIsShowPinyin ^= true) {
                mBtnPinyin.setImageResource(R.drawable.app_pinyin_on);
            } else {
                mBtnPinyin.setImageResource(R.drawable.app_pinyin_off);
            }
            mAdapter.setShowPinyin(mIsShowPinyin);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here halts audio when the screen leaves the foreground.
        mAudioPresenter.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAudioPresenter.destroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the top-left button instead of closing
        // directly.
        exitDialog();
    }

    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog); // 创建dialog
        View root = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(root);
        Button ok = (Button) root.findViewById(R.id.ok);
        Button cancel = (Button) root.findViewById(R.id.cancel);
        TextView promoteText1 = (TextView) root.findViewById(R.id.dialog_promote1);
        TextView promoteText2 = (TextView) root.findViewById(R.id.dialog_promote2);
        // The button labels are reassigned. The "ok" button now reads 取消 and only dismisses, while
        // the "cancel" button reads 退出 and both dismisses and finishes.
        ok.setText("取消");
        cancel.setText("退出");
        promoteText1.setText("你确定要退出吗?");
        promoteText2.setText("本练习的所有进度将会丢失。");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
