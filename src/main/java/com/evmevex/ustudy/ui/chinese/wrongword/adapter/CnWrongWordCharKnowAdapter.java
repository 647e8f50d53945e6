/*
 * Expandable list adapter for the char-know wrong-word tab: each group is a unit from
 * unitWordWrongs and each child is one wrong character shown with its pinyin. One shared
 * SingleAudioPresenter plays either the reference audio or the user's recording. Per-row play
 * flags live on the WordWrongDetailModels items and are set on tap. When the presenter reports
 * completion or stop, the flags are cleared for every item, and notifyDataSetChanged then redraws
 * icons and progress rings from them. The last child of each unit carries a correction link that
 * opens the char-know practice screen for that unit's words.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CnWrongWordCharKnowAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Backing data, passed in by the caller and read by index on every bind; rows are drawn from
	 * the playing flags stored on its items.
	 */
	private ArrayList<UnitWordWrongModels> unitWordWrongs;
    private SingleAudioPresenter mAudioPresenter;
	
	/**
	 * Current book id of the logged-in user, read once at construction and used to build local
	 * audio paths in getAudioPath.
	 */
	private int bookId;

	public CnWrongWordCharKnowAdapter(Context context,
			ArrayList<UnitWordWrongModels> unitWordWrongs,
			SingleAudioPresenter audioPresenter) {
		this.mContext = context;
		this.unitWordWrongs = unitWordWrongs;
        mAudioPresenter = audioPresenter;

		bookId = SharedPreferencesTools.getCurrBookId(mContext,
				"" + UserInfo.getUserId(mContext));
        // Registered once per adapter; completion or stop of any clip clears all play flags, so no
        // row is left showing a stop icon.
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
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
     * Walks every unit and word because the listener callbacks carry no row; clearing everything
     * is the only way to reach the one that was playing.
     */
    private void resetPlaying() {
        for (UnitWordWrongModels unitWordWrong : unitWordWrongs) {
            List<WordWrongDetailModels> wordWrongs = unitWordWrong.getWrongWords();
            for (WordWrongDetailModels wordWrong : wordWrongs) {
                wordWrong.setPlaying(false);
                wordWrong.setPlayingRec(false);
            }
        }
        notifyDataSetChanged();
    }

	@Override
	public int getChildrenCount(int groupPosition) {

		// Child count is the size of that unit's wrong-word list, e.g. a unit with three missed
		// characters yields three rows.
		return unitWordWrongs.get(groupPosition).getWrongWords().size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return super.getChildType(groupPosition, childPosition);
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
	public boolean hasStableIds() {
		return false;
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ChildHolder {
		private LiteracyGroupView lgWord;
		private ImageView recIcon;
		private ImageView readIcon;
		private RoundProgressBar progressBar;
		private RoundProgressBar recRoundProgressBar;
		private View recLayout;
		private TextView correction;// 更正
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		final ChildHolder childHolder;
		// View-holder recycling: a new row is inflated and its views cached in the tag, while a
		// recycled row reuses its holder. Every per-row setting below must therefore be applied in
		// both branches of each condition.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_cn_wrong_word_child_char_know, null);
			childHolder = new ChildHolder();
			childHolder.lgWord = (LiteracyGroupView) view
					.findViewById(R.id.lg_word);
			childHolder.readIcon = (ImageView) view
					.findViewById(R.id.read_icon);
			childHolder.progressBar = (RoundProgressBar) view
					.findViewById(R.id.roundProgressBar);
			childHolder.recIcon = (ImageView) view.findViewById(R.id.rec_icon);
			childHolder.recRoundProgressBar = (RoundProgressBar) view
					.findViewById(R.id.roundRecProgressBar);
			childHolder.recLayout = view.findViewById(R.id.rlRecPlay);
			childHolder.correction = (TextView) view
					.findViewById(R.id.correction);

			view.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) view.getTag();
		}
		// Only the final row of a unit shows the correction link, so it appears once per unit,
		// under that unit's characters.
		if (isLastChild) {
			childHolder.correction.setVisibility(View.VISIBLE);
		} else {
			childHolder.correction.setVisibility(View.GONE);
		}

		final String chars = unitWordWrongs.get(groupPosition).getWrongWords()
				.get(childPosition).getName();
		final String pinyins = unitWordWrongs.get(groupPosition)
				.getWrongWords().get(childPosition).pinyin;

		// With no recording file the play area is INVISIBLE rather than GONE, so it still takes up
		// its space in the row.
		if (checkRecord(unitWordWrongs.get(groupPosition).getWrongWords()
				.get(childPosition).getName())) {
			childHolder.recLayout.setVisibility(View.VISIBLE);
		} else {
			childHolder.recLayout.setVisibility(View.INVISIBLE);
		}
		childHolder.lgWord.setRowGravity(Gravity.START);
		childHolder.lgWord.setData(chars, pinyins);
		childHolder.lgWord.setPinyinOn();
		childHolder.readIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Tapping while a clip plays stops it. If the tapped row was the one playing, the
                // tap acts as a stop toggle and returns; otherwise it falls through to start this
                // row.
                if (mAudioPresenter.isPlaying()) {
                    boolean wasThisRow = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying();
                    mAudioPresenter.stop();
                    if (wasThisRow) {
                        return;
                    }
                }
                // The redraw is requested before the flag is set; the new flag is picked up when
                // the list redraws, and this holder's progress bar is handed to the presenter for
                // playback progress.
                notifyDataSetChanged();
				unitWordWrongs.get(groupPosition).getWrongWords()
						.get(childPosition).setPlaying(true);
					String readUrlPath = unitWordWrongs.get(groupPosition)
							.getWrongWords().get(childPosition).getVoiceUrl();
					String unitName = unitWordWrongs.get(groupPosition)
							.getUnitName();
                    mAudioPresenter.setRoundProgressBar(childHolder.progressBar);
                    // getAudioPath returns the local file under the book and unit folder when it
                    // exists, otherwise the remote URL.
                    mAudioPresenter.setMp3PathAndPlay(getAudioPath(readUrlPath, unitName));
			}
		});

		childHolder.recIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Recording playback stops any current clip without a toggle check, so tapping a
                // recording that is already playing restarts it.
                if (mAudioPresenter.isPlaying()) {
                    mAudioPresenter.stop();
                }
                notifyDataSetChanged();
				unitWordWrongs.get(groupPosition).getWrongWords()
						.get(childPosition).setPlayingRec(true);
					// The recording is looked up as read_ followed by the character text, the same
					// path checkRecord tests; e.g. the character 大 maps to
					// RECORD_PRACTICE_CACHE_FILE_PATH + "read_大".
					String recPath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH
							+ "read_"
							+ unitWordWrongs.get(groupPosition).getWrongWords()
									.get(childPosition).getName();
					if (new File(recPath).exists()) {
                        mAudioPresenter.setRoundProgressBar(childHolder.recRoundProgressBar);
                        mAudioPresenter.setMp3PathAndPlay(recPath);
					} else {
						// If the file is gone since the row was drawn, the flag is undone and a
						// toast reports that the recording is missing.
						unitWordWrongs.get(groupPosition).getWrongWords()
								.get(childPosition).setPlayingRec(false);
						Toast.makeText(mContext, "录音不存在", Toast.LENGTH_SHORT)
								.show();
					}
			}
		});

		// Icons and ring colours come from the item flags on each bind. Idle rows also reset
		// progress to 0, so a recycled view does not keep another row's progress.
		if (unitWordWrongs.get(groupPosition).getWrongWords()
				.get(childPosition).isPlaying()) {
			childHolder.progressBar.setCircleProgressColor(mContext
					.getResources().getColor(R.color.round_progress_blue));
			childHolder.readIcon.setImageResource(R.drawable.stop);

		} else {
			childHolder.progressBar.setCircleProgressColor(mContext
					.getResources().getColor(android.R.color.transparent));
			childHolder.readIcon.setImageResource(R.drawable.play_ic_stop);
			childHolder.progressBar.setProgress(0);
		}
		if (unitWordWrongs.get(groupPosition).getWrongWords()
				.get(childPosition).isPlayingRec()) {
			childHolder.recRoundProgressBar.setCircleProgressColor(mContext
					.getResources().getColor(R.color.rec_progress_green));
			childHolder.recIcon.setImageResource(R.drawable.play_ic_record_playing);

		} else {
			childHolder.recRoundProgressBar.setCircleProgressColor(mContext
					.getResources().getColor(android.R.color.transparent));
			childHolder.recIcon.setImageResource(R.drawable.play_ic_record_stop);
			childHolder.recRoundProgressBar.setProgress(0);
		}
		// 更正
		childHolder.correction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCharKnow(unitWordWrongs.get(groupPosition));
			}
		});

		return view;
	}

	// 跳转到字知可以更正
	private void gotoCharKnow(UnitWordWrongModels unitWordWrong) {
		// Sends the whole unit's wrong words converted to practice info, plus unit and book ids
		// parsed from strings. Integer.parseInt throws NumberFormatException if either id is null
		// or not numeric.
		Intent intent = new Intent(mContext, CnCharKnowActivity.class);
		intent.putExtra("info", CnPracticeCharInfo.convertFromWrongWord(unitWordWrong.getWrongWords()));

		String unitId = unitWordWrong.getUnitId();
		intent.putExtra("unitId", Integer.parseInt(unitId));

		String bookId = unitWordWrong.getBookId();
		intent.putExtra("bookId", Integer.parseInt(bookId));

		intent.putExtra("unitName", unitWordWrong.getUnitName());
		intent.putExtra("title", unitWordWrong.unitTitle);
		// The wrongWord flag marks the launch as coming from the wrong-word list.
		intent.putExtra("wrongWord", true);
		mContext.startActivity(intent);
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	private static class GroupHolder {
		private TextView unit;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		final GroupHolder groupHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_en_wrong_word_parent, null);
			groupHolder = new GroupHolder();
			groupHolder.unit = (TextView) view.findViewById(R.id.unit);
			view.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view.getTag();
		}

		// The group label is the unit name and unit title separated by a tab character.
		String unitText = unitWordWrongs.get(groupPosition).getUnitName()
				+ "\t" + unitWordWrongs.get(groupPosition).unitTitle;
		groupHolder.unit.setText(unitText);

		return view;
	}

	private String getAudioPath(String urlPath, String unitName) {
		// The file name is the last path segment of the URL. For example, a URL ending in
		// /1星期二.mp3 maps to ROOT_FILE_PATH + bookId + "/" + unitName + "/1星期二.mp3".
		String[] audioNameArray = urlPath.split("/");
		String audioName = audioNameArray[audioNameArray.length - 1]; // 1星期二.mp3
		String audioPath = Constants.ROOT_FILE_PATH + bookId + "/" + unitName
				+ "/" + audioName;
		File tempFile = new File(audioPath);
		if (tempFile.exists()) { // 文件存在
			return audioPath;
		} else {
			// When no local copy exists, a download to that path is started and the original URL
			// is returned for playback instead.
			CommonTools.downloadSaveAudio(mContext, urlPath, audioPath,
					bookId, unitName);
		}
		return urlPath;
	}

	/**
	 * 判断录音文件是否存在
	 */
	private boolean checkRecord(String wordName) {
		// Uses the same read_ plus character path as the record click handler, so the play area's
		// visibility and the playback lookup agree.
		String recPath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_"
				+ wordName;
		File recFile = new File(recPath);
		if (!recFile.exists()) {
			return false;
		}
		return true;
	}
}
