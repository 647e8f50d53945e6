/*
 * Renders each word of a unit as a row with optional pinyin and plays that word's audio through
 * one shared SingleAudioPresenter when the row is tapped. The playing array marks the active row,
 * and getView turns that mark into the stop icon and the highlight. mBoundProgressBar tracks which
 * recycled row's progress bar the presenter drives. The owning activity calls setWords before the
 * list is shown, setShowPinyin for the toggle, stop on pause and destroy on teardown. Audio plays
 * from a local file when it has been cached, otherwise from its URL while a copy is saved.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

/**
 * 词语
 */
public class CnWordListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CnPracticeWordInfo.Word> words;
	private int bookId = -1;
	private String unitName = "";
	private boolean isShowPinyin = true;
	
	/**
	 * True from a row tap until playback completes; onCompletion clears the highlight only when
	 * this is set.
	 */
	private boolean play4Click = false;
	/**
	 * One flag per word, rebuilt by setWords; the tap handler clears the old flag before setting
	 * the new one, so at most one is true.
	 */
	private boolean[] playing;
	private SingleAudioPresenter mAudioPresenter;
	/**
	 * Recycled rows reuse progress bars, so getView compares against this reference to move or
	 * release the presenter's binding.
	 */
	private RoundProgressBar mBoundProgressBar; // 当前交给播放器更新进度的控件

	public CnWordListAdapter(Context context, int bookId, String unitName) {
		this.context = context;
		this.bookId = bookId;
		this.unitName = unitName;
		initAudioPresenter();
	}

	public void setWords(ArrayList<CnPracticeWordInfo.Word> words) {
		this.words = words;
		// Resizing here drops any earlier flags, so a new list never inherits a highlighted row.
		initPlayingState();
		notifyDataSetChanged();
	}
	
	public void setShowPinyin(boolean isShowPinyin) {
		this.isShowPinyin = isShowPinyin;
		notifyDataSetChanged();
	}
	
	public void stop() {
		mAudioPresenter.stop();
		resetPlayingState();
		notifyDataSetChanged();
	}
	
	public void destroy() {
		mAudioPresenter.destroy();
	}

	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(context);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onSelect(int index, int duration) {
				notifyDataSetChanged();
			}
			@Override
			public void onCompletion() {
				if (play4Click) {
					play4Click = false;
					resetPlayingState();
					notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initPlayingState() {
		playing = new boolean[words.size()];
		for (int i = 0; i < words.size(); i++) {
			playing[i] = false;
		}
	}
	
	private void resetPlayingState() {
		// Clears only the first true flag found, which is enough because taps keep at most one
		// flag set.
		for (int i = 0; i < words.size(); i++) {
			if (playing[i]) {
				playing[i] = false;
				break;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_word_list, null);
			holder.word = (LiteracyGroupView) convertView.findViewById(R.id.lg_word);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
			holder.rlPlay = convertView.findViewById(R.id.rlPlay);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every visible property is set again on each call rather than only
		// when the row is first inflated.
		holder.word.setRowGravity(Gravity.START);
		holder.word.setData(words.get(position).text, words.get(position).pinyin);
		if (isShowPinyin) {
			holder.word.setPinyinOn();
		} else {
			holder.word.setPinyinOff();
		}
		final ViewHolder finalHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old row is cleared and the new row marked before playback starts, so the
				// refresh triggered by the presenter's onSelect draws the right row.
				resetPlayingState();
				play4Click = true;
				playing[position] = true;
				mBoundProgressBar = finalHolder.roundProgressBar;
				mAudioPresenter.setRoundProgressBar(finalHolder.roundProgressBar);
				mAudioPresenter
						.setMp3PathAndPlay(getAudioPath(words.get(position).voiceUrl));
			}
		});		
		if (playing[position]) {
			holder.play.setImageResource(R.drawable.stop);
			// The playing row's view may have been recycled to a new position, so the presenter is
			// rebound to whichever bar now shows it.
			if (mBoundProgressBar != holder.roundProgressBar) {
				mBoundProgressBar = holder.roundProgressBar;
				mAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
			}
			holder.word.setSelectedOn();
		} else {
			holder.play.setImageResource(R.drawable.play_ic_stop);
			// A non-playing row that still holds the binding releases it, so a reused view does
			// not show another word's progress.
			if (mBoundProgressBar == holder.roundProgressBar) {
				mBoundProgressBar = null;
				mAudioPresenter.setRoundProgressBar(null);
			}
			holder.roundProgressBar.setProgress(0);
			holder.word.setSelectedOff();
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	/**
	 * Uses the cached file if it exists; otherwise it asks CommonTools to save the audio to that
	 * path and returns the remote URL for this play.
	 */
	private String getAudioPath(String url) {
		String des = translateUrl2NativeUri(url);
		File file = new File(des);
		if (file.exists()) {
			return des;
		} else {
			CommonTools.downloadSaveAudio(context, url, des, bookId, unitName);
			return url;
		}
	}
	private String translateUrl2NativeUri(String url) {
		// Keeps the last path segment, so bookId 5, unitName "U1" and a URL ending in "/b.mp3"
		// give ROOT_FILE_PATH + "5/U1/b.mp3".
		String[] split = url.split("/");
		return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/"
				+ split[split.length - 1];
	}
	private static class ViewHolder {
		LiteracyGroupView word;
		ImageView play;
		private RelativeLayout rlPlay;
		private RoundProgressBar roundProgressBar;
	}

}
