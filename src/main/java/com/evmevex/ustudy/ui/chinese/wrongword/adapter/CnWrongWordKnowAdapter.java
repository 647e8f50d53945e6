/*
 * Feeds an expandable list with wrong words grouped by unit. Each child row shows a word with its
 * pinyin and a play button for its reference audio. A second button plays a recording saved for
 * that word, and only appears when that file exists on disk. A unit's last row also has a button
 * that opens CnWordKnowActivity with the unit's words. Both buttons play through one shared
 * SingleAudioPresenter, and two flags on each WordWrongDetailModels, playing and playingRec,
 * choose which button shows its active icon and coloured ring on each bind. Reference audio is
 * played from a local copy under the current book and unit when present, otherwise from its URL
 * while a download to that path is requested.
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
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

public class CnWrongWordKnowAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<UnitWordWrongModels> unitWordWrongs;

    private SingleAudioPresenter mAudioPresenter;
    private int bookId;

    public CnWrongWordKnowAdapter(Context context, ArrayList<UnitWordWrongModels> unitWordWrongs,
                                  SingleAudioPresenter audioPresenter) {
        this.mContext = context;
        this.unitWordWrongs = unitWordWrongs;
        this.mAudioPresenter = audioPresenter;
        // The current book id is read once here for the signed-in user and feeds only the local
        // audio cache path; gotoWordKnow passes the unit's own book id instead.
        bookId = SharedPreferencesTools.getCurrBookId(mContext, UserInfo.getUserId(mContext) + "");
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
     * Both flags are cleared because either button's playback ends through the same presenter
     * listener, and the listener cannot tell which one finished.
     */
    private void resetPlaying() {
        for (UnitWordWrongModels model : unitWordWrongs) {
            for (WordWrongDetailModels wordModel : model.getWrongWords()) {
                wordModel.setPlaying(false);
                wordModel.setPlayingRec(false);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cn_wrong_word_child_char_know, null);
            holder = new ChildHolder();
            holder.lgWord = (LiteracyGroupView) convertView.findViewById(R.id.lg_word);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.recIcon = (ImageView) convertView.findViewById(R.id.rec_icon);
            holder.recRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundRecProgressBar);
            holder.recLayout = convertView.findViewById(R.id.rlRecPlay);
            holder.correction = (TextView) convertView.findViewById(R.id.correction);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        if (isLastChild) {
            holder.correction.setVisibility(View.VISIBLE);
        } else {
            holder.correction.setVisibility(View.GONE);
        }
        String word = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName();
        String pinyin = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).pinyin;
        // The recording area is shown only when a recording file for this word already exists at
        // bind time; INVISIBLE rather than GONE keeps its space in the row layout.
        if (checkRecord(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName())) {
            holder.recLayout.setVisibility(View.VISIBLE);
        } else {
            holder.recLayout.setVisibility(View.INVISIBLE);
        }
        holder.lgWord.setRowGravity(Gravity.START);
        holder.lgWord.setData(word, pinyin);
        holder.lgWord.setPinyinOn();

        holder.readIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as a plain play button: a second click on the word that is playing
                // only stops it, while a click on another word stops the current audio and starts
                // this one.
                if (mAudioPresenter.isPlaying()) {
                    boolean wasThisRow = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying();
                    mAudioPresenter.stop();
                    if (wasThisRow) {
                        return;
                    }
                }
                notifyDataSetChanged();

                unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlaying(true);
                // The URL is resolved through getAudioPath together with the unit name, so
                // playback uses a cached file under the book and unit when one exists.
                String voiceUrl = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getVoiceUrl();
                String unitName = unitWordWrongs.get(groupPosition).getUnitName();

                mAudioPresenter.setRoundProgressBar(holder.progressBar);
                mAudioPresenter.setMp3PathAndPlay(getAudioPath(voiceUrl, unitName));
            }
        });

        holder.recIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the play button this is not a toggle: any running audio, including this
                // word's own recording, is stopped and the recording is played anew.
                if (mAudioPresenter.isPlaying()) {
                    mAudioPresenter.stop();
                }
                notifyDataSetChanged();

                // The flag is set before the file check and cleared again if the recording is
                // missing, so the rebind requested above shows this row idle and only a short
                // toast reports the missing file.
                unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlayingRec(true);

                // Recording files are named read_ followed by the word itself inside the record
                // cache directory; checkRecord builds the same path for the visibility check.
                String recPath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_"
                        + unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName();
                File recordFile = new File(recPath);

                if (!recordFile.exists()) {
                    unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlayingRec(false);
                    Toast.makeText(mContext, "录音不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The recording gets its own ring, so progress is drawn on the green recording bar
                // and not on the reference audio bar.
                mAudioPresenter.setRoundProgressBar(holder.recRoundProgressBar);
                mAudioPresenter.setMp3PathAndPlay(recPath);
            }
        });

        // Each button's state is rebuilt from its own flag on every bind, so a recycled view never
        // keeps another word's active icons.
        if (unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying()) {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.round_progress_blue));
            holder.readIcon.setImageResource(R.drawable.stop);
        } else {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.readIcon.setImageResource(R.drawable.play_ic_stop);
            holder.progressBar.setProgress(0);
        }

        // An idle recording ring is reset to 0 and made transparent, so only the row whose
        // recording is playing shows green progress.
        if(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlayingRec()){
            holder.recRoundProgressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.rec_progress_green));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_playing);
        } else {
            holder.recRoundProgressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_stop);
            holder.recRoundProgressBar.setProgress(0);
        }

        holder.correction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordKnow(unitWordWrongs.get(groupPosition));
            }
        });
        return convertView;
    }

    /**
     * Opens CnWordKnowActivity with the unit's whole wrong-word list, converted by
     * CnPracticeWordInfo.convertFromWrongWord; unit and book ids must parse as integers or
     * parseInt throws NumberFormatException.
     */
    private void gotoWordKnow(UnitWordWrongModels unitWrongWord) {
        Intent intent = new Intent(mContext, CnWordKnowActivity.class);
        intent.putExtra("info", CnPracticeWordInfo.convertFromWrongWord(unitWrongWord.getWrongWords()));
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
        // Header text is the unit name and title joined by a tab character.
        String text = unitWordWrongs.get(groupPosition).getUnitName() + "\t" + unitWordWrongs.get(groupPosition).unitTitle;
        holder.unit.setText(text);
        return convertView;
    }

    /**
     * 获取音频路径
     *
     * @param voiceUrl 音频路径
     * @return 返回音频路径
     */
    private String getAudioPath(String voiceUrl, String unitName) {
        // Only the part after the last slash becomes the file name: a voiceUrl ending in
        // /u3/spring.mp3 maps to ROOT_FILE_PATH + bookId + / + unitName + /spring.mp3; a URL with
        // no slash is used whole.
        String[] result = voiceUrl.split("/");
        String mp3Path = Constants.ROOT_FILE_PATH + bookId + "/"
                + unitName + "/" + result[result.length - 1];
        File file = new File(mp3Path);
        if (file.exists()) {
            return mp3Path;
        } else {
            // With no local copy, CommonTools.downloadSaveAudio is asked to save the URL at the
            // cache path and the remote URL is returned so this click still plays; once the file
            // exists, later clicks take the local branch.
            CommonTools.downloadSaveAudio(mContext, voiceUrl, mp3Path, bookId, unitName);
        }
        return voiceUrl;
    }

    /**
     * Returns true when a file exists at the path the recording button plays, so the button is
     * shown only when a click on it would find a recording.
     */
    private boolean checkRecord(String name) {
        String recPath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + name;
        File recordFile = new File(recPath);
        if (!recordFile.exists()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's views per inflated layout, so getChildView does not repeat its findViewById
     * lookups when the list recycles a row.
     */
    private static class ChildHolder {
        private LiteracyGroupView lgWord;
        private RoundProgressBar progressBar;
        private ImageView readIcon;
        private ImageView recIcon;
        private RoundProgressBar recRoundProgressBar;
        private TextView correction;
        private View recLayout;
    }

    private static class GroupHolder {
        private TextView unit;
    }

}
