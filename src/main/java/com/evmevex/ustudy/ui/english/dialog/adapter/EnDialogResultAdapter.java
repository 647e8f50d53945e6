/*
 * Lists practised dialogue lines. Each row shows the line and its meaning, a button that plays the
 * reference audio from voiceUrl and, when a local recording exists, a button that plays the
 * recording. When per-word scores exist, the line is built by ScoreVision from those scores and
 * followed by ScoreVision's text for the rounded overall score. Both buttons in every row drive
 * the single SingleAudioPresenter created in the constructor. Playing state lives in each
 * DialogDetail's playing and playingRec flags: the click handlers set them, the player's stop and
 * completion callbacks clear them on all lines, and getView reads them to pick icons and give the
 * active row's RoundProgressBar to the player.
 */
package com.evmevex.ustudy.ui.english.dialog.adapter;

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
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.utils.ScoreVision;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

public class EnDialogResultAdapter extends BaseAdapter {
    private Context mContext;
    private int playIndex = -1;
    private ArrayList<PracticeDialogueInfo.DialogDetail> dialoglist;
    private LayoutInflater inflater;
    private int bookId;
    private String unitName;
    /**
     * One player serves every row, so starting a clip in any row first stops the clip that is
     * playing.
     */
    private SingleAudioPresenter player;

    public EnDialogResultAdapter(Context mContext, ArrayList<PracticeDialogueInfo.DialogDetail> dialoglist, int bookId, String unitName) {
        this.mContext = mContext;
        this.dialoglist = dialoglist;
        this.bookId = bookId;
        this.unitName = unitName;
        inflater = LayoutInflater.from(this.mContext);
        initPlayer();
    }

    private void initPlayer() {
        player = new SingleAudioPresenter();
        player.init(mContext);
        // Whether a clip is stopped or finishes, every line's flags are cleared, so no row keeps
        // showing a playing icon.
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
     * Clears both flags on every line, not only the last one played, then rebinds the visible rows
     * so icons and progress bars reset.
     */
    private void resetData() {
        for (int i = 0; i < dialoglist.size(); i++) {
            dialoglist.get(i).setPlaying(false);
            dialoglist.get(i).setPlayingRec(false);
        }
        notifyDataSetChanged();
    }


    private class ViewHolder {
        private TextView text;
        private TextView mean;

        private ImageView recordPlay;
        private ImageView enPlay;
        private RoundProgressBar recRoundProgressBar;
        private RelativeLayout reclayout;
        private RoundProgressBar roundProgressBar;
        private RelativeLayout playlayout;

    }

    @Override
    public int getCount() {
        return dialoglist.size();
    }

    @Override
    public Object getItem(int i) {
        return dialoglist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_en_dialog_commit, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.mean = (TextView) view.findViewById(R.id.mean);

            holder.recordPlay = (ImageView) view.findViewById(R.id.rec_icon);
            holder.enPlay = (ImageView) view.findViewById(R.id.read_icon);
            holder.recRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundRecProgressBar);
            holder.reclayout = (RelativeLayout) view.findViewById(R.id.rlRecPlay);

            holder.roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            holder.playlayout = (RelativeLayout) view.findViewById(R.id.rlPlay);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // The scored form is used only when the score array is present and non-empty; otherwise
        // the raw text is shown.
        if (dialoglist.get(position).getScores() != null && dialoglist.get(position).getScores().length > 0) {
            SpannableString strViews = ScoreVision.getViewStrFromScores(dialoglist.get(position).text, dialoglist.get(position).getScores());

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(strViews);

            // The overall score is rounded to the nearest whole number before formatting, so 84.5
            // becomes 85.
            builder.append(ScoreVision.getScoreColor(Math.round(dialoglist.get(position).getScore())));
            holder.text.setText(builder);
        } else {
            holder.text.setText(dialoglist.get(position).text);
        }

        holder.mean.setText(dialoglist.get(position).mean);


        final RoundProgressBar recBar = holder.recRoundProgressBar;
        final RoundProgressBar bar = holder.roundProgressBar;
        holder.recordPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stops any clip that is playing before switching to this row's local recording,
                // since the player is shared by all rows.
                player.stop();
                player.setMp3Path(dialoglist.get(position).getLocalAudio());
                player.start();
                dialoglist.get(position).setPlayingRec(true);
                // Rebinding makes getView give this row's recording bar to the player and switch
                // the recording icon.
                notifyDataSetChanged();
            }

        });


        holder.enPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same order as the recording button, but the path is the line's voiceUrl and the
                // playing flag is set instead of playingRec.
                player.stop();
                player.setMp3Path(dialoglist.get(position).voiceUrl);
                dialoglist.get(position).setPlaying(true);
                player.start();
                notifyDataSetChanged();
            }

        });

        // INVISIBLE rather than GONE keeps the button's layout space, so rows with and without a
        // recording take the same room.
        if (!TextUtils.isEmpty(dialoglist.get(position).getLocalAudio())) {
            holder.reclayout.setVisibility(View.VISIBLE);
        } else {
            holder.reclayout.setVisibility(View.INVISIBLE);
        }

        // Views are recycled, so the branches for lines that are not playing restore the idle icon
        // and reset progress to 0, which clears state left by another line.
        if (dialoglist.get(position).isPlaying()) {
            player.setRoundProgressBar(bar);
            holder.enPlay.setImageResource(R.drawable.stop);
        } else {
            holder.enPlay.setImageResource(R.drawable.play_ic_stop);
            holder.roundProgressBar.setProgress(0);
        }
        if (dialoglist.get(position).isPlayingRec()) {
            player.setRoundProgressBar(recBar);
            holder.recordPlay.setImageResource(R.drawable.play_ic_record_playing);
        } else {
            holder.recordPlay.setImageResource(R.drawable.play_ic_record_stop);
            holder.recRoundProgressBar.setProgress(0);
        }

        return view;
    }

    /**
     * Passes teardown to the player made in initPlayer; the adapter never calls this itself.
     */
    public void destroy() {
        player.destroy();
    }
}
