/*
 * Fetches a unit's character list and shows it in a grid, then launches the three practice modes.
 * onCreate reads the extras, wires the views and starts the request; a response with code 200 is
 * stored in charInfo, enables the three mode buttons and binds the grid adapter. Tapping a grid
 * cell opens the learning screen at that character, and read-self opens it at the first one.
 * Follow-read and recite open their own screens with the same extras. No network, a failed request
 * or a non-200 code closes the screen.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;

import rx.Subscriber;

/**
 * 生字列表
 */
public class CnCharListActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "CnCharListActivity";
    private TextView followRead;
    private TextView recite;
    private TextView readSelf;
    private GridView gvChars;
    private TextView titleText;

    /**
     * Null until a successful response; the click handlers pass it on as is.
     */
    private CnPracticeCharInfo charInfo;
    private CnCharListAdapter adapter;

    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_char_list);
        initData();
        findViews();
        initViews();
        getDataFromNet();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing unitId defaults to 1 here, unlike bookId, which defaults to -1.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId",-1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        // Logs the book id and unit name used for this screen.
        Log.i(TAG,"bookId = " + bookId + ",  unitName = " + unitName);
    }

    private void findViews() {
        followRead = (TextView) findViewById(R.id.followRead);
        readSelf = (TextView) findViewById(R.id.readSelf);
        gvChars = (GridView) findViewById(R.id.gv_chars);
        recite = (TextView) findViewById(R.id.recite);
        titleText = (TextView) findViewById(R.id.unitId);
    }

    private void initViews() {
        // An empty title falls back to the unit name, e.g. no title and unit "U2" gives "U2 生字"
        // (new characters).
        titleText.setText((TextUtils.isEmpty(title)?unitName:title) + " 生字");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gvChars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                gotoCharLearn(pos);
            }
        });

        readSelf.setOnClickListener(this);
        followRead.setOnClickListener(this);
        recite.setOnClickListener(this);
        readSelf.setOnTouchListener(this);
        followRead.setOnTouchListener(this);
        recite.setOnTouchListener(this);
    }

    private void getDataFromNet() {
        Log.i(TAG,"拉取生字列表数据");
        // Without a network the screen closes before any request is made.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ChineseApi.getInstance().getCharList(this, unitId,
                new Subscriber<CnPracticeCharInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the failure and closes the screen without a toast.
                        Log.e(TAG,"拉取生字列表数据失败 "+e);
                        finish();
                    }

                    @Override
                    public void onNext(CnPracticeCharInfo obj) {
                        // Only code 200 counts as success; any other code shows an error toast and
                        // closes.
                        if (obj.code == 200) {
                            readSelf.setEnabled(true);
                            followRead.setEnabled(true);
                            recite.setEnabled(true);
                            charInfo = obj;
                            bindViews();
                        } else {
                            Toast.makeText(getApplicationContext(),"出错，请稍后再试",Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
        );
    }

    private void bindViews() {
        // The adapter also gets the book id and unit name along with the characters.
        adapter = new CnCharListAdapter(this, bookId, unitName);
        adapter.setChars(charInfo.data.chars);
        gvChars.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter exists only after a successful load, hence the null checks here and in
        // onDestroy.
        if(adapter != null){
            adapter.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            adapter.destroy();
        }
        System.gc();
    }

    /**
     * Shrinks the button on press and restores it on release; returning false lets the click still
     * reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CommonTools.scaleAnimationShrink(null, v);
                return false;
            case MotionEvent.ACTION_UP:
                CommonTools.scaleAnimationEnlarge(null, v);
                return false;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Both launching branches pass the same five extras; read-self delegates to gotoCharLearn
        // at index 0.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.followRead:
                intent = new Intent(CnCharListActivity.this, CnCharReadActivity.class);
                intent.putExtra("info", charInfo);
                intent.putExtra("unitId",unitId);
                intent.putExtra("bookId",bookId);
                intent.putExtra("unitName",unitName);
                intent.putExtra("title",title);
                startActivity(intent);
                break;
            case R.id.readSelf:
                gotoCharLearn(0);
                break;
            case R.id.recite:
                intent = new Intent(CnCharListActivity.this, CnCharKnowActivity.class);
                intent.putExtra("info", charInfo);
                intent.putExtra("unitId", unitId);
                intent.putExtra("bookId",bookId);
                intent.putExtra("unitName",unitName);
                intent.putExtra("title",title);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the learning screen with pos as "startIndex", which CnCharLearnActivity reads as its
     * first page.
     */
    private void gotoCharLearn(int pos) {
        Intent intent = new Intent(CnCharListActivity.this, CnCharLearnActivity.class);
        intent.putExtra("info", charInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId",bookId);
        intent.putExtra("unitName",unitName);
        intent.putExtra("title",title);
        intent.putExtra("startIndex", pos);
        startActivity(intent);
    }
}
