/*
 * Shows the sentence list of one lesson. onCreate reads the lesson identifiers from the launching
 * Intent, wires the views and then requests the paragraph data over the network. Only a response
 * with code 200 is kept in paragraphInfo and turned into the list adapter, so the pinyin toggle
 * does nothing until that point. A missing network, a failed request or any other code closes the
 * screen. Each of the three practice buttons starts another screen and passes it the fetched data
 * plus the same identifiers.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.utils.CommonTools;

import rx.Subscriber;

public class CnParagraphActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "CnParagraphActivity";

    private int unitId = -1; //课文ID
    private CnSentenceListAdapter adapter;
    private TextView btnListen, btnRead, recite;
    private ListView listView;
    private ImageView translate;

    private CnPracticeParagraphInfo paragraphInfo; //课文集合

    /**
     * Starts true to match pinyin being shown by default; translate() flips it.
     */
    private boolean isShowPinyin = true;

    private TextView titleText;
    private int bookId = -1;
    private String unitName = "";
    private String title = ""; //  课文名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_paragraph);

        initData();
        findViews();
        initViews();

        getDataFromNet();
    }

    private void initData() {
        Intent intent = getIntent();
        // If no "unitId" extra is present this falls back to 1, not the field's initial -1, while
        // bookId falls back to -1. unitName and title become null when their extras are absent,
        // replacing the empty-string initializers.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
    }

    private void findViews() {
        btnListen = (TextView) findViewById(R.id.btn_listen);
        btnRead = (TextView) findViewById(R.id.btn_read);
        recite = (TextView) findViewById(R.id.recite);
        listView = (ListView) findViewById(R.id.listView);
        translate = (ImageView) findViewById(R.id.translate);
        titleText = (TextView) findViewById(R.id.unitId);
    }

    private void initViews() {

        translate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                translate();
            }
        });
        // title wins unless it is null or empty, in which case unitName is used. If both are null,
        // string concatenation yields "null 课文".
        titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + " 课文");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnListen.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        recite.setOnClickListener(this);

        // The touch listeners only run the press animation, and the click listeners above still
        // handle the action.
        btnListen.setOnTouchListener(this);
        btnRead.setOnTouchListener(this);
        recite.setOnTouchListener(this);
    }

    private void translate() {
        if (adapter != null) {
            // The compound XOR flips the flag and the if tests the new value. From true it becomes
            // false and shows the "off" icon; from false it becomes true and shows "on". Without
            // an adapter, neither the flag nor the icon changes.
            if (isShowPinyin ^= true) {
                translate.setImageResource(R.drawable.app_pinyin_on);
            } else {
                translate.setImageResource(R.drawable.app_pinyin_off);
            }
            adapter.setShowPinyin(isShowPinyin);
        }
    }

    private void getDataFromNet() {
        Log.i(TAG, "拉取课文句子列表数据");

        // Checked before any request is made; the early return keeps the screen from issuing a
        // call after finish().
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ChineseApi.getInstance().getParagraph(this, unitId, new Subscriber<CnPracticeParagraphInfo>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取课文句子列表数据失败 " + e);
                finish();
            }

            @Override
            public void onNext(CnPracticeParagraphInfo info) {
                // Any code other than 200 is treated as a failure, so a successful HTTP call can
                // still close the screen.
                if (info.code == 200) {
                    btnListen.setEnabled(true);
                    btnRead.setEnabled(true);
                    recite.setEnabled(true);

                    // paragraphInfo must be assigned before bindViews(), which reads
                    // paragraphInfo.data.paragraph.
                    paragraphInfo = info;
                    bindViews();
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    private void bindViews() {
        // The adapter receives bookId and unitName alongside the sentences.
        adapter = new CnSentenceListAdapter(this, bookId, unitName);
        adapter.setSentences(paragraphInfo.data.paragraph);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adapter stays null until a 200 response arrives, so pause and destroy must tolerate its
        // absence.
        if (adapter != null) {
            adapter.stop();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        System.gc();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            // ACTION_DOWN shrinks the pressed view and ACTION_UP enlarges it back. Other actions,
            // such as ACTION_CANCEL, get no animation.
            case MotionEvent.ACTION_DOWN:
                CommonTools.scaleAnimationShrink(null, v);
                break;
            case MotionEvent.ACTION_UP: {
                CommonTools.scaleAnimationEnlarge(null, v);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and onClick fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // All three cases send the same extras under the same keys. The target screen reads "info"
        // back with getSerializableExtra instead of fetching the data again.
        switch (v.getId()) {
            case R.id.btn_listen: {
                intent = new Intent(this, CnParagraphListenActivity.class);
                intent.putExtra("info", paragraphInfo);
                intent.putExtra("unitId", unitId);
                intent.putExtra("bookId", bookId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            }
            case R.id.btn_read: {
                intent = new Intent(this, CnParagraphReadActivity.class);
                intent.putExtra("info", paragraphInfo);
                intent.putExtra("unitId", unitId);
                intent.putExtra("bookId", bookId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            }
            case R.id.recite: {
                intent = new Intent(this, CnParagraphReciteActivity.class);
                intent.putExtra("info", paragraphInfo);
                intent.putExtra("unitId", unitId);
                intent.putExtra("bookId", bookId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
