/*
 * Binds practice words to rows that show each word's characters with pinyin and a button that
 * plays the word's reference audio. A second button plays the word's recording and is visible only
 * when one exists. All rows share one audio presenter supplied by the caller, and the isPlaying
 * and isPlayingRec flags on each Word decide which icon and ring color getView draws, so starting
 * playback means setting a flag and requesting a redraw. Reference audio plays from a local file
 * under a book and unit folder when that file exists; otherwise a download starts and the remote
 * URL is played.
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
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

public class CnWordKnowResultListAdapter extends BaseAdapter {
	private Context context;
	private SingleAudioPresenter mAudioPresenter;
	/**
	 * Holds the caller's list itself, so flag changes made here are seen by the activity, and the
	 * reverse.
	 */
	private ArrayList<CnPracticeWordInfo.Word> mWords;
	private int bookId = -1;
	private String unitName = "";
	public CnWordKnowResultListAdapter(Context c, int bookId, String unitName , 
			SingleAudioPresenter audioPresenter) {
		this.context = c;
		this.bookId = bookId;
		this.unitName = unitName;
		mAudioPresenter = audioPresenter;

	}

	/**
	 * Clears every word's playing flags, so the list must be non-null when it is set.
	 */
	public void setWords(ArrayList<CnPracticeWordInfo.Word> words) {
		mWords = words;
		resetPlayingState();
	}
	private void resetPlayingState(){
		for(int i = 0; i < mWords.size(); i++) {
			mWords.get(i).isPlaying = false;
			mWords.get(i).isPlayingRec = false;
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holderRef;
		ViewHolder holder = null;
		if (convertView == null){
            holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_cn_char_read_result_list, parent, false);
			holder.lgChar = (LiteracyGroupView) convertView.findViewById(R.id.lg_char);
			holder.ivPlayAudio = (ImageView) convertView.findViewById(R.id.iv_play_audio);
			holder.btnPlayAudio = (RelativeLayout) convertView.findViewById(R.id.btn_play_audio);
			holder.pbPlayAudio = (RoundProgressBar) convertView.findViewById(R.id.pb_play_audio);
			holder.ivPlayRecord = (ImageView) convertView.findViewById(R.id.iv_play_record);
			holder.btnPlayRecord = (RelativeLayout) convertView.findViewById(R.id.btn_play_record);
			holder.pbPlayRecord = (RoundProgressBar) convertView.findViewById(R.id.pb_play_record);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the record button's space in the row.
		if(mWords.get(position).hasRecord()) {
			holder.btnPlayRecord.setVisibility(View.VISIBLE);
		}else{
			holder.btnPlayRecord.setVisibility(View.INVISIBLE);
		}
		holder.lgChar.setRowGravity(Gravity.START);
		holder.lgChar.setData(mWords.get(position).text, mWords.get(position).pinyin);
		holder.lgChar.setPinyinOn();
		// A final copy of the holder for the click listeners. Each bind replaces the listeners, so
		// a recycled row always acts on its current position.
		holderRef = holder;
		holder.btnPlayAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				// Tapping the play button of the row that is already playing only stops it, acting
				// as a toggle. Tapping another row stops the current sound and starts this one.
				if (mAudioPresenter.isPlaying()) {
					boolean wasThisRow = mWords.get(position).isPlaying;
					mAudioPresenter.stop();
					if (wasThisRow) {
						return;
					}
				}
				// The redraw requested here happens on a later layout pass, after the flag below
				// is set, so the row comes back with the stop icon and a colored ring.
				notifyDataSetChanged();
				mWords.get(position).isPlaying = true;
				mAudioPresenter.setRoundProgressBar(holderRef.pbPlayAudio);
				mAudioPresenter.setMp3PathAndPlay(getAudioPath(mWords.get(position).voiceUrl));
			}
		});
		holder.btnPlayRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				// Unlike the audio button, this one has no toggle: a tap while anything is playing
				// stops it and starts the recording.
				if (mAudioPresenter.isPlaying()) {
					mAudioPresenter.stop();
				}
				notifyDataSetChanged();
				mWords.get(position).isPlayingRec = true;
				mAudioPresenter.setRoundProgressBar(holderRef.pbPlayRecord);
				mAudioPresenter.setMp3PathAndPlay(mWords.get(position).getRecordPath());
			}
		});
		// Idle rows get a transparent ring and their progress reset to 0, so a recycled view does
		// not keep another word's progress.
		if(this.mWords.get(position).isPlaying){
			holder.pbPlayAudio.setCircleProgressColor(this.context.getResources().getColor(R.color.round_progress_blue));
			holder.ivPlayAudio.setImageResource(R.drawable.stop);
		}else{
			holder.pbPlayAudio.setCircleProgressColor(this.context.getResources().getColor(android.R.color.transparent));
			holder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
			holder.pbPlayAudio.setProgress(0);
		}
		if(this.mWords.get(position).isPlayingRec){
			holder.pbPlayRecord.setCircleProgressColor(this.context.getResources().getColor(R.color.rec_progress_green));
			holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_playing);
		}else{
			holder.pbPlayRecord.setCircleProgressColor(this.context.getResources().getColor(android.R.color.transparent));
			holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
			holder.pbPlayRecord.setProgress(0);
		}	
		return convertView;
	}
	@Override
	public Object getItem(int paramInt) {
		return mWords.get(paramInt);
	}
	@Override
	public int getCount() {
		return mWords.size();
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

	//获取本地文件路径，如果不存在就下载并直接返回网络地址
	private String getAudioPath(String url){
		// Returns the local path when the file exists. Otherwise it starts a download to that path
		// and returns the URL so playback can begin from the network.
		String nativePath = translateUrl2NativeUri(url);
		File nativeFile = new File(nativePath);
		if(nativeFile.exists()){
			return nativePath;
		}else{
			CommonTools.downloadSaveAudio(context, url, nativePath, bookId, unitName);
			return url;
		}
	}
	private String translateUrl2NativeUri(String url){
		// Keeps only the last path segment of the URL. For example, a URL ending in /w/a.mp3 with
		// bookId 12 and unitName U1 maps to ROOT_FILE_PATH followed by 12/U1/a.mp3.
		String[] fileName = url.split("/");
		return Constants.ROOT_FILE_PATH + bookId +"/" + unitName + "/" + fileName[fileName.length -1];
	}
	
}
