/*
 * Runs a one-word-per-page study session. The word list arrives as a serialized extra, and one
 * fragment per word is built up front and shown in a paging view. The previous/next buttons, page
 * swipes and the progress indicator stay in step through the shared current position. Each page
 * change finds that word's audio, using a local file under a book/unit directory or else streaming
 * the URL while saving a copy, and plays it through one audio presenter. Twenty words or fewer
 * show progress as dots, more as a bar. The back key and the back button both go through a
 * confirmation dialog.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

public class CnWordLearnActivity extends BaseFragmentActivity {

	private FragmentAdapter mAdapter;
	private MyViewPager viewPager;
	/**
	 * One fragment per word, all created in bindViews; the adapter hands back these instances
	 * instead of creating new ones.
	 */
	private ArrayList<CnWordLearnFragment> mFgList = new ArrayList<CnWordLearnFragment>();
	private NoMarkOfLineProgressBar progressBar;
	public CnPracticeWordInfo mWordInfo;
	private int mWordCount;
	private int bookId = -1;
	private String unitName;
	// 当前的词语位置，从0开始数
	private int curPos;
	private TextView mBtnPre;
	private TextView mBtnNext;
	private LinearLayout progressLayout;
	private LinearLayout ll_layout;
	private ImageView mIvPlay;
	private View mBtnPlay;
	private RoundProgressBar mProgressBar;
	private SingleAudioPresenter mAudioPresenter;
	/**
	 * Path or URL last handed to the audio presenter; it is reassigned on every page change.
	 */
	private String mAudioPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData must set mWordCount before initViews sizes the progress UI
		// and builds the fragments. The presenter is created afterwards, and nothing touches it
		// until a click or the delayed first-play task.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_word_learn);
		initData();
		findViews();
		initViews();
		initAudioPresenter();
	}

	private void initData() {
		Intent intent = getIntent();
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		mWordInfo = (CnPracticeWordInfo) intent.getSerializableExtra("info");
		// Cached once; every bounds check, the adapter count and the progress UI rely on it
		// equalling the size of the words list.
		mWordCount = mWordInfo.data.words.size();
	}

	private void findViews() {
		viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
		progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		mBtnPre = (TextView) findViewById(R.id.btn_pre);
		mBtnNext = (TextView) findViewById(R.id.btn_next);
		mBtnPlay = findViewById(R.id.rlPlay);
		mIvPlay = (ImageView) findViewById(R.id.play);
		mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
	}

	private void initViews() {
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});

		// Threshold example: 12 words give 12 dots; 21 or more show the bar, starting at 0 of
		// mWordCount.
		if (mWordCount <= 20) {
			// 用小圈显示
			initPoints();
		} else {
			// 用进度条显示
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0, mWordCount);
		}

		mBtnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreClick();
			}
		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClick();
			}
		});

		// Sets the button state for position 0 before any page is selected. With a single word,
		// next already reads "完成".
		updateBtn();

		bindViews();

		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the current word; its path was already set by the page-change handler or
				// by the delayed first-play task.
				mAudioPresenter.start();
			}
		});
	}

	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		// The listener only swaps the play icon; onStop and onCompletion both restore the idle
		// icon.
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {

			@Override
			public void onPlay() {
				mIvPlay.setImageResource(R.drawable.stop);
			}

			@Override
			public void onStop() {
				mIvPlay.setImageResource(R.drawable.play_ic_stop);
			}

			@Override
			public void onCompletion() {
				mIvPlay.setImageResource(R.drawable.play_ic_stop);
			}

		});
		mAudioPresenter.setRoundProgressBar(mProgressBar);
	}

	private void onPreClick() {
		if (curPos <= 0) {
			return;
		}
		curPos--;
		// setCurrentItem fires onPageSelected, which also syncs curPos, progress and audio for the
		// new page.
		viewPager.setCurrentItem(curPos);
		updateBtn();
	}

	private void onNextClick() {
		if (curPos >= mWordCount) {
			return;
		}

		// On the last word (e.g. index 9 of 10), next acts as "完成": it shows a toast and closes
		// the activity instead of paging.
		if (curPos == mWordCount - 1) {
			Toast.makeText(this, "词语学习已完成", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		curPos++;
		viewPager.setCurrentItem(curPos);
		updateBtn();
	}

	/**
	 * Derives both buttons purely from curPos: previous is gray and disabled at 0, and next
	 * switches to a white label "完成" on the last index.
	 */
	private void updateBtn() {
		if (curPos == 0) {
			mBtnPre.setEnabled(false);
			mBtnPre.setTextColor(0xffd4d4d4);
			mBtnPre.setBackgroundResource(R.drawable.bg_btn_gray_corner);
		} else {
			mBtnPre.setEnabled(true);
			mBtnPre.setTextColor(0xff20a6fe);
			mBtnPre.setBackgroundResource(R.drawable.section_bg);
		}

		mBtnNext.setBackgroundResource(curPos == mWordCount - 1 ? R.drawable.register_bt_bg : R.drawable.section_bg);
		mBtnNext.setTextColor(curPos == mWordCount - 1 ? 0xffffffff : 0xff20a6fe);
		mBtnNext.setText(curPos == mWordCount - 1 ? "完成" : "下一个");
	}

	/**
	 * 初始化小圈
	 */
	private void initPoints() {
		progressBar.setVisibility(View.GONE);
		ll_layout.setVisibility(View.VISIBLE);
		// Adds one dot per word, the first focused and every later one left-padded by 9 dp.
		// updatePointUI reads them back by child index, so the layout's children must be exactly
		// these dots in order.
		for (int i = 0; i < mWordCount; i++) {
			if (i == 0) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.mission_progress_oval_focused);
				progressLayout.addView(imageView);
			} else {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.mission_progress_oval);
				imageView.setPadding(CommonTools.dip2px(this, 9), 0, 0, 0);
				progressLayout.addView(imageView);
			}
		}
	}

	/**
	 * 绑定Fragment
	 */
	private void bindViews() {
		// Each fragment gets its own word, plus the book id and unit name, so it can build local
		// image paths the same way this activity builds audio paths.
		for (int i = 0; i < mWordCount; i++) {
			CnWordLearnFragment fg = new CnWordLearnFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("pos", i);
			bundle.putInt("bookId", bookId);
			bundle.putString("unitName", unitName);
			bundle.putSerializable("info", mWordInfo.data.words.get(i));
			fg.setArguments(bundle);
			mFgList.add(fg);
		}

		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setOnPageChangeListener(mPageChangeListener);
		viewPager.setAdapter(mAdapter);
		// 默认播放第一个词语音频
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAudioPath = getAudioPath(mWordInfo.data.words.get(0).voiceUrl);
				mAudioPresenter.setMp3PathAndPlay(mAudioPath);
			}
		}, 500);
	}

	private class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for that index each time the pager asks, including
			// after the state adapter has destroyed its view.
			return mFgList.get(position);
		}

		@Override
		public int getCount() {
			return mWordCount;
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The single place where a swipe or a button press syncs curPos, the buttons, the
			// progress and the audio.
			curPos = position;
			updateBtn();

			// Updated even in dot mode, where the bar is GONE.
			progressBar.setProgress(curPos, mWordCount);

			if (mWordCount <= 20) {
				// Dots fill cumulatively: at curPos 3, dots 0–3 are focused and the rest plain.
				updatePointUI();
			}

			mAudioPath = getAudioPath(mWordInfo.data.words.get(position).voiceUrl);
			mAudioPresenter.setMp3PathAndPlay(mAudioPath);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 更新小圈状态
	 */
	private void updatePointUI() {
		for (int i = 0; i < mWordCount; i++) {
			ImageView imageView = (ImageView) progressLayout.getChildAt(i);
			if (i <= curPos) {
				imageView.setImageResource(R.drawable.mission_progress_oval_focused);
			} else {
				imageView.setImageResource(R.drawable.mission_progress_oval);
			}
		}
	}

	/**
	 * 优先取本地音频文件，如果本地不存在，则直接使用网络地址。同时下载文件存储到本地。
	 */
	private String getAudioPath(String url) {
		// If the local file exists it is returned. Otherwise a download to that same path is
		// started and the remote URL is returned so playback can begin at once; a later visit uses
		// the local copy once it has been written.
		String localPath = translateUrl2NativeUri(url);
		if (new File(localPath).exists()) {
			return localPath;
		}

		// 如果本地没有音频，需要下载存本地
		CommonTools.downloadSaveAudio(this, url, localPath, bookId, unitName);
		return url;
	}

	private String translateUrl2NativeUri(String url) {
		// Example: URL ".../x/hello.mp3" with book 5 and unit "U1" maps to ROOT_FILE_PATH +
		// "5/U1/hello.mp3".
		String[] strs = url.split("/");
		String fileName = strs[strs.length - 1];
		String localPath = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + fileName;
		return localPath;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the presenter together with the activity.
		mAudioPresenter.destroy();
	}

	@Override
	public void onBackPressed() {
		exitDialog();
	}

	/**
	 * 退出
	 */
	private void exitDialog() {
		// The reused layout swaps roles: the "ok" button is labelled 取消 and only dismisses, while
		// the "cancel" button is labelled 退出 and finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View root = android.view.View.inflate(this, R.layout.dialog_none_wifi, null);
		dialog.setContentView(root);
		Button ok = (Button) root.findViewById(R.id.ok);
		Button cancel = (Button) root.findViewById(R.id.cancel);
		TextView dialogPromote1 = (TextView) root.findViewById(R.id.dialog_promote1);
		TextView dialogPromote2 = (TextView) root.findViewById(R.id.dialog_promote2);
		ok.setText("取消");
		cancel.setText("退出");
		dialogPromote1.setText("你确定要退出吗?");
		dialogPromote2.setText("本练习的所有进度将会丢失。");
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
