/*
 * Backs a ListView of practised words: each row shows the word, its meaning and its score, plus a
 * button for the word's audio and one for the user's recording. Play state is kept on each
 * WordDetail (isPlaying, isPlayingRec), not on the views. A click sets a flag, points the one
 * shared SingleAudioPresenter at this row's progress bar and file, and calls notifyDataSetChanged
 * so that getView redraws every row's icons and colours from the flags. getAudioPath decides
 * whether the word's audio plays from a local copy or from its URL.
 */
package com.evmevex.ustudy.ui.english.word;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the words of a result bucket with a button for the word's audio and, when hasRecord is
 * set and the file exists, one for the user's recording "read_" + text. Playback goes through the
 * presenter shared with the activity, which clears the play flags when it stops.
 */
public class EnWordResultListAdapter extends BaseAdapter {
    private Context mContext;
    private int bookId;
    private String unitName;
    private SingleAudioPresenter mAudioPresenter;
    private ArrayList<PracticeWordInfo.WordDetail> words;
    /**
     * False until setHasRecord(true) is called. Changing it later only affects rows that are drawn
     * again, so a notifyDataSetChanged is needed for rows already on screen.
     */
    private boolean hasRecord;

    /**
     * Unwraps info.data.detailModels. The adapter keeps that list itself, so later changes to it
     * show after notifyDataSetChanged.
     */
    public EnWordResultListAdapter(Context context, int bookId, String unitName, SingleAudioPresenter audioPresenter, PracticeWordInfo info) {
        this(context, bookId, unitName, audioPresenter, info.data.detailModels);
    }

    public EnWordResultListAdapter(Context context, int bookId, String unitName, SingleAudioPresenter audioPresenter, ArrayList<PracticeWordInfo.WordDetail> words) {
        this.mContext = context;
        this.bookId = bookId;
        this.unitName = unitName;
        this.mAudioPresenter = audioPresenter;
        this.words = words;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The holder is stored as the view's tag, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_word_result_list, null);
            holder = new ViewHolder();
            holder.word = (TextView) convertView.findViewById(R.id.word);
            holder.mean = (TextView) convertView.findViewById(R.id.word_mean);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.recIcon = (ImageView) convertView.findViewById(R.id.rec_icon);
            holder.recProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundRecProgressBar);
            holder.recLayout = convertView.findViewById(R.id.rlRecPlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners below are set again on every bind, so a recycled view's buttons always act
        // on the word it now shows.
        final PracticeWordInfo.WordDetail word = words.get(position);
        holder.word.setText(word.text);
        holder.mean.setText(word.mean);
        holder.score.setText(String.valueOf(word.getScore()));
        // The recording has no extension: for text "apple" the path is
        // RECORD_PRACTICE_CACHE_FILE_PATH + "read_apple".
        final String recordPath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + word.text;
        if (hasRecord && new File(recordPath).exists()) {
            holder.recLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or
            // not a recording exists.
            holder.recLayout.setVisibility(View.INVISIBLE);
        }
        holder.readIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's flag is read before stop(), because stopping clears the flags. Tapping
                // the row that is playing only stops it; tapping another row stops the current one
                // and falls through to start this one.
                if (mAudioPresenter.isPlaying()) {
                    boolean wasThisRow = word.isPlaying();
                    mAudioPresenter.stop();
                    if (wasThisRow) {
                        return;
                    }
                }
                // The redraw runs on a later layout pass, so it already sees the flag set on the
                // next line.
                notifyDataSetChanged();
                word.setPlaying(true);
                // The presenter drives whichever progress bar it was given last, here this row's
                // word bar.
                mAudioPresenter.setRoundProgressBar(holder.progressBar);
                mAudioPresenter.setMp3Path(getAudioPath(word.voiceUrl));
                mAudioPresenter.start();
            }
        });
        holder.recIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the word button, there is no early return: tapping the recording that is
                // playing restarts it from the start.
                if (mAudioPresenter.isPlaying()) {
                    mAudioPresenter.stop();
                }
                notifyDataSetChanged();
                word.setPlayingRec(true);
                mAudioPresenter.setRoundProgressBar(holder.recProgressBar);
                mAudioPresenter.setMp3Path(recordPath);
                mAudioPresenter.start();
            }
        });
        // Icons and colours come only from the flags. A row that is not playing has its progress
        // reset to 0, so a recycled view shows no leftover progress.
        if (word.isPlaying()) {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.round_progress_blue));
            holder.readIcon.setImageResource(R.drawable.stop);
        } else {
            holder.progressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.readIcon.setImageResource(R.drawable.play_ic_stop);
            holder.progressBar.setProgress(0);
        }
        if (word.isPlayingRec()) {
            holder.recProgressBar.setCircleProgressColor(mContext.getResources().getColor(R.color.rec_progress_green));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_playing);
        } else {
            holder.recProgressBar.setCircleProgressColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.recIcon.setImageResource(R.drawable.play_ic_record_stop);
            holder.recProgressBar.setProgress(0);
        }
        return convertView;
    }

    //先查找本地文件，没有就下载保存，本次先播网络地址
    private String getAudioPath(String url) {
        // The file name is the URL's last "/" segment. For url ".../audio/cat.mp3", bookId 12 and
        // unitName "Unit1", the local path is ROOT_FILE_PATH + "12/Unit1/cat.mp3". If that file is
        // missing, the download to that path starts and the URL is streamed this time.
        String[] urls = url.split("/");
        String path = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + urls[urls.length - 1];
        if (new File(path).exists()) {
            return path;
        } else {
            CommonTools.downloadSaveAudio(mContext, url, path, bookId, unitName);
            return url;
        }
    }

    /**
     * Caches the row's views, including both play buttons and their round progress bars.
     */
    private static class ViewHolder {
        TextView word;
        TextView mean;
        TextView score;
        ImageView readIcon;
        RoundProgressBar progressBar;
        ImageView recIcon;
        RoundProgressBar recProgressBar;
        View recLayout;
    }
}
