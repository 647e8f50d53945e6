/*
 * Shows a list of practice characters, each row with a small image and a play button whose round
 * progress bar follows the audio. Images and audio are looked up under a local folder built from
 * the book id, unit name and the last segment of each URL; missing files are fetched through
 * CommonTools. The playing array marks the clicked row, and getView turns that flag into row
 * colours and decides which row's progress bar the single SingleAudioPresenter updates. setChars
 * must run before the adapter is shown, because getCount, getView and the playing array all read
 * the list it sets.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CnCharListAdapter extends BaseAdapter {
    /**
     * Must be set through setChars before use; getCount, getView and both playing-state helpers
     * read its size.
     */
    private ArrayList<CnPracticeCharInfo.Char> chars;//列表
    private Context context;
    private int bookId = -1;
    private String unitName = "";//单位文件名称
    private SingleAudioPresenter mAudioPresenter;
    /**
     * Kept so getView can tell whether a recycled row's progress bar is the one the presenter is
     * currently updating.
     */
    private RoundProgressBar mBoundProgressBar; // 当前交给播放器更新进度的控件
    /**
     * Set on each click and cleared on completion, so only playback started from a row resets the
     * row highlight when it ends.
     */
    private boolean play4Click = false;//是否点击播放按钮,默认为false

    /**
     * One flag per character, sized in setChars; a click clears the previous flag before setting
     * one, so at most one entry is true.
     */
    private boolean[] playing;
    public CnCharListAdapter(Context context, int bookId, String unitName) {
        this.context = context;
        this.bookId = bookId;
        this.unitName = unitName;
        initAudioPresenter();
    }

    public void setChars(ArrayList<CnPracticeCharInfo.Char> chars) {
        this.chars = chars;
        initPlayingState();
        notifyDataSetChanged();
    }

    public void stop() {
        mAudioPresenter.stop();
        resetPlayingState();
        notifyDataSetChanged();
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
                // Redraws the rows so getView can rebind the progress bar for the playing row.
                notifyDataSetChanged();
            }

            @Override
            public void onCompletion() {
                if (play4Click) {
                    play4Click = false;
                    resetPlayingState();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Replaces the array on every setChars so its length always matches the new list; old flags
     * are dropped.
     */
    private void initPlayingState() {
        playing = new boolean[chars.size()];
        for (int i = 0; i < chars.size(); i++) {
            playing[i] = false;
        }
    }

    /**
     * Stops at the first true flag, which is enough because at most one entry is ever set.
     */
    private void resetPlayingState() {
        for (int i = 0; i < chars.size(); i++) {
            if (playing[i]) {
                playing[i] = false;
                return;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled, so the holder is created once per inflated view and reused through
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_cn_char_grid, parent, false);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.iv_char);
            holder.rlPlay = (RelativeLayout) convertView.findViewById(R.id.rlPlay);
            holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // 组装图片本地小图路径
        String smallImagePath = translateUrl2NativeUri(chars.get(position).pictureUrl);
        // Example: a URL ending in a.webp, with book 3 and unit u1, maps to ROOT_FILE_PATH +
        // 3/u1/a_small.webp.
        smallImagePath = smallImagePath.replace(".webp", "_small.webp");
        File smallImageFile = new File(smallImagePath);
        if (!smallImageFile.exists()) {//文件不存在
            // The small image is fetched from the URL with the same _small suffix and saved to
            // smallImagePath for later rows.
            CommonTools.loadAndSaveImageIcon(context, chars.get(position).pictureUrl.replace(".webp", "_small.webp"),
                    smallImagePath,
                    bookId, unitName,holder.imageIcon);
        }else {
            // On API 17 and above the local file is loaded directly; below that the WebP bytes are
            // decoded by WebpUtils, with readBitMap tried if the file cannot be opened.
            if(CommonTools.getAndroidSDKVersion() >= 17) {
                CommonTools.loadLocalImage(context, smallImagePath, holder.imageIcon);
            }else{
                Bitmap bitmap = null;
                try {
                    bitmap = WebpUtils.webpToBitmap(smallImagePath,
                            WebpUtils.streamToBytes(new FileInputStream(smallImagePath)));
                } catch (FileNotFoundException e) {
                    bitmap = CommonTools.readBitMap(context, smallImagePath);
                }
                if (bitmap != null) {
                    holder.imageIcon.setImageBitmap(bitmap);
                }
            }
        }
        holder.rlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears whichever row was marked before, so starting a new row leaves only this
                // one flagged.
                resetPlayingState();
                play4Click = true;
                playing[position] = true;
                mBoundProgressBar = holder.roundProgressBar;
                // Binds this row's bar before playback starts, so progress goes to the clicked
                // row.
                mAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
                mAudioPresenter.setMp3PathAndPlay(getAudioPath(chars.get(position).voiceUrl));
            }
        });
        if(playing[position]){
            convertView.setBackgroundResource(R.color.word_list_pressed_bg);
            holder.play.setImageResource(R.drawable.stop);
            // A recycled view may now show the playing row, so the presenter is pointed at this
            // holder's bar if it is not already.
            if (mBoundProgressBar != holder.roundProgressBar) {
                mBoundProgressBar = holder.roundProgressBar;
                mAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
            }
        }else{
            convertView.setBackgroundResource(R.color.main_bg_color);
            holder.play.setImageResource(R.drawable.cn_char_list_stop);
            // If this recycled bar was bound to the playing row, it is unbound, so progress no
            // longer shows on a row that is not playing.
            if (mBoundProgressBar == holder.roundProgressBar) {
                mBoundProgressBar = null;
                mAudioPresenter.setRoundProgressBar(null);
            }
            // Zeroes the bar of every row that is not playing, clearing progress left over from
            // recycling.
            holder.roundProgressBar.setProgress(0);
        }
        return convertView;

    }

    @Override
    public Object getItem(int position) {
        return chars.get(position);
    }

    @Override
    public int getCount() {
        return chars.size();
    }


    /**
     * Returns the local path when the file exists; otherwise it starts a download to that path and
     * returns the remote URL for this play.
     */
    private String getAudioPath(String url){
        String uri = translateUrl2NativeUri(url);
        File uriFile = new File(uri);
        if (uriFile.exists()) {
            return uri;
        } else {
            CommonTools.downloadSaveAudio(context, url, uri, bookId, unitName);
            return url;
        }

    }

    /**
     * Keeps only the part after the last slash; for example a/b/ma.mp3 with book 3 and unit u1
     * gives ROOT_FILE_PATH + 3/u1/ma.mp3.
     */
    private String translateUrl2NativeUri(String url) {
        String[] file_fragments = url.split("/");
        String fileName = file_fragments[file_fragments.length - 1];
        String path = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/"
                + fileName;
        return path;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private static class ViewHolder {
        ImageView play;
        ImageView imageIcon;
        RelativeLayout rlPlay;
        RoundProgressBar roundProgressBar;
    }
}
