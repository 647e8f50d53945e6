/*
 * Shows a result list in which each sentence row has two buttons, one playing the reference audio
 * and one playing the user's recording, both through a SingleAudioPresenter this adapter owns.
 * Instead of relying on ListView recycling, notifyDataSetChanged is overridden to clear the parent
 * container captured in getView and inflate every row again in order. A click clears the previous
 * playing row, marks the clicked one, rebuilds all rows, then hands the freshly built progress bar
 * to the presenter and starts playback. When playback ends, the completion listener clears the
 * mark and rebuilds again. getView must run once with the container before notifyDataSetChanged is
 * used, and destroy releases the presenter.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.io.File;
import java.util.ArrayList;

/**
 * 列表
 *
 */

public class CnSentenceReadResultListAdapter extends BaseAdapter {
    private ArrayList<CnPracticeParagraphInfo.Sentence> sentences;
    private int bookId = -1;
    private String unitName = "";
    private Context context;

    /**
     * True only while playback started from a row button is in progress; the completion listener
     * acts only when it is set.
     */
    private boolean play4Click = false;

    // 播放音频
    private boolean[] playing;
    private SingleAudioPresenter mAudioPresenter;
    /**
     * Tells a playing row which of its two buttons is active; it is shared by all rows, which
     * works because only one row plays at a time.
     */
    private boolean isPlayingRecord = false; // 是否正播放录音
    /**
     * Captured from the parent argument of getView; the overridden notifyDataSetChanged rebuilds
     * into it and the click handlers look up rows in it by position.
     */
    private ViewGroup mLayout;

    public CnSentenceReadResultListAdapter(Context context, int bookId, String unitName) {
        this.context = context;
        this.bookId = bookId;
        this.unitName = unitName;
        initAudioPresenter();
    }

    public void setSentences(ArrayList<CnPracticeParagraphInfo.Sentence> sentences) {
        // Does not redraw; it only resizes the playing array, which must match the list size
        // because getView reads playing[position].
        this.sentences = sentences;
        initPlayingState();
    }

    public void destroy() {
        mAudioPresenter.destroy();
    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(context);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int index, int duration) {
                // nothing to do
            }

            @Override
            public void onCompletion() {
                if (play4Click) {
                    play4Click = false;
                    // Rebuilding the rows returns the finished row's icons to their idle images
                    // and its progress bars to zero.
                    resetPlayingState();

                    // 调用Adapter的 notifyDataSetChanged
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void initPlayingState() {
        playing = new boolean[sentences.size()];
        for (int i = 0; i < sentences.size(); i++)
            playing[i] = false;
    }

    private void resetPlayingState() {
        // Stops at the first flagged row, which is enough because at most one row is flagged.
        for (int i = 0; i < sentences.size(); i++)
            if (playing[i]) {
                playing[i] = false;
                break;
            }
    }

    // 直接在容器中重建所有条目视图
    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        // Every row is inflated anew with a null convertView, so child index i in the container
        // always matches sentence position i; the click handlers rely on this in
        // getChildAt(position).
        mLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View itemView = getView(i, null, mLayout);
            mLayout.addView(itemView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mLayout = parent;
        final ViewHolder viewHolder;//定义一个ViewHolder来盛放item中所有要显示的元素界面组件需要实例化加载布局资源
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_sentence_read_result_list, parent, false);
            viewHolder.tvSentence = (TextView) convertView.findViewById(R.id.tv_sentence);
            viewHolder.ivPlayAudio = (ImageView) convertView.findViewById(R.id.iv_play_audio);
            viewHolder.btnPlayAudio = (RelativeLayout) convertView.findViewById(R.id.btn_play_audio);
            viewHolder.pbPlayAudio = (RoundProgressBar) convertView.findViewById(R.id.pb_play_audio);
            viewHolder.ivPlayRecord = (ImageView) convertView.findViewById(R.id.iv_play_record);
            viewHolder.btnPlayRecord = (RelativeLayout) convertView.findViewById(R.id.btn_play_record);
            viewHolder.pbPlayRecord = (RoundProgressBar) convertView.findViewById(R.id.pb_play_record);

            convertView.setTag(viewHolder);
        } else {//其次用viewHolder.xx来设置数据（省去了每次都重新创建view）
            viewHolder = (ViewHolder) convertView.getTag();//直接取出上次的缓存
        }
        LiteracyGroupView.filterCharText(viewHolder.tvSentence, sentences.get(position).textLeft);

        // Listeners are set on each rebuild and capture the row's position, so they stay correct
        // after every notifyDataSetChanged.
        viewHolder.btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlayingState();

                play4Click = true;
                playing[position] = true;
                isPlayingRecord = false;

                // 调用Adapter的 notifyDataSetChanged
                notifyDataSetChanged();

                // Looked up only after the rebuild, because the row views that existed before the
                // click were removed from the container; the presenter must drive the bar of the
                // newly added row.
                mAudioPresenter.setRoundProgressBar((RoundProgressBar) mLayout.getChildAt(position).findViewById(R.id.pb_play_audio));
                mAudioPresenter.setMp3PathAndPlay(getAudioPath(sentences.get(position).voiceUrl));
            }
        });

        viewHolder.btnPlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetPlayingState();

                play4Click = true;
                playing[position] = true;
                isPlayingRecord = true;

                // 调用Adapter的 notifyDataSetChanged
                notifyDataSetChanged();

                mAudioPresenter.setRoundProgressBar((RoundProgressBar) mLayout.getChildAt(position).findViewById(R.id.pb_play_record));
                mAudioPresenter.setMp3PathAndPlay(sentences.get(position).recordPath);
            }
        });

        // For the playing row, the inactive button shows its idle icon and its progress bar is
        // zeroed, while the active button shows its playing icon and keeps the progress the
        // presenter drives.
        if (playing[position]) {
            if (isPlayingRecord) {
                viewHolder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
                viewHolder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_playing);
                viewHolder.pbPlayAudio.setProgress(0);
            } else {
                viewHolder.ivPlayAudio.setImageResource(R.drawable.stop);
                viewHolder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
                viewHolder.pbPlayRecord.setProgress(0);
            }
            // Playing row text is blue (ARGB 0xff20a6fe); every other row is black.
            viewHolder.tvSentence.setTextColor(0xff20a6fe);
        } else {
            viewHolder.ivPlayAudio.setImageResource(R.drawable.play_ic_stop);
            viewHolder.ivPlayRecord.setImageResource(R.drawable.play_ic_record_stop);
            viewHolder.pbPlayAudio.setProgress(0);
            viewHolder.pbPlayRecord.setProgress(0);
            viewHolder.tvSentence.setTextColor(0xff000000);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvSentence;

        ImageView ivPlayAudio;
        RelativeLayout btnPlayAudio;
        RoundProgressBar pbPlayAudio;

        ImageView ivPlayRecord;
        RelativeLayout btnPlayRecord;
        RoundProgressBar pbPlayRecord;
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

    // ---------------------------------------------------------------------------
    private String getAudioPath(String oriPath) {
        // If a cached copy exists at the mapped local path it is played; otherwise
        // CommonTools.downloadSaveAudio is asked to save the file at that path, and the original
        // URL is returned so this play streams from the network.
        String uri = "";
        uri = translateUrl2NativeUri(oriPath);
        File file = new File(uri);
        if (file.exists()) {
            return uri;
        } else {
            CommonTools.downloadSaveAudio(context, oriPath, uri, bookId, unitName);

            return oriPath; // 网络地址
        }
    }

    private String translateUrl2NativeUri(String url) {
        String ret = "";

        // Only the last segment after a slash is kept, placed under the book and unit folders; for
        // example, bookId 3, unit U1 and a URL ending in /a/b.mp3 map to ROOT_FILE_PATH followed
        // by 3/U1/b.mp3.
        String[] strs = url.split("/");
        int size = strs.length;
        ret = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + strs[size - 1];

        return ret;
    }
}
