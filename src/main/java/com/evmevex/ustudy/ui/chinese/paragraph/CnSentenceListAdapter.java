/*
 * Binds one row per sentence, showing its text either with pinyin or as plain text, and plays that
 * sentence's audio when the row is tapped. A tap clears the old mark in playing, marks the tapped
 * position, and hands that row's progress bar and audio path to one shared SingleAudioPresenter.
 * The presenter's callbacks trigger notifyDataSetChanged, and getView then moves the progress-bar
 * binding to follow the playing array. At most one entry of playing is true. setSentences must be
 * called before the list is drawn, because getCount and playing depend on it, and destroy releases
 * the presenter.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.content.Context;
import android.view.Gravity;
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
 * 课文练习中级别句子列表显示的Adapter
 */
public class CnSentenceListAdapter extends BaseAdapter {
    private ArrayList<CnPracticeParagraphInfo.Sentence> sentences;

    private Context 	context;
    private int 		bookId = -1;
    private String 		unitName = "";

    /**
     * Chooses which of the row's two text views is visible; toggled by setShowPinyin.
     */
    private boolean 	isShowPinyin = true;


    // 朗读句子播放音频(点击播放，只有一句朗读)
    private boolean[] 	playing; // 记录播放位置或状态
    private SingleAudioPresenter mAudioPresenter;
    private RoundProgressBar mBoundProgressBar; // 当前交给播放器更新进度的控件
    private boolean 	play4Click = false; // 点击播放状态，默认为false，播放完毕置为false

    public CnSentenceListAdapter(Context context, int bookId, String unitName) {
        this.context = context;
        this.bookId = bookId;
        this.unitName = unitName;

        initAudioPresenter();
    }

    /********************************************  公共方法 ************************************************************************************************************/

    /**
     * 设置数据源
     * @param sentences
     */
    public void setSentences(ArrayList<CnPracticeParagraphInfo.Sentence> sentences) {
        this.sentences = sentences;
        // Rebuilds playing at the new size on every data change, which also drops any playing
        // mark.
        initPlayingState();
        notifyDataSetChanged();
    }

    /**
     * 设置拼音显示或隐藏
     * @param isShowPinyin
     */
    public void setShowPinyin(boolean isShowPinyin) {
        this.isShowPinyin = isShowPinyin;
        notifyDataSetChanged();
    }

    /**
     * 停止正在播放的音频
     */
    public void stop() {
        // Stops the player and clears the mark, then redraws so the icon and progress bar revert.
        mAudioPresenter.stop();
        resetPlayingState();
        notifyDataSetChanged();
    }

    /**
     * 销毁对象资源
     */
    public void destroy() {
        mAudioPresenter.destroy();
    }

    /*******************************************************************************************************************************************/

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(context);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int index, int duration) {
                // Redraws when a track is selected, so the playing row gets its stop icon and
                // bound bar.
                notifyDataSetChanged();
            }
            @Override
            public void onCompletion() {
                // Only playback started by a row tap clears the mark on completion; other
                // completions leave the rows as they are.
                if (play4Click) {
                    play4Click = false;
                    resetPlayingState();
                    notifyDataSetChanged();
                }
            }
        });
    }

    // 设置初始播放状态
    private void initPlayingState() {
        // A new boolean array is already all false, so the loop only restates that start state.
        playing = new boolean[sentences.size()];
        for (int i = 0; i < sentences.size(); i++) {
            playing[i] = false;
        }
    }

    // 重置播放状态
    private void resetPlayingState() {
        // Clears only the first true entry and stops. That is enough because onClick always calls
        // it before marking a new row, so at most one entry is ever true.
        for (int i = 0; i < sentences.size(); i++) {
            if (playing[i]) {
                playing[i] = false;
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_sentence_list, parent, false);
            viewHolder.lgSentenceWithPinyin = (LiteracyGroupView) convertView.findViewById(R.id.lg_sentence_with_pinyin);
            viewHolder.tvSentenceNoPinyin = (TextView) convertView.findViewById(R.id.tv_sentence_no_pinyin);
            viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.rlPlay = (RelativeLayout) convertView.findViewById(R.id.rlPlay);
            viewHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 数据赋值
        if (!(sentences.get(position).pinyinLeft+position).equals(viewHolder.lgSentenceWithPinyin.getTag())) {
            viewHolder.lgSentenceWithPinyin.setRowGravity(Gravity.START);
            viewHolder.lgSentenceWithPinyin.setData(sentences.get(position).textLeft, sentences.get(position).pinyinLeft);
            viewHolder.lgSentenceWithPinyin.setPinyinOn();

            LiteracyGroupView.filterCharText(viewHolder.tvSentenceNoPinyin, sentences.get(position).textLeft);

            viewHolder.lgSentenceWithPinyin.setTag(sentences.get(position).pinyinLeft + position);
        }

        // 显示隐藏拼音
        viewHolder.lgSentenceWithPinyin.setVisibility(isShowPinyin ? View.VISIBLE : View.GONE);
        viewHolder.tvSentenceNoPinyin.setVisibility(isShowPinyin ? View.GONE : View.VISIBLE);

        // 音频播放准备
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the previous row's mark first so only one row is ever playing.
                resetPlayingState();
                play4Click = true;
                playing[position] = true;


                // The bar is bound before play starts so progress reaches the tapped row.
                mBoundProgressBar = viewHolder.roundProgressBar;
                mAudioPresenter.setRoundProgressBar(viewHolder.roundProgressBar);
                mAudioPresenter.setMp3PathAndPlay(getAudioPath(sentences.get(position).voiceUrl));
            }
        });

        // 播放状态
        if (playing[position]) {
            viewHolder.play.setImageResource(R.drawable.stop);
            // Recycling can give the playing row a different bar, so the presenter is rebound
            // whenever that row is drawn with a bar other than the bound one.
            if (mBoundProgressBar != viewHolder.roundProgressBar) {
                mBoundProgressBar = viewHolder.roundProgressBar;
                mAudioPresenter.setRoundProgressBar(viewHolder.roundProgressBar);
            }
            viewHolder.lgSentenceWithPinyin.setSelectedOn();
            viewHolder.tvSentenceNoPinyin.setTextColor(0xFF20A6FE);
        } else {
            viewHolder.play.setImageResource(R.drawable.play_ic_stop);
            // If this recycled bar was the playing one but now shows a stopped row, it is unbound
            // so player progress does not appear on the wrong sentence.
            if (mBoundProgressBar == viewHolder.roundProgressBar) {
                mBoundProgressBar = null;
                mAudioPresenter.setRoundProgressBar(null);
            }
            viewHolder.roundProgressBar.setProgress(0);
            viewHolder.lgSentenceWithPinyin.setSelectedOff();
            viewHolder.tvSentenceNoPinyin.setTextColor(0xFF000000);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return sentences.size();
    }

    private static class ViewHolder {
        LiteracyGroupView lgSentenceWithPinyin;
        TextView tvSentenceNoPinyin;
        ImageView play;
        RoundProgressBar roundProgressBar ;
        RelativeLayout rlPlay;
    }

    /****************************************************************************************************************************************/

    private String getAudioPath(final String url) {
        // Prefers the cached file. When it is absent, a download to that path is started and the
        // remote url is returned for this play, so a later tap can use the local copy once it
        // exists.
        String nativeUri = translateUrl2NativeUri(url);
        File file = new File(nativeUri);
        if (file.exists()) {
            return nativeUri;
        }

        CommonTools.downloadSaveAudio(context, url, nativeUri, bookId, unitName);

        return url;
    }

    private String translateUrl2NativeUri(String url) {
        // Same mapping as in CnParagraphReciteActivity: the last path segment placed under
        // ROOT_FILE_PATH, bookId and unitName.
        String[] urls = url.split("/");
        String fileName = urls[urls.length-1];
        String nativeUri = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + fileName;
        return  nativeUri;
    }
}
