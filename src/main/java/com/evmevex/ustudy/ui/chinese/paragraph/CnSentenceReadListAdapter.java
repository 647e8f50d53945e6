/*
 * Renders a list of practice sentences as read-along rows, one row per Sentence, with flags held
 * on each Sentence choosing how the row looks. Each row shows the sentence either as a
 * pinyin-annotated LiteracyGroupView or as plain text, depending on the adapter-wide isShowPinyin
 * switch. A row whose Sentence is playing shows a stop icon and a round progress bar that the
 * shared SingleAudioPresenter updates through this adapter's Handler. A row marked current is
 * highlighted. setSentences must be called before the list asks for rows, because getCount and
 * getView read the list directly.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;

/**
 * 跟读列表
 * 
 */

public class CnSentenceReadListAdapter extends BaseAdapter {
	/**
	 * Null until setSentences is called, so getCount would throw if the list queried the adapter
	 * first; the caller's list is held by reference, so flag changes on its Sentence objects
	 * appear after the next notifyDataSetChanged.
	 */
	private ArrayList<CnPracticeParagraphInfo.Sentence> sentences;
	private int bookId = -1;
	private String unitName = "";
	private Context context;
	private boolean isShowPinyin = true; // 是否显示拼音
	
	private SingleAudioPresenter mAudioPresenter;
	/**
	 * Created on the thread that builds the adapter and handed to the presenter on each playing
	 * row, so progress updates are posted back to that thread.
	 */
	private Handler progressHandler = new Handler();
	
	public CnSentenceReadListAdapter(Context context, int bookId, String unitName, SingleAudioPresenter presenter) {
		this.context = context;
		this.bookId = bookId;
		this.unitName = unitName;
		this.mAudioPresenter = presenter;
	}
	
	public void setSentences(ArrayList<CnPracticeParagraphInfo.Sentence> sentences) {
		this.sentences = sentences;
		this.notifyDataSetChanged();
	}
	
	public void setShowPinyin(boolean isShowPinyin) {
		this.isShowPinyin = isShowPinyin;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets both the on and off state of each view; a
		// reused row would otherwise keep the icons and colours of the sentence it showed before.
		final ViewHolder viewHolder;//定义一个ViewHolder来盛放item中所有要显示的元素界面组件需要实例化加载布局资源
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_sentence_list, parent, false);
			viewHolder.lgSentenceWithPinyin = (LiteracyGroupView) convertView.findViewById(R.id.lg_sentence_with_pinyin);
			viewHolder.tvSentenceNoPinyin = (TextView) convertView.findViewById(R.id.tv_sentence_no_pinyin);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
			viewHolder.rlPlay = (RelativeLayout) convertView.findViewById(R.id.rlPlay);
			viewHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);

			convertView.setTag(viewHolder);
		} else {//其次用viewHolder.xx来设置数据（省去了每次都重新创建view）
			viewHolder = (ViewHolder) convertView.getTag();//直接取出上次的缓存
		}
		// 普通句子 -- 左侧对齐
		viewHolder.lgSentenceWithPinyin.setRowGravity(Gravity.START);
		// Both the text and its pinyin come from the left-hand fields of the Sentence, and pinyin
		// is switched on inside the group view; whether the whole group is shown is decided
		// separately below.
		viewHolder.lgSentenceWithPinyin.setData(sentences.get(position).textLeft, sentences.get(position).pinyinLeft);
		viewHolder.lgSentenceWithPinyin.setPinyinOn();
		// The plain TextView is filled with the same text on every call, so toggling pinyin only
		// swaps visibility and never needs a rebuild of the row.
		LiteracyGroupView.filterCharText(viewHolder.tvSentenceNoPinyin, sentences.get(position).textLeft);
		// 是否显示拼音
		viewHolder.lgSentenceWithPinyin.setVisibility(isShowPinyin ? View.VISIBLE : View.GONE);
		viewHolder.tvSentenceNoPinyin.setVisibility(isShowPinyin ? View.GONE : View.VISIBLE);
		

		if (sentences.get(position).isPlaying) {
			// Called on every getView for a playing row, so each redraw of that row asks the
			// presenter to start progress updates again on this row's bar.
			mAudioPresenter.startProgressInThread(progressHandler, viewHolder.roundProgressBar);
			viewHolder.play.setImageResource(R.drawable.stop);
			viewHolder.rlPlay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.play.setImageResource(R.drawable.play_ic_stop);
			viewHolder.roundProgressBar.setProgress(0);
			// INVISIBLE rather than GONE keeps the space of the play control, so rows do not shift
			// when playback starts or stops.
			viewHolder.rlPlay.setVisibility(View.INVISIBLE);
		}
		if (sentences.get(position).isCurrent) {
			viewHolder.lgSentenceWithPinyin.setSelectedOn();
			// ARGB colour: the current row's plain text is blue, all others are reset to opaque
			// black.
			viewHolder.tvSentenceNoPinyin.setTextColor(0xff20a6fe);
		} else {
			viewHolder.lgSentenceWithPinyin.setSelectedOff();
			viewHolder.tvSentenceNoPinyin.setTextColor(0xff000000);
		}
			
		return convertView;
	}

	private static class ViewHolder {
		LiteracyGroupView lgSentenceWithPinyin;
		TextView tvSentenceNoPinyin;
		
		ImageView play;
		RelativeLayout rlPlay;
		RoundProgressBar roundProgressBar;
	}

	@Override
	public Object getItem(int position) {
		return sentences.get(position);
	}

	@Override
	public int getCount() {
		return sentences.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
