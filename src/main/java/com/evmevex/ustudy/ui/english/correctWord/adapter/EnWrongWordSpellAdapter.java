/*
 * Backs an expandable list of misspelled words grouped by unit. Each group row shows a unit name,
 * and each child row shows the word, its meaning and the learner's wrong answer, with a play
 * button and a correction entry. Play state is a flag on each word model. A tap on the play icon
 * sets that flag and gives the row's progress ring and an audio path to the shared
 * SingleAudioPresenter; when that presenter reports completion or stop, every flag is cleared and
 * the list redraws. Tapping a word, or the unit's correction button, opens
 * EnWrongWordCorrectActivity with that single word or with the whole unit.
 */
package com.evmevex.ustudy.ui.english.correctWord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordCorrectActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

public class EnWrongWordSpellAdapter extends BaseExpandableListAdapter{
    private Context mContext;
    private SingleAudioPresenter mAudioPresenter;
    private ArrayList<UnitWordWrongModels> unitWordWrongs;
    /**
     * Current book id for the logged-in user, read once at construction; getAudioPath uses it as a
     * directory name for cached audio files.
     */
    private int bookId;

    public EnWrongWordSpellAdapter(Context context, ArrayList<UnitWordWrongModels> unitWordWrongs, SingleAudioPresenter mAudioPresenter) {
        mContext = context;
        this.unitWordWrongs = unitWordWrongs;
        this.mAudioPresenter = mAudioPresenter;
        String userId = "" + UserInfo.getUserId(mContext);
        bookId = SharedPreferencesTools.getCurrBookId(mContext,userId);
        // The caller supplies the audio presenter. This listener keeps the play flags in step with
        // real playback, whether a clip ends by itself or is stopped.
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
     * Clears the playing flag on every word of every unit and redraws, so each visible row goes
     * back to the play icon with a transparent ring at zero progress.
     */
    private void resetPlaying() {
        for (UnitWordWrongModels unitWordWrongModels : unitWordWrongs) {
            ArrayList<WordWrongDetailModels> wrongWords = unitWordWrongModels.getWrongWords();
            for (WordWrongDetailModels wrongWord : wrongWords) {
                wrongWord.setPlaying(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the number of wrong words in the unit at this group position.
        return unitWordWrongs.get(groupPosition).getWrongWords().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildHolder holder;
        // Row views are inflated once and their subviews cached in a ChildHolder tag. Recycled
        // rows reuse the holder and are fully rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_wrong_word_child_spell, null);
            holder = new ChildHolder();
            holder.layoutWord = convertView.findViewById(R.id.layout_word);
            holder.word = (TextView) convertView.findViewById(R.id.word);
            holder.chineseMeaning = (TextView) convertView.findViewById(R.id.word_mean);
            holder.wrongSpell = (TextView) convertView.findViewById(R.id.wrong_spell);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.correction = (TextView) convertView.findViewById(R.id.correction);
            holder.bottomLine = convertView.findViewById(R.id.child_bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Only the last word of a unit shows the bottom divider and the correction button, so each
        // unit gets one correction entry. The else branch hides them again on a view recycled from
        // a last row.
        if (isLastChild) {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.correction.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
            holder.correction.setVisibility(View.GONE);
        }

        holder.word.setText(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName());
        holder.chineseMeaning.setText(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getMean());
        holder.wrongSpell.setText(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getUserAnswer());
        // Listeners are set again on every bind, so they capture this bind's group and child
        // positions and not those of the row the view was recycled from.
        holder.readIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first fires onStop and clears every flag. Tapping the word that is
                // playing only stops it; otherwise only the tapped word is then marked as playing.
                // The list redraws on a later layout pass, so it already sees the flag set below.
                if(mAudioPresenter.isPlaying()) {
                    boolean tappedWasPlaying = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying();
                    mAudioPresenter.stop();
                    if (tappedWasPlaying) {
                        return;
                    }
                }

                notifyDataSetChanged();
                unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlaying(true);

                String voiceUrl = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getVoiceUrl();
                String unitName = unitWordWrongs.get(groupPosition).getUnitName();
                // Hands this row's ring to the presenter so playback progress is drawn on the
                // tapped row.
                mAudioPresenter.setRoundProgressBar(holder.progressBar);
                mAudioPresenter.setMp3Path(getAudioPath(voiceUrl, unitName));
                mAudioPresenter.start();
            }
        });

        // Icon and ring follow the model flag, not the view. A playing word shows a blue ring and
        // a stop icon; any other word gets a transparent ring reset to zero.
        if (unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying()) {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.round_progress_blue));
            holder.readIcon.setImageResource(R.drawable.stop);
        } else {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.readIcon.setImageResource(R.drawable.play_ic_stop);
            holder.progressBar.setProgress(0);
        }

        // Tapping the word area corrects only that word, while the correction button on the unit's
        // last row corrects every word of the unit.
        holder.layoutWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordSpell(unitWordWrongs.get(groupPosition), childPosition);
            }
        });

        holder.correction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordSpell(unitWordWrongs.get(groupPosition));
            }
        });

        return convertView;
    }

    /**
     * Builds a fresh unit model that copies book id, unit id and unit name but holds a one-item
     * list with the chosen word, so the correction screen sees a unit of one word. For example,
     * position 2 in a unit of five words sends a unit whose list holds only that third word.
     */
    private void gotoWordSpell(UnitWordWrongModels unitWordWrongModels, int position) {
        UnitWordWrongModels models = new UnitWordWrongModels();
        models.setBookId(unitWordWrongModels.getBookId());
        models.setUnitId(unitWordWrongModels.getUnitId());
        models.setUnitName(unitWordWrongModels.getUnitName());

        ArrayList<WordWrongDetailModels> wrongWordDetails = new ArrayList<>(1);
        wrongWordDetails.add(unitWordWrongModels.getWrongWords().get(position));
        models.setWrongWords(wrongWordDetails);

        Intent intent = new Intent();
        intent.setClass(mContext, EnWrongWordCorrectActivity.class);
        // Both overloads pass the model under the key unitWrongWord and the unit name under
        // unitName; putExtra accepts the model because it is Serializable or Parcelable.
        intent.putExtra("unitWrongWord", models);
        intent.putExtra("unitName", unitWordWrongModels.getUnitName());
        mContext.startActivity(intent);
    }

    /**
     * Sends the unit model as it stands, with all its wrong words, to the correction screen.
     */
    private void gotoWordSpell(UnitWordWrongModels unitWordWrongModels) {
        Intent intent = new Intent();
        intent.setClass(mContext, EnWrongWordCorrectActivity.class);
        intent.putExtra("unitWrongWord", unitWordWrongModels);
        intent.putExtra("unitName", unitWordWrongModels.getUnitName());
        mContext.startActivity(intent);
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per unit in the list given to the constructor.
        return unitWordWrongs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_wrong_word_parent, null);
            holder = new GroupHolder();
            holder.unit = (TextView) convertView.findViewById(R.id.unit);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Group rows reuse a cached GroupHolder and only show the unit name.
        holder.unit.setText(unitWordWrongs.get(groupPosition).getUnitName());

        return convertView;
    }

    /**
     * Uses the last path segment of the remote path as the file name and looks for it under
     * ROOT_FILE_PATH, then the book id, then the unit name. For example, "a/b/apple.mp3" with book
     * 7 and unit "Unit 1" gives ROOT_FILE_PATH + "7/Unit 1/apple.mp3". If that file exists, the
     * local path is returned. If not, CommonTools is asked to download and save it there, and the
     * original remote path is returned for this play.
     */
    private String getAudioPath(String oriPath, String unitName){
        String audioPath = oriPath;
        String[] items = oriPath.split("/");
        String localMp3FileName = items[items.length - 1];
        String localMp3FileDir = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/";
        String localMp3FilePath = localMp3FileDir + localMp3FileName;
        File file = new File(localMp3FilePath);
        if (file.exists()) {
            audioPath = localMp3FilePath;
        } else {
            // 保存到本地
            CommonTools.downloadSaveAudio(mContext, oriPath, localMp3FilePath,bookId,unitName);
        }

        return audioPath;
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on word rows.
        return true;
    }


    private static class ChildHolder {
        private View layoutWord;
        private TextView word;
        private TextView chineseMeaning;
        private TextView wrongSpell;
        private ImageView readIcon;
        private RoundProgressBar progressBar;
        private TextView correction;
        private View bottomLine;
    }

    private static class GroupHolder {
        private TextView unit;
    }
}
