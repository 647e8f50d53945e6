/*
 * Shows a list of practised Chinese characters, each row holding the character with its pinyin and
 * two buttons: one plays the reference audio and the other plays the learner's recording. One
 * SingleAudioPresenter serves the whole list, so starting any clip replaces the one before it. The
 * playing array marks which row owns the current clip, and isPlayingRecord says which of that
 * row's two clips it is. Clicks set these flags and start playback, the presenter's callbacks call
 * notifyDataSetChanged, and getView redraws icons, progress rings and selection from the flags.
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
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

public class CnCharReadResultListAdapter extends BaseAdapter {

	private ArrayList<CnPracticeCharInfo.Char> mChars;

	private int bookId = -1;
	private String unitName = "";
	private SingleAudioPresenter mAudioPresenter;

	private Context context;
	/**
	 * One flag per character, sized by setChars; the click handlers keep at most one flag set at a
	 * time.
	 */
	private boolean[] playing;
	/**
	 * True only while a clip started by a button click is in progress, so onCompletion resets row
	 * state only for those clips.
	 */
	private boolean play4Click = false;
	/**
	 * Tells getView whether the marked row is playing the recording or the reference audio, which
	 * decides its icons.
	 */
	private boolean isPlayingRecord = false;

	public CnCharReadResultListAdapter(Context context, int bookId, String unitName){
		this.context = context;
		this.bookId = bookId;
		this.unitName = unitName;
		initAudioPresenter();
	}

	/**
	 * Must run before the list is shown, since getCount and getView read mChars and playing, which
	 * are null until then; rebuilding the array also clears any playing mark.
	 */
	public void setChars(ArrayList<CnPracticeCharInfo.Char> mChars){
		this.mChars = mChars;
		initPlayingState();
		notifyDataSetChanged();
	}

	public void destroy(){
		// Releases the shared presenter; the owner calls this when the list is no longer needed.
		mAudioPresenter.destroy();
	}

	private void initAudioPresenter(){
		mAudioPresenter=new SingleAudioPresenter();
		mAudioPresenter.init(context);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			// Any select event from the presenter redraws the list from the current flags.
			@Override
			public void onSelect(int index,int duration) {
				notifyDataSetChanged();
			}

			@Override
			public void onCompletion() {
				// Clears the mark and redraws only for click-started playback, so the row's icons
				// return to idle when its clip ends.
				if(play4Click){
					play4Click = false;
					resetPlayingState();
					notifyDataSetChanged();
				}
			}
		});
	}

	private void initPlayingState(){
		playing = new boolean[mChars.size()];
		for(int i = 0; i <mChars.size(); i ++){
			playing[i] = false;
		}
	}

	/**
	 * Clears only the first set flag and stops, which is enough because at most one row is marked
	 * at a time.
	 */
	private void resetPlayingState(){
		for(int i = 0; i <mChars.size(); i ++){
			if(playing[i]){
				playing[i] = false;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mChars.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_cn_char_read_result_list, parent, false);
			holder.lgChar = (LiteracyGroupView) view.findViewById(R.id.lg_char);
			holder.ivPlayAudio = (ImageView) view.findViewById(R.id.iv_play_audio);
			holder.btnPlayAudio = (RelativeLayout) view.findViewById(R.id.btn_play_audio);
			holder.pbPlayAudio = (RoundProgressBar) view.findViewById(R.id.pb_play_audio);
			holder.ivPlayRecord = (ImageView) view.findViewById(R.id.iv_play_record);
			holder.btnPlayRecord = (RelativeLayout) view.findViewById(R.id.btn_play_record);
			holder.pbPlayRecord = (RoundProgressBar) view.findViewById(R.id.pb_play_record);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// Rows are recycled, so text, listeners and icon state are set on every call, not only
		// when a view is inflated.
		holder.lgChar.setRowGravity(Gravity.START);
		holder.lgChar.setData(mChars .get(position).text, mChars .get(position).pinyin);
		holder.lgChar.setPinyinOn();
		holder.btnPlayAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting first returns the previously playing row to idle; the presenter gets
				// this row's ring so progress is drawn here.
				resetPlayingState();
				play4Click = true;
				playing[position] = true;
				isPlayingRecord = false;
				mAudioPresenter.setRoundProgressBar(holder.pbPlayAudio);
				mAudioPresenter.setMp3PathAndPlay(getAudioPath(mChars .get(position).voiceUrl));
			}
		});

		holder.btnPlayRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPlayingState();
				play4Click = true;
				playing[position] = true;
				isPlayingRecord = true;
				mAudioPresenter.setRoundProgressBar(holder.pbPlayRecord);
				// The recording is played straight from its stored path, with no cache lookup or
				// download.
				mAudioPresenter.setMp3PathAndPlay(mChars .get(position).recordPath);
			}
		});

		// Rows that are not playing zero both rings, so a recycled view never shows another row's
		// progress.
		if(playing[position]){
			if(isPlayingRecord){
				holder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
				holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_playing);
				holder.pbPlayAudio.setProgress(0);
			}else{
				holder.ivPlayAudio.setImageResource(R.drawable.stop);
				holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
				holder.pbPlayRecord.setProgress(0);
			}
			holder.lgChar.setSelectedOn();
		}else{
			holder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
			holder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
			holder.pbPlayAudio.setProgress(0);
			holder.pbPlayRecord.setProgress(0);
			holder.lgChar.setSelectedOff();
		}
		return view;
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

	/**
	 * Returns the cached file path when the file exists; otherwise it starts
	 * CommonTools.downloadSaveAudio to store the clip at that path and returns the remote URL, so
	 * this play streams and later plays can use the file.
	 */
	private String getAudioPath(String url){
		String nativeUri = translateUrl2NativeUri(url);

		File audioFile = new File(nativeUri);
		if (audioFile.exists()) {
			return nativeUri;
		}
		CommonTools.downloadSaveAudio(context, url, nativeUri, bookId, unitName);
		return url;
	}

	/**
	 * Keeps only the text after the last slash: with bookId 12 and unitName "u1", "a/b/c.mp3" maps
	 * to ROOT_FILE_PATH + "12/u1/c.mp3".
	 */
	private String translateUrl2NativeUri(String url){
		String[] paths = url.split("/");
		return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + paths[paths.length-1];
	}
}
