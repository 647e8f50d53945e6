/*
 * Backs one result list: each row shows a character with its pinyin, a button that plays its
 * reference audio and, when the character has a recording, a button that plays that recording.
 * Playback state lives in each Char's isPlaying and isPlayingRec flags: click handlers set a flag
 * and start the shared SingleAudioPresenter on that row's progress bar, and getView draws the
 * icons and progress colours from the flags. The owning activity clears the flags when playback
 * stops or completes and calls notifyDataSetChanged. setChars must be called before the list is
 * attached, since getCount, getItem and getView all read mChars.
 */
package com.evmevex.ustudy.ui.chinese.character;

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
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

public class CnCharKnowResultListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CnPracticeCharInfo.Char> mChars;
	private SingleAudioPresenter mAudioPresenter;
	private int bookId = -1;
	private String unitName = "";

	public CnCharKnowResultListAdapter(Context context, int bookId,
			String unitName, SingleAudioPresenter audioPresenter) {
		this.context = context;
		this.bookId = bookId;
		this.unitName = unitName;
		this.mAudioPresenter = audioPresenter;
	}

	public void setChars(ArrayList<CnPracticeCharInfo.Char> chars) {
		// Keeps the caller's list object, so the flag resets the activity makes on its own lists
		// show up here on the next redraw.
		mChars = chars;
		resetPlayingState();
	}

	private void resetPlayingState() {
		for (int i = 0, len = mChars.size(); i < len; i++) {
			mChars.get(i).isPlaying = false;
			mChars.get(i).isPlayingRec = false;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
		// only when no convertView is given.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cn_char_read_result_list, parent, false);
			holder.lgChar = (LiteracyGroupView) convertView
					.findViewById(R.id.lg_char);
			holder.ivPlayAudio = (ImageView) convertView
					.findViewById(R.id.iv_play_audio);
			holder.btnPlayAudio = (RelativeLayout) convertView
					.findViewById(R.id.btn_play_audio);
			holder.pbPlayAudio = (RoundProgressBar) convertView
					.findViewById(R.id.pb_play_audio);
			holder.ivPlayRecord = (ImageView) convertView
					.findViewById(R.id.iv_play_record);
			holder.btnPlayRecord = (RelativeLayout) convertView
					.findViewById(R.id.btn_play_record);
			holder.pbPlayRecord = (RoundProgressBar) convertView
					.findViewById(R.id.pb_play_record);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		 // INVISIBLE rather than GONE, so the record button keeps its layout space when the
		 // character has no recording.
		 if (mChars.get(position).hasRecord())
		 holder.btnPlayRecord.setVisibility(View.VISIBLE);
		 else
		 holder.btnPlayRecord.setVisibility(View.INVISIBLE);

		holder.lgChar.setRowGravity(Gravity.START);
		holder.lgChar.setData(mChars.get(position).text,
				mChars.get(position).pinyin);
		holder.lgChar.setPinyinOn();
		final ViewHolder hold = holder;
		holder.btnPlayAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the audio button of the row that is playing acts as a stop toggle; on
				// any other row the current playback is stopped and this row's audio starts.
				if (mAudioPresenter.isPlaying()) {
					// The flag is read before stop() so the decision does not depend on what
					// stopping does to the flags.
					boolean wasThisRow = mChars.get(position).isPlaying;
					mAudioPresenter.stop();
					if (wasThisRow) {
						return;
					}
				}
				notifyDataSetChanged();
				mChars.get(position).isPlaying = true;
				// Hands this row's progress ring to the shared presenter, so only the row that
				// started playback shows progress.
				mAudioPresenter.setRoundProgressBar(hold.pbPlayAudio);
				mAudioPresenter
						.setMp3PathAndPlay(getAudioPath(mChars.get(position).voiceUrl));
			}
		});

		holder.btnPlayRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the audio button there is no toggle: any playback is stopped and this
				// row's recording always starts.
				if (mAudioPresenter.isPlaying()) {
					mAudioPresenter.stop();
				}
				notifyDataSetChanged();
				mChars.get(position).isPlayingRec = true;
				mAudioPresenter.setRoundProgressBar(hold.pbPlayRecord);
				mAudioPresenter
						.setMp3PathAndPlay(mChars.get(position).getRecordPath());
			}
		});

		// Idle rows reset progress to 0 and clear the ring colour, so a recycled view never shows
		// another row's progress.
		if (mChars.get(position).isPlaying) {
			holder.pbPlayAudio.setCircleProgressColor(context.getResources()
					.getColor(R.color.round_progress_blue));
			holder.ivPlayAudio.setImageResource(R.drawable.stop);
		} else {
			holder.pbPlayAudio.setCircleProgressColor(context.getResources()
					.getColor(android.R.color.transparent));
			holder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
			holder.pbPlayAudio.setProgress(0);
		}
		if (mChars.get(position).isPlayingRec) {
			holder.pbPlayRecord.setCircleProgressColor(context.getResources()
					.getColor(R.color.rec_progress_green));
			holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_playing);
		} else {
			holder.pbPlayRecord.setCircleProgressColor(context.getResources()
					.getColor(android.R.color.transparent));
			holder.pbPlayRecord.setProgress(0);
			holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
		}

		return convertView;
	}

	private static class ViewHolder {
		LiteracyGroupView lgChar;

		ImageView ivPlayAudio;
		RelativeLayout btnPlayAudio;
		RoundProgressBar pbPlayAudio;

		ImageView ivPlayRecord;
		RelativeLayout btnPlayRecord;
		RoundProgressBar pbPlayRecord;
	}

	@Override
	public Object getItem(int position) {
		return mChars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mChars.size();
	}

	/**
	 * 通过mp3的url生成保存本地的path 并检查本地是否存在，不存在则下载保存。
	 */
	private String getAudioPath(String voiceUrl) {
		// A local copy is played when it exists; otherwise the download to that path is started
		// and the remote URL itself is returned for playback.
		String filePath = translateUrl2NativeUri(voiceUrl);
		if (new File(filePath).exists()) {
			return filePath;
		} else {
			CommonTools.downloadSaveAudio(context, voiceUrl, filePath, bookId,
					unitName);
			return voiceUrl;
		}
	}

	/**
	 * 转换url为本地uri
	 */
	private String translateUrl2NativeUri(String voiceUrl) {
		// Builds ROOT_FILE_PATH + bookId + "/" + unitName + "/" + the URL's last segment: for
		// example ".../a/c.mp3" with bookId 5 and unitName "U1" gives ROOT_FILE_PATH +
		// "5/U1/c.mp3".
		String array[] = voiceUrl.split("/");
		String fileName = array[array.length - 1];
		return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/"
				+ fileName;
	}

}
