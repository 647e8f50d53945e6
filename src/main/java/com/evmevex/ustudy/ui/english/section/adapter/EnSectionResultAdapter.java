/*
 * Shows practice results for each section: the sentence coloured by per-word scores with the
 * overall score appended, its meaning, and two playback buttons. Both buttons drive one shared
 * SingleAudioPresenter, one with the section's reference voiceUrl and one with the learner's local
 * recording. Clicks set playing flags on the section and redraw, and getView attaches the player's
 * progress to whichever row is flagged. When playback stops or completes, the listener clears
 * every flag. The owner must call destroy to release the player.
 */
package com.evmevex.ustudy.ui.english.section.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.utils.ScoreVision;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class EnSectionResultAdapter extends BaseAdapter{

	private Context mContext ;
	private ArrayList<PracticeSectionInfo.Section> sectionList ;
	private SingleAudioPresenter player;
	private LayoutInflater inflater ;
	private String unitName ;
	private int bookId ;
	
	public EnSectionResultAdapter(Context mContext, ArrayList<PracticeSectionInfo.Section> sectionList, int bookId, String unitName) {
		this.mContext = mContext;
		this.sectionList = sectionList ;
		this.bookId = bookId;
		this.unitName = unitName;
		this.inflater = LayoutInflater.from(mContext);
		initPlayer();
		
	}

	/**
	 * The player is created once per adapter, so at most one clip plays at a time across all rows.
	 */
	private void initPlayer() {
		player = new SingleAudioPresenter();
		player.init(mContext);
		player.addAudioStatusListener(new AudioStatusListener() {
			
			@Override
			public void onStop() {
				resetData();
			}
			
			@Override
			public void onCompletion() {
				resetData();
			}
		});
		
	}

	/**
	 * Clears both flags on every section, not just the one that was playing, so any row's icons
	 * and progress bars return to idle on the redraw.
	 */
	private void resetData() {
		for (int i = 0; i < sectionList.size(); i++) {
			sectionList.get(i).setPlaying(false);
			sectionList.get(i).setPlayingRec(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return sectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_en_section_result, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.mean = (TextView) convertView.findViewById(R.id.mean);
			
			holder.recordPlay = (ImageView) convertView.findViewById(R.id.rec_icon);
			holder.enPlay = (ImageView) convertView.findViewById(R.id.read_icon);
			holder.recRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundRecProgressBar);
			holder.reclayout = (RelativeLayout) convertView.findViewById(R.id.rlRecPlay);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			holder.playlayout = (RelativeLayout) convertView.findViewById(R.id.rlPlay);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Scored sections get a coloured span from ScoreVision with the rounded overall score
		// appended, for example 87.6 becomes 88. Unscored sections show plain text.
		if(sectionList.get(position).getScores()!=null && sectionList.get(position).getScores().size()>0){
			SpannableString ss = getSpan(sectionList.get(position).getScores(), sectionList.get(position).text);
			SpannableStringBuilder sb = new SpannableStringBuilder();  
			sb.append(ss);
			sb.append(ScoreVision.getScoreColor(Math.round(sectionList.get(position).getScore())));
			holder.text.setText(sb); 
		}else{
			holder.text.setText(sectionList.get(position).text);
		}
		holder.mean.setText(sectionList.get(position).mean);
		
		final RoundProgressBar roundRecProgressBar = holder.recRoundProgressBar; 
		final RoundProgressBar roundProgressBar = holder.roundProgressBar; 
		// position is captured per binding, so a recycled row's listener is replaced here and
		// always acts on the section it currently shows.
		holder.recordPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping first lets the shared player switch clips. The flag and redraw then
				// make getView hand this row's progress bar to the player.
				player.stop();
				player.setMp3Path(sectionList.get(position).getLocalAudio());
				player.start();
				sectionList.get(position).setPlayingRec(true);
				notifyDataSetChanged();
			}
		});
		holder.enPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				player.stop();
				player.setMp3Path(sectionList.get(position).voiceUrl);
				sectionList.get(position).setPlaying(true);
				player.start();
				notifyDataSetChanged();
			}
		});
		// Idle rows reset their bar to 0 because recycled views may keep progress from a clip that
		// was drawn earlier in the same view.
		if(sectionList.get(position).isPlaying()){
			player.setRoundProgressBar(roundProgressBar);
			holder.enPlay.setImageResource(R.drawable.stop);
		}else{
			holder.enPlay.setImageResource(R.drawable.play_ic_stop);
			holder.roundProgressBar.setProgress(0);
		}
		// INVISIBLE rather than GONE keeps the row layout fixed when a section has no recording.
		if(!TextUtils.isEmpty(sectionList.get(position).getLocalAudio())){
			holder.reclayout.setVisibility(View.VISIBLE);
		}else{
			holder.reclayout.setVisibility(View.INVISIBLE);
		}
		if(sectionList.get(position).isPlayingRec()){
			player.setRoundProgressBar(roundRecProgressBar);
			holder.recordPlay.setImageResource(R.drawable.play_ic_record_playing);
		}else{
			holder.recordPlay.setImageResource(R.drawable.play_ic_record_stop);
			holder.recRoundProgressBar.setProgress(0);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView text;
		private TextView mean;
		private RelativeLayout reclayout;
		private RelativeLayout playlayout;
		private ImageView recordPlay;
		private ImageView enPlay;
		private RoundProgressBar recRoundProgressBar;
		private RoundProgressBar roundProgressBar;
	}
	
	/**
	 * 获取带对错标记的span
	 */
	private SpannableString getSpan(List<Integer> scores,String section) {
		int wordCount = scores.size();
		if (wordCount <= 0) {
			return null;
		}
		int[] scoresArray = new int[wordCount];
		for (int i = 0; i < wordCount; i++) {
			scoresArray[i] = scores.get(i);
		}
		return ScoreVision.getViewStrFromScores(section,scoresArray);
	}
	
	public void destroy(){
		player.destroy();
	}
	
}
