/*
 * Binds dialogue lines for the read-aloud practice. Lines of the learner's chosen role appear on
 * the right with the learner's own name and avatar, and every other role appears on the left with
 * its name and head portrait. playIndex marks the line the session has reached: rows after it are
 * covered by a mask, the left row at it runs the play animation, and rows at or before it are
 * uncovered. Learner lines that carry word scores show ScoreVision's coloured text, a scored
 * bubble background and a round score; without scores they show plain text. setPlayIndex only
 * stores the index, so the caller must rebind the list for a change to appear.
 */
package com.evmevex.ustudy.ui.english.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.ScoreVision;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.List;

public class EnDialogReadAdapter extends BaseAdapter {
    private static final String TAG = "EnDialogListenAdapter";
    private Context mContext;
    private List<PracticeDialogueInfo.DialogDetail> dialogs;
    private LayoutInflater inflater;
    /**
     * Starting at -1 means every row, since positions begin at 0, is masked until setPlayIndex is
     * called.
     */
    private int playIndex =-1;  //当前播放位置
    private int bookId;
    private String unitName;
    private String moduleName;



    public EnDialogReadAdapter(Context context, int bookId, String unitName, String moduleName,
                               List<PracticeDialogueInfo.DialogDetail> dialogs) {
        this.mContext = context;
        this.bookId =bookId;
        this.unitName =unitName;
        this.moduleName =moduleName;
        this.dialogs = dialogs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
            // Uses the same item layout as the listening list; the masks and score widgets looked
            // up below are the parts only this adapter uses.
            convertView = inflater.inflate(R.layout.item_en_dialog_listen_list, null);
            holder = new ViewHolder();
            holder.leftDialogue =(RelativeLayout)convertView.findViewById(R.id.leftDialogue);
            holder.leftName =(TextView) convertView.findViewById(R.id.leftName);
            holder.leftText =(TextView) convertView.findViewById(R.id.leftText);
            holder.leftPlay =(ImageView)convertView.findViewById(R.id.leftPlay);
            holder.leftHeadPortrait =(ImageView)convertView.findViewById(R.id.leftHeadPortrait);
            holder.leftMask = convertView.findViewById(R.id.leftMask);
            
            holder.rightDialogue =(RelativeLayout)convertView.findViewById(R.id.rightDialogue);
            holder.rightName =(TextView)convertView.findViewById(R.id.rightName);
            holder.rightText =(TextView)convertView.findViewById(R.id.rightText);
            holder.rightPlay =(ImageView)convertView.findViewById(R.id.rightPlay);
            holder.rightHeadPortrait =(ImageView)convertView.findViewById(R.id.rightHeadPortrait);
            holder.rightMask = convertView.findViewById(R.id.rightMask);

            holder.rlRightDialog = convertView.findViewById(R.id.rlRightDialog);
            holder.layoutScore = convertView.findViewById(R.id.layout_score);
            holder.pbScore = (RoundProgressBar) convertView.findViewById(R.id.pb_score);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);

            /**初始时左右都不显示*/
            holder.leftDialogue.setVisibility(View.GONE);
            holder.rightDialogue.setVisibility(View.GONE);

            /**去掉左右padding, 并设置上下21dp*/
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.kf5_dimen_21dp);
            // The padding is set only when a view is first inflated; recycled views keep it.
            holder.leftDialogue.setPadding(0, padding, 0, padding);
            holder.rightDialogue.setPadding(0, padding, 0, padding);
            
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

        /**显示不同时的样式*/
        if(detail.isUserSelectedRole){ //用户所选的角色
            // The side is decided only by isUserSelectedRole; the line's direction is not used in
            // this adapter.
            holder.leftDialogue.setVisibility(View.GONE);
            holder.rightDialogue.setVisibility(View.VISIBLE);
            // The learner's name comes from the stored "name" with an empty default, and UserInfo
            // fills the avatar view.
            holder.rightName.setText(UserInfo.getUserInfo(mContext,"name",""));
            UserInfo.setUserInfo(mContext,holder.rightHeadPortrait);
            //读的时候不需要播放动画
            AnimationDrawable anim = (AnimationDrawable)rightPlay.getDrawable();
            anim.stop();
            rightPlay.setVisibility(View.INVISIBLE);

            // Only this side's mask is toggled, and the other side's mask is hidden, so a recycled
            // view never shows both. With playIndex 2, row 3 is masked and rows 0 to 2 are not.
            holder.leftMask.setVisibility(View.GONE);
            if(playIndex < position ){ //还未播放到
                holder.rightMask.setVisibility(View.VISIBLE);
            } else {
                holder.rightMask.setVisibility(View.GONE);
            }
            
            // A null or empty score array takes the plain-text branch.
            if (detail.getScores() != null && detail.getScores().length > 0) {
                //带单词分数的文本内容
                SpannableString spannableString = ScoreVision.getViewStrFromScores(detail.text, detail.getScores());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(spannableString);
                holder.rightText.setText(spannableStringBuilder);
                
                //设置rightDialog背景，显示分数圆圈
                holder.rlRightDialog.setBackgroundResource(R.drawable.ia17_dialog_3);
                
                holder.layoutScore.setVisibility(View.VISIBLE);
                // The score is rounded before display, so 86.5 shows as 87 and 86.4 as 86.
                ScoreVision.setScoreForWidget(Math.round(detail.getScore()), 
                        holder.pbScore, holder.tvScore);
            } else { //没有评测分数,只显示文本内容
                holder.rightText.setText(detail.text);
                
                //设置rightDialog背景
                holder.rlRightDialog.setBackgroundResource(R.drawable.ia17_dialog_2);
                
                holder.layoutScore.setVisibility(View.GONE);
            }
            
        }else {
            holder.rightDialogue.setVisibility(View.GONE);
            holder.leftDialogue.setVisibility(View.VISIBLE);
            holder.leftName.setText(detail.role);
            holder.leftText.setText(detail.text);
            holder.leftHeadPortrait.setBackgroundDrawable(new BitmapDrawable(bitmap));

            // Only other roles' lines animate; the learner's lines never show the play animation.
            if (position == playIndex) {
                AnimationDrawable anim = (AnimationDrawable)leftPlay.getDrawable();
                leftPlay.setVisibility(View.VISIBLE);

                anim.start();//开始动画

            } else {
                AnimationDrawable anim = (AnimationDrawable)leftPlay.getDrawable();
                anim.stop();
                leftPlay.setVisibility(View.INVISIBLE);
            }

            holder.rightMask.setVisibility(View.GONE);
            if(playIndex < position){
                holder.leftMask.setVisibility(View.VISIBLE);
            } else {
                holder.leftMask.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged; masks and the animation change only on the next bind.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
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
        
        private View leftMask;
        private View rightMask;

        private View rlRightDialog, layoutScore;
        private RoundProgressBar pbScore;
        private TextView tvScore;
    }


}
