/*
 * Shows the words of one book unit as a list with picture, phonetic mark, part of speech and
 * meaning, plays a word's audio when its row is tapped, and opens three practice screens. Word
 * data comes from the intent or, when the intent has none, from EnglishApi, and both paths end in
 * bindViews. The adapter and the audio listener share the per-word playing flags inside wordInfo.
 * A tap sets one flag and starts playback, while stop and completion clear every flag. Each redraw
 * then moves the single progress-bar binding to the row whose flag is set. Audio and images come
 * from a local file built from bookId, unitName and the URL's file name when that file exists.
 */
package com.evmevex.ustudy.ui.english.word;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import rx.Subscriber;

public class EnWordListActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private final String TAG = "EnWordListActivity";

	private ListView listView;

	private TextView readSelf, followRead, recite, titleText;
	private ImageView translate;

	/**
	 * Read by getView on every bind, so toggling it and redrawing hides or shows the meaning line
	 * in all rows at once; it starts true, so meanings are visible at first.
	 */
	private boolean showChinese = true;

	private WordListAdapter adapter;

	private PracticeWordInfo wordInfo;

	private SingleAudioPresenter mAudioPresenter;
	/**
	 * Compared by reference in getView, because recycled rows hand the same RoundProgressBar to
	 * different positions.
	 */
	private RoundProgressBar mBoundProgressBar; // 当前交给播放器更新进度的控件

	private void goBack() {
		finish();
	}
	/**
	 * Does nothing until the adapter exists, so a tap before the data has loaded leaves both the
	 * flag and the icon unchanged.
	 */
	private void translate() {
		if (adapter != null) {
			showChinese = !showChinese;
			if (showChinese) {
				translate.setImageResource(R.drawable.close_chinese);
			} else {
				translate.setImageResource(R.drawable.show_chinese);
			}
			adapter.refreshUI();
		}
	}

	public int bookId = -1;
	private int unitId = -1;
	public String unitName = "";
	private String unitTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// When the extra is missing, unitId falls back to 1 while bookId falls back to -1. Both
		// values are sent to getWordList and passed on to the practice screens.
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		unitTitle = intent.getStringExtra("unitTitle");
		wordInfo = (PracticeWordInfo) intent.getSerializableExtra("info");

		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);

		// The presenter and its listener are set up before the views. Every listener callback
		// works only by redrawing the list, and each redraw rebuilds row icons from the playing
		// flags.
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onSelect(int pos, int duration) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStop() {
				super.onStop();
				resetData();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCompletion() {
				resetData();
				adapter.notifyDataSetChanged();
			}
		});

		setContentView(R.layout.activity_en_word_list);


		findViews();
		initViews();
		afterViews();

	}

	/**
	 * Walks every word and clears its playing flag; called from the stop and completion callbacks.
	 */
	private void resetData() {
		for (int i = 0; i < wordInfo.data.getDetailModels().size(); i++) {
			wordInfo.data.getDetailModels().get(i).setPlaying(false);
		}
	}

	private void findViews() {
		followRead = (TextView) findViewById(R.id.followRead);
		readSelf = (TextView) findViewById(R.id.readSelf);
		listView = (ListView) findViewById(R.id.listView);
		recite = (TextView) findViewById(R.id.recite);
		translate = (ImageView) findViewById(R.id.translate);
		titleText = (TextView) findViewById(R.id.unitId);
		titleText.setText(unitName + "-单词");
	}

	private void initViews() {
		translate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate();
			}
		});

		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		// The activity itself serves clicks and touches for all three practice buttons. The touch
		// handler returns false, so the click still fires after the scale animation.
		readSelf.setOnClickListener(this);
		followRead.setOnClickListener(this);
		recite.setOnClickListener(this);

		readSelf.setOnTouchListener(this);
		followRead.setOnTouchListener(this);
		recite.setOnTouchListener(this);
	}

	/**
	 * Refetches the unit each time the activity comes back from the stopped state, for example
	 * after a practice screen. bindViews then only refreshes the existing adapter, which reads the
	 * replaced wordInfo.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getDataFromNet();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "Activity生命周期：onStop()");
	}

	/**
	 * Sets every word's score to 0 before wordInfo is handed to the read or recite screen; the
	 * listen screen receives the scores unchanged.
	 */
	private void resetScores() {
		for (int i=0;i<wordInfo.data.detailModels.size();i++) {
			wordInfo.data.detailModels.get(i).setScore(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAudioPresenter.destroy();
	}

	/**
	 * Data passed in the intent is shown at once; otherwise the list stays empty until the network
	 * reply arrives.
	 */
	private void afterViews() {

		if (wordInfo == null) {
			getDataFromNet();
		} else {
			bindViews();
		}
	}

	/**
	 * The adapter reads the outer wordInfo field on every call, so after wordInfo is replaced,
	 * notifyDataSetChanged is enough to show the new words.
	 */
	private void bindViews() {
		if (adapter == null) {
			adapter = new WordListAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Closes the activity when there is no network, when the request fails, or when the reply code
	 * is not 200; only a 200 reply replaces wordInfo.
	 */
	private void getDataFromNet() {
		if (!CommonTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Log.i(TAG, "拉取练习数据");
		EnglishApi.getInstance().getWordList(this, bookId, unitId, new Subscriber<PracticeWordInfo>() {
			@Override
			public void onCompleted() {}

			@Override
			public void onError(Throwable e) {
				Log.e(TAG, "拉取关卡数据失败 " + e);
				finish();
			}

			@Override
			public void onNext(PracticeWordInfo info) {
				if (info.code == 200) {
					wordInfo = info;
					bindViews();
				} else {
					Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG)
						.show();
					finish();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shrinks the pressed button on ACTION_DOWN and restores it on ACTION_UP; other actions
		// leave its size as it is.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			CommonTools.scaleAnimationShrink(null, v);
			break;
		case MotionEvent.ACTION_UP:
			CommonTools.scaleAnimationEnlarge(null, v);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// All three branches pass the same ids, names and wordInfo. Only the listen screen also
		// gets delta 0, and only the other two reset scores first.
		switch (v.getId()) {
		case R.id.readSelf:
			Intent intent = new Intent(this, EnWordListenActivity.class);

			intent.putExtra("bookId", bookId);
			intent.putExtra("unitId", unitId);
			intent.putExtra("unitName", unitName);
			intent.putExtra("unitTitle", unitTitle);
			intent.putExtra("info", wordInfo);
			intent.putExtra("delta", 0);
			startActivity(intent);
			break;
		case R.id.followRead:
			resetScores();
			Intent intent2 = new Intent(this, EnWordReadActivity.class);

			intent2.putExtra("bookId", bookId);
			intent2.putExtra("unitId", unitId);
			intent2.putExtra("unitName", unitName);
			intent2.putExtra("unitTitle", unitTitle);
			intent2.putExtra("info", wordInfo);
			startActivity(intent2);
			break;
		case R.id.recite:
			resetScores();
			Intent intent3 = new Intent(this, EnWordReciteActivity.class);

			intent3.putExtra("bookId", bookId);
			intent3.putExtra("unitId", unitId);
			intent3.putExtra("unitName", unitName);
			intent3.putExtra("unitTitle", unitTitle);
			intent3.putExtra("info", wordInfo);
			startActivity(intent3);
			break;
		}
	}



	/**
	 * Returns the local copy when it exists and the remote URL otherwise. For example, with bookId
	 * 3 and unitName "U1", ".../apple.mp3" is checked at ROOT_FILE_PATH + "3/U1/apple.mp3".
	 */
	private String getAudioPath(String url) {
		String nativeUri = translateUrl2NativeUri(url);
		if (new File(nativeUri).exists()) {
			return nativeUri;
		}
		return url;
	}

	/**
	 * Keeps only the text after the last "/" of the URL and places it under a folder made from the
	 * book id and unit name.
	 */
	private String translateUrl2NativeUri(String url) {
		String[] tmp = url.split("/");
		return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + tmp[tmp.length - 1];
	}

	/**
	 * Shows one row per WordDetail of wordInfo, and uses the position as the item id.
	 */
	class WordListAdapter extends BaseAdapter {

		private class ViewHolder {
			RelativeLayout rl1;
			RelativeLayout rlText;
			TextView text;
			TextView prop;
			TextView mean;
			TextView soundMark;
			ImageView play;
			RelativeLayout rlPlay;
			ImageView imageIcon;
			View line;
			RoundProgressBar roundProgressBar;
		}

		private Context context;

		WordListAdapter(Context c) {
			this.context = c;
		}

		@Override
		public int getCount() {
			return wordInfo.data.detailModels.size();
		}

		@Override
		public Object getItem(int position) {
			return wordInfo.data.detailModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void refreshUI() {
			notifyDataSetChanged();
		}

		/**
		 * Reuses the ViewHolder stored in the view's tag when convertView is recycled, so
		 * findViewById runs only for newly inflated rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PracticeWordInfo.WordDetail word = wordInfo.data.detailModels.get(position);
			View view;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_en_word_list, null);
				holder.rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
				holder.rlText = (RelativeLayout) view.findViewById(R.id.rlText);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.prop = (TextView) view.findViewById(R.id.prop);
				holder.mean = (TextView) view.findViewById(R.id.mean);
				holder.soundMark = (TextView) view.findViewById(R.id.soundMark);
				holder.play = (ImageView) view.findViewById(R.id.play);
				holder.imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
				holder.rlPlay = (RelativeLayout) view.findViewById(R.id.rlPlay);
				holder.roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Uses the small variant of the picture, made by replacing ".webp" with "_small.webp";
			// for example, a local ".../cat.webp" becomes ".../cat_small.webp". When that file is
			// missing, it is downloaded, saved and shown in one call.
			String path = translateUrl2NativeUri(word.pictureUrl);
			String smallPath = path.replace(".webp", "_small.webp");
			if (!new File(smallPath).exists()) {
				CommonTools.loadAndSaveImageIcon(context, word.pictureUrl.replace(".webp", "_small.webp"), smallPath, bookId, unitName, holder.imageIcon);
			} else {
				// On SDK 17 and above the local file is loaded directly. Below that, the webp
				// bytes are decoded with WebpUtils, and readBitMap is the fallback if the file
				// cannot be opened.
				if (CommonTools.getAndroidSDKVersion() >= 17) {
					CommonTools.loadLocalImage(context, smallPath, holder.imageIcon);
				} else {
					Bitmap image = null;
					try {
						byte[] data = WebpUtils.streamToBytes(new FileInputStream(smallPath));
						image = WebpUtils.webpToBitmap(smallPath, data);
					} catch (FileNotFoundException e) {
						image = CommonTools.readBitMap(context, smallPath);
					}

					if (image != null) holder.imageIcon.setImageBitmap(image);
				}
			}

			holder.text.setText(word.text);

			// The separate part-of-speech view is always hidden, because the part of speech is
			// merged into the meaning text below.
			holder.prop.setVisibility(View.GONE);
			// Chooses one of four layouts for the meaning: the plain meaning when no part of
			// speech is given, two styled lines when both strings contain "|", special styling
			// when the meaning contains "pl.", and otherwise an italic part of speech followed by
			// the meaning.
			if (StringUtil.isEmpty(word.characteristic)) {
				holder.mean.setText(word.mean);
			} else if (word.characteristic.contains("|") && word.mean.contains("|")) {
				String[] means = word.mean.trim().split("\\|");
				String[] characteristics = word.characteristic.trim().split("\\|");
				// With a "|" in both the part of speech and the meaning, both strings are split on
				// "|" and only the first two pieces are shown, as two lines.
				// For example, "n.|v." with "书|预订" gives "n.书" over "v.预订".
				SpannableString spannableString = new SpannableString(characteristics[0] + means[0] + "\n" + characteristics[1] + means[1]);			//词性 + 释义，两行
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, characteristics[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				//第一个词性斜体
				spannableString.setSpan(new StyleSpan(Typeface.NORMAL), characteristics[0].length(), (characteristics[0] + means[0]).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	//第一个释义正常
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC), (characteristics[0] + means[0]).length(), (characteristics[0] + means[0] + "\n" + characteristics[1]).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			//第二个词性斜体
				spannableString.setSpan(new StyleSpan(Typeface.NORMAL), (characteristics[0] + means[0] + "\n" + characteristics[1]).length() + 1, (characteristics[0] + means[0] + "\n" + characteristics[1] + means[1]).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.mean.setText(spannableString);
			} else if (word.mean.contains("pl.")) {
				SpannableString spannableString = new SpannableString(word.characteristic.trim() + word.mean.trim());			//词性 + 释义
				int propLength = word.characteristic.trim().length();
				int textLength = spannableString.length();
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, propLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				//词性斜体
				spannableString.setSpan(new StyleSpan(Typeface.NORMAL), propLength, Math.min(propLength + 1, textLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC), Math.min(propLength + 1, textLength), Math.min(propLength + 4, textLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			//"pl."斜体
				spannableString.setSpan(new StyleSpan(Typeface.NORMAL), Math.min(propLength + 4, textLength), textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.mean.setText(spannableString);
			} else {
				// For example, "adj." with "好的" shows "adj." in italic followed by the meaning in
				// the normal style.
				SpannableString spannableString = new SpannableString(word.characteristic.trim() + word.mean.trim());			//词性 + 释义
				int propLength = word.characteristic.trim().length();
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, propLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				//词性斜体
				spannableString.setSpan(new StyleSpan(Typeface.NORMAL), propLength, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	//释义正常
				holder.mean.setText(spannableString);
			}

			if (showChinese) {
				holder.mean.setVisibility(View.VISIBLE);
			} else {
				holder.mean.setVisibility(View.GONE);
			}

			// A null or empty phonetic symbol hides the view and clears its text, so a recycled
			// row does not keep the previous word's mark.
			if (word.phoneticSymbol != null && !word.phoneticSymbol.isEmpty()) {
				holder.soundMark.setVisibility(View.VISIBLE);
				holder.soundMark.setText("[" + word.phoneticSymbol + "]");
			} else {
				holder.soundMark.setVisibility(View.GONE);
				holder.soundMark.setText("");
			}

			// Stops any playback first, then marks this position as playing, binds this row's
			// progress bar and starts the word's audio from the local file when one exists.
			holder.rl1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mAudioPresenter.isPlaying()) {
						mAudioPresenter.stop();
					}
					wordInfo.data.getDetailModels().get(position).setPlaying(true);
					mBoundProgressBar = holder.roundProgressBar;
					mAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
					mAudioPresenter.setMp3Path(getAudioPath(word.voiceUrl));
					mAudioPresenter.start();
				}
			});

			// Because rows are recycled, the progress-bar binding is checked on every bind. The
			// playing row takes the binding, and a non-playing row that still holds it gives it up
			// and shows zero progress.
			if (wordInfo.data.getDetailModels().get(position).isPlaying()) {
				holder.play.setImageResource(R.drawable.play_ic_playing);
				if (mBoundProgressBar != holder.roundProgressBar) {
					mBoundProgressBar = holder.roundProgressBar;
					mAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
				}
			} else {
				holder.play.setImageResource(R.drawable.play_ic_stop);
				if (mBoundProgressBar == holder.roundProgressBar) {
					mBoundProgressBar = null;
					mAudioPresenter.setRoundProgressBar(null);
				}
				holder.roundProgressBar.setProgress(0);
			}
			return view;
		}
	}

}
