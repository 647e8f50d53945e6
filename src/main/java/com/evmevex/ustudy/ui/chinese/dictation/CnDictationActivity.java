/*
 * Settings page for dictation: the learner picks the delay between words and the order, both
 * stored through SharedPreferencesTools, while the unit's word list is fetched in the background.
 * The start button stays disabled until the fetch returns code 200, and no network, an error or
 * any other code closes the page. Starting opens CnDictation2Activity with the fetched
 * CnPracticeDictationInfo and the unit extras, and this page stays on the back stack.
 */
package com.evmevex.ustudy.ui.chinese.dictation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnDictationDelay;
import com.evmevex.ustudy.model.chinese.CnDictationOrder;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 听写设置页：选择间隔和顺序后开始听写
 */
public class CnDictationActivity extends BaseActivity implements View.OnTouchListener {
	private final String TAG = "CnDictationActivity";

	private TextView titleText;
	private TextView mTvDelay;
	private TextView mTvOrder;
	private TextView mBtnStart;

	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	/**
	 * Null until the fetch succeeds; startDictation is only reachable afterwards because the
	 * button is enabled in the same branch that sets this field.
	 */
	private CnPracticeDictationInfo mDictationInfo;

	// 间隔为 0 时是手动听写（点"下一个"）
	private ArrayList<CnDictationDelay> mDelays = new ArrayList<>();
	private ArrayList<CnDictationOrder> mOrders = new ArrayList<>();
	private OptionsPickerView mDelayPicker;
	private OptionsPickerView mOrderPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_dictation);
		initData();
		findViews();
		initViews();
		getDataFromNet();
	}

	private void initData() {
		Intent intent = getIntent();
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");

		// The first argument runs 0 to 3, matching each entry's position in mDelays, and the
		// picker's selected row index looks entries up by that position.
		mDelays.add(new CnDictationDelay(0, 0, "手动"));
		mDelays.add(new CnDictationDelay(1, 3, "3s"));
		mDelays.add(new CnDictationDelay(2, 5, "5s"));
		mDelays.add(new CnDictationDelay(3, 10, "10s"));
		// Orders 0 and 1 likewise sit at the same positions in mOrders.
		mOrders.add(new CnDictationOrder(0, "顺序听写"));
		mOrders.add(new CnDictationOrder(1, "随机听写"));
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.unitId);
		mTvDelay = (TextView) findViewById(R.id.tv_delay);
		mTvOrder = (TextView) findViewById(R.id.tv_order);
		mBtnStart = (TextView) findViewById(R.id.btn_start);
	}

	private void initViews() {
		titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + " 听写");
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The shown texts come from saved preferences, so the last choice shows on each visit
		// before any picker opens.
		mTvDelay.setText(SharedPreferencesTools.getCnDictationDelayText(this));
		mTvOrder.setText(SharedPreferencesTools.getCnDictationOrder(this));
		findViewById(R.id.layout_delay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelayPicker();
			}
		});
		findViewById(R.id.layout_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderPicker();
			}
		});
		// 数据拉取成功后才可开始
		mBtnStart.setEnabled(false);
		mBtnStart.setOnTouchListener(this);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDictation();
			}
		});
	}

	private void showDelayPicker() {
		if (mDelayPicker == null) {
			// Built lazily on the first tap and then reused; setPicker runs only at creation.
			mDelayPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int options2, int options3, View v) {
					// options1 is the selected row, an index into mDelays; the choice is saved and
					// shown at once.
					CnDictationDelay delay = mDelays.get(options1);
					SharedPreferencesTools.setDictationDelay(CnDictationActivity.this, delay);
					mTvDelay.setText(delay.text);
				}
			}).build();
			mDelayPicker.setPicker(mDelays);
		}
		// Each opening preselects the saved index, so the wheel starts on the stored choice.
		mDelayPicker.setSelectOptions(SharedPreferencesTools.getCnDictationDelayIndex(this));
		mDelayPicker.show();
	}

	private void showOrderPicker() {
		if (mOrderPicker == null) {
			mOrderPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int options2, int options3, View v) {
					CnDictationOrder order = mOrders.get(options1);
					SharedPreferencesTools.setDictationOrder(CnDictationActivity.this, order);
					mTvOrder.setText(order.text);
				}
			}).build();
			mOrderPicker.setPicker(mOrders);
		}
		mOrderPicker.setSelectOptions(SharedPreferencesTools.getCnDictationOrderIndex(this));
		mOrderPicker.show();
	}

	private void getDataFromNet() {
		Log.i(TAG, "拉取听写列表数据");
		// Without a network the page closes at once instead of showing a start button that could
		// never enable.
		if (!CommonTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ChineseApi.getInstance().getDictationList(this, unitId, new Subscriber<CnPracticeDictationInfo>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				Log.e(TAG, "拉取听写列表数据失败 " + e);
				finish();
			}

			@Override
			public void onNext(CnPracticeDictationInfo info) {
				// Any code other than 200 counts as a failure and closes the page.
				if (info.code == 200) {
					mDictationInfo = info;
					mBtnStart.setEnabled(true);
				} else {
					Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	private void startDictation() {
		Intent intent = new Intent(this, CnDictation2Activity.class);
		intent.putExtra("info", mDictationInfo);
		intent.putExtra("unitId", unitId);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		// No finish here, so returning from the dictation lands back on these settings.
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CommonTools.scaleAnimationShrink(null, v);
				break;
			case MotionEvent.ACTION_UP:
				CommonTools.scaleAnimationEnlarge(null, v);
				break;
		}
		// Returning false lets the click listener still fire after the press animation.
		return false;
	}
}
