/*
 * Plays a dialogue line by line and offers entry to role reading and recitation. onCreate reads
 * the "info" lines, clears their scores and collects the distinct roles. It then creates a
 * SingleAudioPresenter and an EnDialogListenAdapter that share the presenter and the same list.
 * Last, it either shows a one-time tip or starts autoplay. Playback order follows the adapter's
 * play index: autoplay sets it to 0, each completion callback advances it and scrolls, and after
 * the last line it becomes -1. onStop calls stop on the presenter, and onDestroy releases it.
 */
package com.evmevex.ustudy.ui.english.dialog.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogListenAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.io.File;
import java.util.ArrayList;

public class EnDialogListenActivity extends BaseActivity {
    private String TAG = "EnDialogListenActivity";

    private View mBtnBack;
    private TextView mTvTitle;

    private View mBtnDialogRead;
    private View mBtnDialogRecite;

    private int bookId;

    private int moduleId;

    private int unitId;

    private String unitName;

    private String unitTitle;

    private ListView listView;

    private EnDialogListenAdapter adapter;

    private String moduleName;

    private Dialog tipDialog;

    private SingleAudioPresenter mAudioPresenter;

    /**
     * One list shared with the adapter and forwarded to the read and recite screens, so flag
     * changes made here are seen by all of them.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> info = new ArrayList<>();
    private ArrayList<String> roleList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_listen);
        initData();
        initAudioPresenter();
        findViews();
        initViews();
        showTipsOrPlayDialog();
    }


    /**
     * Requires the "info" extra. Every line gets setScores(null) before the adapter is built from
     * the list.
     */
    private void initData() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", 0);
        moduleId = intent.getIntExtra("moduleId", 0);
        moduleName = intent.getStringExtra("moduleName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        unitId = intent.getIntExtra("unitId", 0);
        unitName = intent.getStringExtra("unitName");
        info = (ArrayList<PracticeDialogueInfo.DialogDetail>) intent.getSerializableExtra("info");
        for (PracticeDialogueInfo.DialogDetail detail : info) {
            detail.setScores(null);
        }
        // Collects distinct roles in order of first appearance: line roles A, B, A, C give [A, B,
        // C], which gotoDialogRead passes to the role chooser.
        for(int i=0;i<info.size();i++){
            if (!roleList.contains(info.get(i).role)){
                roleList.add(info.get(i).role);
            }
        }

    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onCompletion() {
                //播放下一条
                resetData();
                // Clears all playing flags first, then moves to the next line while one remains.
                // With 4 lines, finishing index 2 advances to 3 and scrolls; finishing index 3
                // sets -1 and shows the completion toast.
                if (adapter.getPlayIndex() < info.size() - 1) {
                    adapter.setPlayIndex(adapter.getPlayIndex() + 1);
                    adapter.notifyDataSetChanged();
                    movePosition(adapter.getPlayIndex());
                } else {
                    adapter.setPlayIndex(-1);
                    Toast.makeText(EnDialogListenActivity.this, "播放完成", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStop() {
                // Setting -1 leaves no row as the current one, and resetData clears the playing
                // flags.
                adapter.setPlayIndex(-1);
                resetData();
            }
        });
    }

    private void findViews() {
        mBtnBack = findViewById(com.evmevex.study.R.id.goBack);
        mTvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        mBtnDialogRead = findViewById(R.id.btn_dialog_read);
        mBtnDialogRecite = findViewById(R.id.btn_dialog_recite);
        listView = findViewById(R.id.listView);
    }

    private void initViews() {
        mTvTitle.setText(moduleName);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnDialogRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDialogRead();
            }
        });
        mBtnDialogRecite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDialogRecite();
            }
        });
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter receives the same presenter and list, so resetData's flag changes and
        // setPlayIndex calls act on what it displays.
        adapter = new EnDialogListenAdapter(this, bookId, unitName, moduleName, mAudioPresenter, info);
        listView.setAdapter(adapter);
        // Runs getAudioPath for every line, so any audio not yet stored at its local path is
        // handed to the download helper up front.
        for (int i = 0; i < info.size(); i++) {
            getAudioPath(info.get(i).voiceUrl);
        }
    }

    private void showTipsOrPlayDialog() {
        boolean showDialogTip = SharedPreferencesTools.getShowDialogTip(this);
        // The preference is false until the tip has been dismissed once; after that, the screen
        // goes straight to autoplay.
        if (!showDialogTip) {
            showTipDialog();
        } else {
            autoPlayDialog();
        }
    }

    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(this, R.style.dialog);
            final View dialogView = View.inflate(this, R.layout.dialog_tip, null);
            tipDialog.setContentView(dialogView);
            final Button okBtn = dialogView.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            // Any dismissal (the OK button, a touch outside, or back) records the tip as shown and
            // starts autoplay. Playback therefore never begins while the tip is open.
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferencesTools.setShowDialogTip(EnDialogListenActivity.this, true);
                    autoPlayDialog();
                }
            });
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } else {
            tipDialog.show();
        }

    }

    private void autoPlayDialog() {
        // Posted with a 1500 ms delay on the list view's queue; setting index 0 and notifying
        // starts the sequence at the first line.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setPlayIndex(0);
                adapter.notifyDataSetChanged();
            }
        }, 1500);
    }

    /**
     * The local path comes from CommonTools.getUrl using bookId and unitName. If that file exists,
     * the local path is returned. Otherwise the online URL and local path go to downloadSaveAudio,
     * and the online URL is returned. A null info list returns "".
     */
    private String getAudioPath(String onlineUrl) {
        if (info == null) {
            return "";
        }
        String url = CommonTools.getUrl(onlineUrl, bookId, unitName);
        File file = new File(url);
        if (file.exists()) {
            return url;
        } else {
            CommonTools.downloadSaveAudio(this, onlineUrl, url, bookId, moduleName);
            return onlineUrl;
        }
    }

    /**
     * Runs before each advance and on stop, so a finished or stopped line is no longer marked as
     * playing.
     */
    private void resetData() {
        for (PracticeDialogueInfo.DialogDetail detail : info) {
            detail.setPlaying(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sleeps 20 ms on a worker thread, then posts the scroll to the UI thread, since views may
     * only be touched there. Scrolling to n-1 keeps the previous line visible above the current
     * one: index 3 puts row 2 at the top over 500 ms.
     */
    private void movePosition(final int n) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(n - 1, 0, 500);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * This screen stays open, so backing out of role selection or reading returns here.
     */
    private void gotoDialogRead() {
        Intent intent = new Intent(this, EnDialogChooseRoleActivity.class);
        intent.putExtra("roleList", roleList);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    private void gotoDialogRecite() {
        Intent intent = new Intent(this, EnDialogReciteActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("bookId", bookId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("unitTitle", unitTitle);
        startActivity(intent);
    }





    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the presenter here means playback does not continue after the screen is left.
        mAudioPresenter.stop();
        Log.e("abc", "stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioPresenter.destroy();
    }
}
