/*
 * Binds a list of practice sections to recitation rows in which each English sentence is masked
 * out except for a few hint words. getView reuses recycled rows through a ViewHolder stored in the
 * row tag. It fills the sentence and meaning, shades rows whose section is recording, and hides
 * the meaning when showChinese is false. setTextColor4Recite does the masking, using indexOfWord
 * to locate each hint word in the original sentence.
 */
package com.evmevex.ustudy.ui.english.section.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

public class EnSectionReciteAdapter extends BaseAdapter{
	private ArrayList<PracticeSectionInfo.Section> list;
	private Context mContext ;
	private boolean showChinese = true;
	/**
	 * The list is kept by reference, so edits made by the caller show up on the next redraw.
	 */
	public EnSectionReciteAdapter(Context mContext, ArrayList<PracticeSectionInfo.Section> list){
		this.mContext = mContext ;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each call rebuilds the masked span from the section text, so a recycled row never keeps
	 * hints from an earlier sentence.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_section_practice, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.mean = (TextView) convertView.findViewById(R.id.mean);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
			holder.roundProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar);
			holder.rlPlay = (RelativeLayout) convertView.findViewById(R.id.rlPlay);

			holder.record = (ImageView) convertView.findViewById(R.id.record);
			holder.recordProgress = (RoundProgressBar) convertView
					.findViewById(R.id.recordProgress);
			holder.rlRecord = (RelativeLayout) convertView.findViewById(R.id.rlRecord);
			holder.line = convertView.findViewById(R.id.line);
			holder.rlText = (RelativeLayout)convertView.findViewById(R.id.rlText);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.text.setText(list.get(position).text);
		setTextColor4Recite(holder.text, list.get(position).text);
		holder.mean.setText(list.get(position).mean);
		// Both branches set a background because a recycled row may still carry the highlight of a
		// section that was recording.
		if(list.get(position).isRecording()){
			convertView.setBackgroundResource(R.color.section_select_bg);
		}else{
			convertView.setBackgroundResource(R.color.main_bg_color);
		}
		// setShowChinese only stores the flag, so the change appears the next time rows are bound,
		// for example after notifyDataSetChanged.
		if(showChinese){
			holder.mean.setVisibility(View.VISIBLE);
		}else{
			holder.mean.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	class ViewHolder {
		TextView text;
		TextView mean;
		ImageView play;
		RoundProgressBar roundProgressBar;
		RelativeLayout rlPlay;
		
		ImageView record;
		RoundProgressBar recordProgress;
		RelativeLayout rlRecord;
		View line;
		RelativeLayout rlText;
	}
	
	// Hides the whole sentence and leaves only a few key words visible as recitation hints
	private void setTextColor4Recite(TextView tv,String str){
		// Using the same colour for the foreground and the background makes the sentence
		// unreadable. The hint spans added later are layered over this mask.
		SpannableString ss = new SpannableString(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(0xffe5e5e6);
		BackgroundColorSpan  bfcs = new BackgroundColorSpan(0xffe5e5e6);
		ss.setSpan(fcs, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(bfcs, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String s = str.replace(",", " ").replace(".", " ").trim().replace("  ", " ").trim();
		String[] words = s.split(" ");
		int wordsSize = words.length;
		// Hint count grows with length. Up to 10 words reveals only the middle word (9 words gives
		// index 4, "and" in the example). Up to 20 words reveals indices 5 and n/2. Up to 30 words
		// reveals 5, 10 and n/2. Longer sentences reveal 5, 10, 15 and n/2, so 40 words reveals 5,
		// 10, 15 and 20.
		if(wordsSize<=10){
			int len = words.length/2;
			String word = words[len];
			// indexOfWord finds the first whole-word occurrence, so a repeated word is revealed
			// where it first appears in the sentence.
			int position = indexOfWord(str, word);
			// Hint positions come from the original string, not the cleaned one, so the span
			// ranges line up with the text that is actually displayed.
			ss.setSpan(getBlackBgSpan(), position, position+word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position, position+word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(wordsSize<=20){
			String word1 = words[5];
			String word2 = words[wordsSize/2];
			int position1 = indexOfWord(str, word1);
			int position2 = indexOfWord(str, word2);
			
			ss.setSpan(getBlackBgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ss.setSpan(getBlackFgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(wordsSize<=30){
			String word1 = words[5];
			String word2 = words[10];
			String word3 = words[wordsSize/2];
			int position1 = indexOfWord(str, word1);
			int position2 = indexOfWord(str, word2);
			int position3 = indexOfWord(str, word3);
			
			ss.setSpan(getBlackBgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position3, position3+word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ss.setSpan(getBlackFgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position3, position3+word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			String word1 = words[5];
			String word2 = words[10];
			String word3 = words[15];
			String word4 = words[wordsSize/2];
			int position1 = indexOfWord(str, word1);
			int position2 = indexOfWord(str, word2);
			int position3 = indexOfWord(str, word3);
			int position4 = indexOfWord(str, word4);
			
			ss.setSpan(getBlackBgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position3, position3+word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackBgSpan(), position4, position4+word4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ss.setSpan(getBlackFgSpan(), position1, position1+word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position2, position2+word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position3, position3+word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(getBlackFgSpan(), position4, position4+word4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}

	/**
	 * Walks every occurrence of word and accepts the first one with no letter or digit directly
	 * before or after it. For "an" in "and an apple", position 0 is rejected because 'd' follows,
	 * and position 4 is returned. If no occurrence is bounded this way, the plain first indexOf
	 * result is returned.
	 */
	private int indexOfWord(String text, String word) {
		int pos = text.indexOf(word);
		while (pos >= 0) {
			int end = pos + word.length();
			boolean startOk = pos == 0 || !Character.isLetterOrDigit(text.charAt(pos - 1));
			boolean endOk = end >= text.length() || !Character.isLetterOrDigit(text.charAt(end));
			if (startOk && endOk) {
				return pos;
			}
			pos = text.indexOf(word, pos + 1);
		}
		return text.indexOf(word);
	}
	
	/**
	 * A new span object is returned on every call because setSpan with an object already attached
	 * only moves that span. Sharing one instance would leave only the last hint highlighted.
	 */
	private BackgroundColorSpan getBlackBgSpan(){
		return new BackgroundColorSpan(0xfff1f4ef) ;
	}
	private ForegroundColorSpan getBlackFgSpan(){
		return new ForegroundColorSpan(Color.BLACK) ;
	}
	
	public boolean isShowChinese() {
		return showChinese;
	}
	public void setShowChinese(boolean showChinese) {
		this.showChinese = showChinese;
	}
	
	
	
}
