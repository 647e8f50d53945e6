/*
 * Feeds an expandable list with wrong words grouped by unit. Each group row shows a unit's name
 * and title. Each child row shows one word with its pinyin and a play button for its audio. The
 * unit's last row also has a button that opens CnDictation2Activity for that unit's words.
 * Playback goes through one shared SingleAudioPresenter, while the playing flag on each
 * WordWrongDetailModels sets the icon and ring colour whenever a row is bound. A click sets that
 * flag and hands the row's progress bar and audio URL to the presenter; the constructor's listener
 * clears the flags and redraws when the presenter reports completion or stop.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation2Activity;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;

public class CnWrongWordDictationAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * The caller's list itself is kept, so playing flags written here land in the caller's models,
	 * and group and child positions index straight into it.
	 */
	private ArrayList<UnitWordWrongModels> unitWordWrongs;

	private SingleAudioPresenter mAudioPresenter;

	public CnWrongWordDictationAdapter(Context context, ArrayList<UnitWordWrongModels> unitWordWrongs,
			SingleAudioPresenter audioPresenter) {
		this.mContext = context;
		this.unitWordWrongs = unitWordWrongs;
		this.mAudioPresenter = audioPresenter;
		this.mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onCompletion() {
				resetPlaying();
			}

			@Override
			public void onStop() {
				resetPlaying();
			}
		});
	}

	/**
	 * Walks every word of every unit because no field records which row started playback; the full
	 * redraw then rebinds all visible rows from the cleared flags.
	 */
	private void resetPlaying() {
		for (UnitWordWrongModels model : unitWordWrongs) {
			for (WordWrongDetailModels wordModel : model.getWrongWords()) {
				wordModel.setPlaying(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return unitWordWrongs.get(groupPosition).getWrongWords().size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return super.getChildType(groupPosition, childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildHolder holder;		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cn_wrong_word_child_dictation, null);
			holder = new ChildHolder();
			holder.lgWord = (LiteracyGroupView) convertView.findViewById(R.id.lg_word);
			holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			holder.correction = (TextView) convertView.findViewById(R.id.correction);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may still show the button from
		// an earlier last-child bind.
		if (isLastChild) {
			holder.correction.setVisibility(View.VISIBLE);
		} else {
			holder.correction.setVisibility(View.GONE);
		}
		String word = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName();
		String pinyin = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).pinyin;
		holder.lgWord.setRowGravity(Gravity.START);
		holder.lgWord.setData(word, pinyin);
		holder.lgWord.setPinyinOn();

		// A fresh listener is attached on each bind so it captures this bind's group and child
		// positions, not those of the row the view was first inflated for.
		holder.readIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works as a toggle: if audio is playing and this word's flag is set, the click
				// only stops it; if another word was playing, that audio is stopped and this word
				// starts, and stale flags are cleared through resetPlaying whenever the presenter
				// reports a stop.
				if (mAudioPresenter.isPlaying()) {
					boolean wasThisRow = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying();
					mAudioPresenter.stop();
					if (wasThisRow) {
						return;
					}
				}
				// The redraw is requested before the flag is set, but the list rebinds after this
				// handler returns, so rows are drawn with this word already marked as playing.
				notifyDataSetChanged();

				unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlaying(true);

			 	mAudioPresenter.setRoundProgressBar(holder.progressBar);
				mAudioPresenter.setMp3PathAndPlay(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getVoiceUrl());
			}
		});

		// Play state is rebuilt from the model on every bind, so a recycled view never keeps
		// another word's stop icon or blue ring.
		if (unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying()) {
			holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.round_progress_blue));
			holder.readIcon.setImageResource(R.drawable.stop);
		} else {
			holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
			holder.readIcon.setImageResource(R.drawable.play_ic_stop);
			// Idle rows reset progress to 0 so a ring left partly filled by earlier playback is
			// cleared.
			holder.progressBar.setProgress(0);
		}

		holder.correction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDictation(unitWordWrongs.get(groupPosition));
			}
		});
		return convertView;
	}
	
    /**
     * Converts all wrong words of the unit, not just the tapped row, into the dictation launch
     * extras, along with the unit's ids, name and title.
     */
    private void gotoDictation(UnitWordWrongModels unitWrongWord) {
        Intent intent = new Intent();
        intent.setClass(mContext, CnDictation2Activity.class);
        intent.putExtra("info", CnPracticeDictationInfo.convertFromWrongWord(unitWrongWord.getWrongWords()));
        // Unit and book ids are held as strings and must parse as integers; a non-numeric id makes
        // parseInt throw NumberFormatException before the activity starts.
        intent.putExtra("unitId", Integer.parseInt(unitWrongWord.getUnitId()));
        intent.putExtra("bookId", Integer.parseInt(unitWrongWord.getBookId()));
        intent.putExtra("unitName", unitWrongWord.getUnitName());
        intent.putExtra("title", unitWrongWord.unitTitle);
        intent.putExtra("wrongWord", true);
        mContext.startActivity(intent);
    }

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getGroupCount() {
		return unitWordWrongs.size();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_wrong_word_parent, null);
			holder = new GroupHolder();
			holder.unit = (TextView) convertView.findViewById(R.id.unit);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// Header text joins unit name and title with a tab, e.g. name Unit 1 and title Spring give
		// Unit 1\tSpring.
		String text = unitWordWrongs.get(groupPosition).getUnitName() + "\t" + unitWordWrongs.get(groupPosition).unitTitle;
		holder.unit.setText(text);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ChildHolder {
		private LiteracyGroupView lgWord;
		private RoundProgressBar progressBar;
		private ImageView readIcon;
		private TextView correction;
	}

	private static class GroupHolder {
		private TextView unit;
	}

}
