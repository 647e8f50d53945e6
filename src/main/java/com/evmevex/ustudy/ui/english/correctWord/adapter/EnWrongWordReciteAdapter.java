/*
 * An expandable list adapter that groups wrongly answered words by unit, with one child row per
 * word. Each child row can play the word's audio or the user's own recording, using one shared
 * SingleAudioPresenter. The playing flags stored on the word models decide the icons and progress
 * colours at each bind. A listener registered in the constructor clears those flags when playback
 * completes or stops. Tapping a word opens EnWordReciteActivity for that one word, and the last
 * row's correction button opens it for the whole unit. The book id is read from preferences once,
 * at construction.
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
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

public class EnWrongWordReciteAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<UnitWordWrongModels> unitWordWrongs;
    private SingleAudioPresenter mAudioPresenter;
    /**
     * Read once in the constructor, then used both in the local audio cache path and as the
     * "bookId" extra for the recite activity.
     */
    private int bookId;

    public EnWrongWordReciteAdapter(Context context, ArrayList<UnitWordWrongModels> unitWordWrongs, SingleAudioPresenter mAudioPresenter) {
        this.mContext = context;
        this.unitWordWrongs = unitWordWrongs;
        this.mAudioPresenter = mAudioPresenter;
        // The user id is turned into a string to form the preferences key for the current book.
        this.bookId=SharedPreferencesTools.getCurrBookId(mContext,UserInfo.getUserId(mContext)+"");
        // When the shared player finishes or is stopped, every playing flag is cleared and the
        // list redraws, so the icons return to their idle state.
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
     * Walks every word in every unit and clears both the word-audio flag and the recording flag.
     * It then notifies the list so that visible rows rebind from the cleared flags.
     */
    private void resetPlaying(){
        for(UnitWordWrongModels unitWordWrongModels:unitWordWrongs){
            for(WordWrongDetailModels wordWrongDetailModels:unitWordWrongModels.getWrongWords()){
                wordWrongDetailModels.setPlaying(false);
                wordWrongDetailModels.setPlayingRec(false);
            }
        }
        EnWrongWordReciteAdapter.this.notifyDataSetChanged();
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
    public int getChildrenCount(int groupPosition) {
        // Groups are units and children are that unit's wrong words. A unit with an empty word
        // list therefore expands to no rows.
        return unitWordWrongs.get(groupPosition).getWrongWords().size();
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_wrong_word_child_word_recite, null);
            holder = new ChildHolder();
            holder.layoutWord = convertView.findViewById(R.id.layout_word);
            holder.word = (TextView) convertView.findViewById(R.id.word);
            holder.chineseMeaning = (TextView) convertView.findViewById(R.id.word_mean);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.recIcon = (ImageView) convertView.findViewById(R.id.rec_icon);
            holder.recRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundRecProgressBar);
            holder.recLayout = convertView.findViewById(R.id.rlRecPlay);
            holder.correction = (TextView) convertView.findViewById(R.id.correction);
            holder.bottomLine = convertView.findViewById(R.id.child_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Only the last row of each unit shows the bottom line and the correction button, so each
        // unit gets exactly one button for reciting the whole unit.
        if(isLastChild){
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.correction.setVisibility(View.VISIBLE);
        }else{
            holder.bottomLine.setVisibility(View.GONE);
            holder.correction.setVisibility(View.GONE);
        }
        holder.word.setText(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName());
        holder.chineseMeaning.setText(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getMean());
        // Checked on every bind against the file on disk. INVISIBLE rather than GONE keeps the
        // recording control's space, so rows with and without a recording line up.
        if (checkRecord(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName())) {
            holder.recLayout.setVisibility(View.VISIBLE);
        } else {
            holder.recLayout.setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on every bind because a recycled view would otherwise keep the
        // positions of the row it last showed. The final positions are captured by each closure.
        holder.readIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's flag is read before stop() runs. Tapping the row that is already
                // playing only stops it. Tapping a different row stops the current audio and falls
                // through to start this row.
                if (mAudioPresenter.isPlaying()) {
                    boolean wasThisRow = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying();
                    mAudioPresenter.stop();
                    if (wasThisRow) {
                        resetPlaying();
                        return;
                    }
                }
                notifyDataSetChanged();
                unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlaying(true);
                String audioUrl = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getVoiceUrl();
                String unitName = unitWordWrongs.get(groupPosition).getUnitName();
                // The player is handed this row's progress bar, so playback progress is drawn in
                // the row that was tapped.
                mAudioPresenter.setRoundProgressBar(holder.progressBar);
                // getAudioPath either returns a local file or starts a download and returns the
                // remote URL.
                mAudioPresenter.setMp3Path(getAudioPath(audioUrl,unitName));
                mAudioPresenter.start();
            }
        });
        holder.recIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioPresenter.isPlaying()) {
                    mAudioPresenter.stop();
                }
                notifyDataSetChanged();
                unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlayingRec(true);
                // The recording name must match the one built in checkRecord: the cache directory,
                // then "read_", then the word name.
                String recordName = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_"
                        + unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).getName();
                // If the recording is missing, the flag is rolled back and a short toast says the
                // recording does not exist, so no row is left looking as if it is playing.
                if (!new File(recordName).exists()) {
                    unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).setPlayingRec(false);
                    Toast.makeText(mContext, "录音不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                mAudioPresenter.setRoundProgressBar(holder.recRoundProgressBar);
                mAudioPresenter.setMp3Path(recordName);
                mAudioPresenter.start();
            }
        });
        // When a row is not playing, its progress is reset to 0 and its colour made transparent,
        // so a recycled view does not show stale progress.
        if(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlaying()){
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.round_progress_blue));
            holder.readIcon.setImageResource(R.drawable.stop);
        }else{
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.readIcon.setImageResource(R.drawable.play_ic_stop);
            holder.progressBar.setProgress(0);
        }

        if(unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition).isPlayingRec()){
            holder.recRoundProgressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.rec_progress_green));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_playing);
        }else{
            holder.recRoundProgressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_stop);
            holder.recRoundProgressBar.setProgress(0);
        }
        // Tapping the word area recites only that word. The correction button, shown on the last
        // row only, recites the whole unit.
        holder.layoutWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordRecite(unitWordWrongs.get(groupPosition),childPosition);
            }
        });
        holder.correction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordRecite(unitWordWrongs.get(groupPosition));
            }
        });
        return convertView;
    }

    private void gotoWordRecite(UnitWordWrongModels unitWordWrongModels) {
        gotoWordRecite(unitWordWrongModels,-1);
    }

    /**
     * A negative index means the whole unit's word list is converted. Any other index picks the
     * single word at that index. unitId is stored as a string and parsed here, so a non-numeric id
     * throws NumberFormatException.
     */
    private void gotoWordRecite(UnitWordWrongModels unitWordWrongModels, int i) {
        PracticeWordInfo info = null;
        if(i<0){
            info = PracticeWordInfo.convertFromWrongWord(unitWordWrongModels.getWrongWords());
        }else{
            info = PracticeWordInfo.convertFromWrongWord(unitWordWrongModels.getWrongWords().get(i));
        }
        Intent intent = new Intent(mContext, EnWordReciteActivity.class);
        intent.putExtra("bookId",bookId);
        intent.putExtra("unitId", Integer.parseInt(unitWordWrongModels.getUnitId()));
        intent.putExtra("unitName", unitWordWrongModels.getUnitName());
        intent.putExtra("unitTitle", unitWordWrongModels.unitTitle);
        intent.putExtra("info",info);
        intent.putExtra("wrongWord",true);
        mContext.startActivity(intent);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so ids are not tied to items after
        // the data changes.
        return childPosition;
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
    public boolean hasStableIds() {
        return false;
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
        holder.unit.setText(unitWordWrongs.get(groupPosition).getUnitName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private static class GroupHolder {
        private TextView unit;
    }

    private static class ChildHolder {
        private TextView word;
        private TextView chineseMeaning;
        private ImageView readIcon;
        private RoundProgressBar progressBar;
        private ImageView recIcon;
        private RoundProgressBar recRoundProgressBar;
        private View recLayout;
        private TextView correction;
        private View layoutWord;
        private View bottomLine;
    }
    /**
     * The file name is the last segment of the URL. Example: URL ".../audio/apple.mp3" with bookId
     * 12 and unit "Unit1" gives ROOT_FILE_PATH + "12/Unit1/apple.mp3". If that file exists its
     * path is returned. Otherwise a download to that path is started and the remote URL is
     * returned for this playback.
     */
    private String getAudioPath(String url,String unitName) {
        String[] urls = url.split("/");
        //先查找本地文件夹下有没有这个音频，如果有，直接返回本地路径
        // 没有就下载保存到本地，本次先从网络地址获取
        String path =  Constants.ROOT_FILE_PATH+bookId+"/"+unitName+"/"+urls[urls.length-1];
        File file = new File(path);
        if(file.exists()){
            return path;
        }else{
            CommonTools.downloadSaveAudio(mContext,url,path,bookId,unitName);
            return url;
        }
    }
    /**
     * True only when the practice recording for this word name exists in the record cache
     * directory.
     */
    private boolean checkRecord(String name) {
        String srAudio = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + name;
        if (!(new File(srAudio).exists())) {
            return false;
        } else {
            return true;
        }
    }
}
