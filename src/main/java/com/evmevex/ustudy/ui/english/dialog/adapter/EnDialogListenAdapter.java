/*
 * Binds dialogue lines to a chat-style list for the listening practice, placing each speaker on
 * the left or the right and playing a line when the learner taps it. Each line's side is decided
 * the first time the line is bound, from a counter that advances whenever the role changes, and it
 * is written back into the line's direction so later binds keep it. Playback is driven by
 * playIndex and needPlay: a tap or setPlayIndex records the row and a pending play. The next bind
 * of that row clears the flag, starts audio through the shared SingleAudioPresenter and runs the
 * row's play animation, while every other row stops and hides its own.
 */
package com.evmevex.ustudy.ui.english.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.io.File;
import java.util.List;

public class EnDialogListenAdapter extends BaseAdapter {
    private static final String TAG = "EnDialogListenAdapter";
    private Context mContext;
    private List<PracticeDialogueInfo.DialogDetail> dialogs;
    private LayoutInflater inflater;
    private SingleAudioPresenter mAudioPresenter;
    /**
     * preteritRole and positionIndex change only while lines without a direction are bound, so the
     * sides they give depend on the order in which rows are first bound.
     */
    private String preteritRole =""; //上一个角色
    private int positionIndex =0; //控制左右显示
    /**
     * -1 matches no row, so no animation runs until a line is chosen.
     */
    private int playIndex =-1;  //当前播放位置
    /**
     * Stays true from a play request until the bind that starts the audio, which keeps a row from
     * replaying on every later redraw.
     */
    private boolean needPlay =false;
    private int bookId;
    private String unitName;
    private String moduleName;


    public EnDialogListenAdapter(Context context, int bookId, String unitName, String moduleName,
                                 SingleAudioPresenter audioPresenter, List<PracticeDialogueInfo.DialogDetail> dialogs) {
        this.mContext = context;
        this.bookId =bookId;
        this.unitName =unitName;
        this.moduleName =moduleName;
        this.dialogs = dialogs;
        this.inflater = LayoutInflater.from(context);
        this.mAudioPresenter = audioPresenter;
    }

    @Override
    public int getCount() {
        // dialogs must not be null, because the count and every bind read it directly.
        return dialogs.size();
    }

    @Override
    public Object getItem(int i) {
        return dialogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Each row view is inflated once and reused later through its tag, so every bind below
            // has to set every visible state again.
            convertView = inflater.inflate(R.layout.item_en_dialog_listen_list, null);
            holder = new ViewHolder();
            holder.leftDialogue =(RelativeLayout)convertView.findViewById(R.id.leftDialogue);
            holder.leftName =(TextView) convertView.findViewById(R.id.leftName);
            holder.leftText =(TextView) convertView.findViewById(R.id.leftText);
            holder.leftPlay =(ImageView)convertView.findViewById(R.id.leftPlay);
            holder.leftHeadPortrait =(ImageView)convertView.findViewById(R.id.leftHeadPortrait);

            holder.rightDialogue =(RelativeLayout)convertView.findViewById(R.id.rightDialogue);
            holder.rightName =(TextView)convertView.findViewById(R.id.rightName);
            holder.rightText =(TextView)convertView.findViewById(R.id.rightText);
            holder.rightPlay =(ImageView)convertView.findViewById(R.id.rightPlay);
            holder.rightHeadPortrait =(ImageView)convertView.findViewById(R.id.rightHeadPortrait);

            //初始时左右都不显示
            holder.leftDialogue.setVisibility(View.GONE);
            holder.rightDialogue.setVisibility(View.GONE);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageView leftPlay  =holder.leftPlay;
        final ImageView rightPlay  =holder.rightPlay;
        PracticeDialogueInfo.DialogDetail detail = (PracticeDialogueInfo.DialogDetail) getItem(position);

        //头像路径
        String headPortraitUrl = CommonTools.getHeadPortraitUrl(detail.role,bookId,unitName);
        //获取头像
        Bitmap bitmap = CommonTools.getLocalBitmap(mContext, headPortraitUrl);

        //解决显示左右问题
        if(TextUtils.isEmpty(detail.direction)){
            // TextUtils.isEmpty also treats a null direction as empty. For example, roles Tom,
            // Amy, Tom, Tom bound in order give: Tom differs from "" so positionIndex is 1 and the
            // line goes left; Amy makes it 2, right; Tom makes it 3, left; the second Tom keeps 3,
            // left.
            if(!preteritRole.equals(detail.role)){
                positionIndex++;
                preteritRole =detail.role;
            }

            if(positionIndex %2 ==0){
                detail.direction="right";
            }else {
                detail.direction="left";
            }
        }



        // Any direction other than "left", such as "right", takes the right branch. Both branches
        // set the visibility of both containers, so a recycled view never shows the previous row's
        // side.
        if(detail.direction.equals("left")){
            holder.rightDialogue.setVisibility(View.GONE);
            holder.leftDialogue.setVisibility(View.VISIBLE);
            holder.leftName.setText(detail.role);
            holder.leftText.setText(detail.text);
            holder.leftHeadPortrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
            //控制播放
            holder.leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playIndex =position;
                    needPlay =true;
                    notifyDataSetChanged();
                }
            });

            // Playback starts from the first bind after a tap or setPlayIndex, so the audio is
            // requested once per request.
            if (position == playIndex) {
                // The play icon's drawable must be an AnimationDrawable, or this cast fails.
                AnimationDrawable anim = (AnimationDrawable)leftPlay.getDrawable();
                leftPlay.setVisibility(View.VISIBLE);


                if (needPlay) {
                    needPlay =false;
                    mAudioPresenter.setMp3PathAndPlay(getAudioPath(detail.voiceUrl));
                }
                anim.start();//开始动画

            } else {
                AnimationDrawable anim = (AnimationDrawable)leftPlay.getDrawable();
                anim.stop();
                // INVISIBLE rather than GONE keeps the icon's space, so the bubble layout does not
                // shift when a row starts or stops playing.
                leftPlay.setVisibility(View.INVISIBLE);

            }

        }else {
            holder.leftDialogue.setVisibility(View.GONE);
            holder.rightDialogue.setVisibility(View.VISIBLE);
            holder.rightHeadPortrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
            holder.rightName.setText(detail.role);
            holder.rightText.setText(detail.text);
            //控制播放
            holder.rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playIndex =position;
                    needPlay =true;
                    notifyDataSetChanged();
                }
            });

            if (position == playIndex) {
                AnimationDrawable anim = (AnimationDrawable)rightPlay.getDrawable();
                rightPlay.setVisibility(View.VISIBLE);
                if (needPlay) {
                    needPlay =false;
                    mAudioPresenter.setMp3PathAndPlay(getAudioPath(detail.voiceUrl));
                }
                anim.start();//开始动画

            } else {
                AnimationDrawable anim = (AnimationDrawable)rightPlay.getDrawable();
                anim.stop();
                rightPlay.setVisibility(View.INVISIBLE);

            }

        }

        return convertView;
    }

    /**
     * Does not refresh the list; the caller must rebind it, for example with notifyDataSetChanged,
     * before the audio starts.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        this.needPlay = true;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    //获取音频路径，如果本地有先从本地获取
    private String getAudioPath(String audioUrl) {
        // Returns "" when dialogs is null.
        if (dialogs == null) {
            return "";
        }
        // Prefers the local copy at the path from CommonTools.getUrl. When that file is missing, a
        // download to that path is started and the remote URL is returned, so this play uses the
        // network and later plays can use the saved file.
        String audioFile = CommonTools.getUrl(audioUrl,bookId,unitName);
        File file = new File(audioFile);
        if(file.exists()){
            return audioFile;
        }else {
            //下载到本地保存，下次直接使用
            CommonTools.downloadSaveAudio(mContext,audioUrl,audioFile,bookId,moduleName);
            return audioUrl;
        }

    }



    private class ViewHolder {
        private RelativeLayout leftDialogue;
        private TextView leftName;
        private TextView leftText;
        private ImageView leftPlay;
        private RelativeLayout rightDialogue;
        private TextView rightName;
        private TextView rightText;
        private ImageView rightPlay;
        private ImageView leftHeadPortrait;
        private ImageView rightHeadPortrait;
    }


}
