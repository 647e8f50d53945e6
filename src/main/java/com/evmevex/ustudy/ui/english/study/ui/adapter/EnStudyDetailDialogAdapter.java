/*
 * Builds one list row per text module showing its read-aloud and recitation results: a score or a
 * not-practised label, plus the class average. Tapping a practised exercise asks StudyHelper to
 * fetch its detail with the stored score. Tapping an unpractised one opens a centred confirmation
 * dialog. Its button requests the unit's dialogue list through EnglishApi and, when the matching
 * module is found, starts EnDialogListenActivity. The book id, unit id and unit names given to the
 * constructor are used only on that dialog path.
 */
package com.evmevex.ustudy.ui.english.study.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.TextAdapterSourceBean;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogListenActivity;
import com.evmevex.ustudy.ui.english.study.control.StudyHelper;

import java.util.ArrayList;

import rx.Subscriber;

public class EnStudyDetailDialogAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TextAdapterSourceBean> mTextAdapterSourceList;
    /**
     * The dialog currently built by showTipExerciseDialog. Each call replaces it, and both of its
     * buttons set it back to null after dismissing.
     */
    private Dialog dialog;
    /**
     * Not used here except to be passed unchanged to StudyHelper.getExerciseDetail.
     */
    private Handler handler;
    private int bookId;
    private int unitId;
    private String unitName;
    private String unitTitle;

    public EnStudyDetailDialogAdapter(Context mContext, ArrayList<TextAdapterSourceBean> mTextAdapterSourceList, Handler handler, int bookId, int unitId, String unitName, String unitTitle) {
        this.mContext = mContext;
        this.mTextAdapterSourceList = mTextAdapterSourceList;
        this.handler = handler;
        this.bookId = bookId;
        this.unitId = unitId;
        this.unitName = unitName;
        this.unitTitle = unitTitle;
    }

    @Override
    public int getCount() {
        return mTextAdapterSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTextAdapterSourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mTextAdapterSourceList.get(i).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final View itemView;
        // The flags are read once per bind and captured by the click listeners below. 0 means not
        // yet practised, and any other value counts as done.
        final int hasDoneRead = mTextAdapterSourceList.get(position).getHasDoneRead();
        final int hasDoneRecite = mTextAdapterSourceList.get(position).getHasDoneRecite();
        // Only a fresh row inflates the layout and looks up its eight child views. A recycled row
        // reuses the holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_text_content_item, null);

            holder.tv_text_item = (TextView) itemView.findViewById(R.id.tv_text_item);

            holder.ll_text_read_word = (LinearLayout) itemView.findViewById(R.id.ll_text_read_word);
            holder.tv_read_text_item_result = (TextView) itemView.findViewById(R.id.tv_read_text_item_result);
            holder.tv_read_text_item = (TextView) itemView.findViewById(R.id.tv_read_text_item);
            holder.tv_read_text_item_average = (TextView) itemView.findViewById(R.id.tv_read_text_item_average);

            holder.ll_text_recite_word = (LinearLayout) itemView.findViewById(R.id.ll_text_recite_word);
            holder.tv_recite_text_item_result = (TextView) itemView.findViewById(R.id.tv_recite_text_item_result);
            holder.tv_recite_text_item = (TextView) itemView.findViewById(R.id.tv_recite_text_item);
            holder.tv_recite_text_item_average = (TextView) itemView.findViewById(R.id.tv_recite_text_item_average);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (ViewHolder) itemView.getTag();
        }

        holder.tv_text_item.setText(mTextAdapterSourceList.get(position).getModuleName());
        // An unpractised exercise shows the label "未练习" instead of a score. Otherwise the score
        // string is shown as it is.
        if (hasDoneRead == 0) {
            holder.tv_read_text_item_result.setText("未练习");
        } else {
            holder.tv_read_text_item_result.setText(mTextAdapterSourceList.get(position).getReadScore());
        }
        holder.tv_read_text_item.setText(mTextAdapterSourceList.get(position).getExerciseNameRead());
        // The class average is prefixed with its label, for example "班级平均分 85" for an average of
        // 85.
        holder.tv_read_text_item_average.setText("班级平均分 "+mTextAdapterSourceList.get(position).getReadAverage());


        if (hasDoneRecite == 0) {
            holder.tv_recite_text_item_result.setText("未练习");
        } else {
            holder.tv_recite_text_item_result.setText(mTextAdapterSourceList.get(position).getReciteScore());
        }
        holder.tv_recite_text_item.setText(mTextAdapterSourceList.get(position).getExerciseNameRecite());
        holder.tv_recite_text_item_average.setText("班级平均分 "+mTextAdapterSourceList.get(position).getReciteAverage());

        // Listeners are set again on every bind, so a recycled row acts on the position and flags
        // of its current item rather than an earlier one.
        holder.ll_text_read_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unpractised read exercise opens the dialog with type 2, the read-aloud case
                // of gotoDialog. A practised one opens the detail with exercise type 5.
                if (hasDoneRead == 0) {
                    showTipExerciseDialog(2, mTextAdapterSourceList.get(position));
                } else {
                    gotoDetail(mTextAdapterSourceList.get(position).getReadExerciseId(), mTextAdapterSourceList.get(position).getReadScore(), 5, mTextAdapterSourceList.get(position).getModuleName());
                }
            }
        });
        holder.ll_text_recite_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recitation mirrors reading: type 3 for the dialog, and exercise type 6 for the
                // detail.
                if (hasDoneRecite == 0) {
                    showTipExerciseDialog(3, mTextAdapterSourceList.get(position));
                } else {
                    gotoDetail(mTextAdapterSourceList.get(position).getReciteExerciseId(), mTextAdapterSourceList.get(position).getReciteScore(), 6, mTextAdapterSourceList.get(position).getModuleName());
                }
            }
        });
        return itemView;
    }

    /**
     * 跳转到详情
     *
     * @param exerciseId
     * @param score
     * @param exerciseType
     */
    private void gotoDetail(int exerciseId, String score, int exerciseType, String moduleName) {
        // The score string is parsed here. A practised item whose score is not a plain integer
        // throws NumberFormatException out of the click handler.
        StudyHelper.getSingleton().getExerciseDetail(mContext, exerciseId, exerciseType, Integer.parseInt(score), handler, moduleName);
    }

    /**
     * Holds the module title plus the label, score and class average of each exercise, and the two
     * clickable blocks.
     */
    class ViewHolder {
        TextView tv_text_item, tv_read_text_item, tv_read_text_item_result, tv_read_text_item_average;
        TextView tv_recite_text_item, tv_recite_text_item_result, tv_recite_text_item_average;
        LinearLayout ll_text_read_word;
        LinearLayout ll_text_recite_word;
    }

    /**
     * 自定义弹窗
     */
    private void showTipExerciseDialog(final int type, final TextAdapterSourceBean textAdapterSourceBean) {
        // Each call builds a new dialog and overwrites the field. The close button only dismisses
        // it; the confirm button also starts gotoDialog.
        dialog = new Dialog(mContext, R.style.dialog);
        View view = View.inflate(mContext, R.layout.dialog_want_to_exercise, null);
        dialog.setContentView(view);
        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // Touching outside does not close it, while the back key still can because setCancelable
        // is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        view.findViewById(R.id.bt_go_to_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gotoDialog only starts an asynchronous request, so the dialog closes at once
                // without waiting for the result.
                gotoDialog(type, bookId, unitId, unitName, unitTitle, textAdapterSourceBean.getModuleId(), textAdapterSourceBean.getModuleName());
                dialog.dismiss();
                dialog = null;
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The width is 80% of the default display width, for example 864 px on a 1080 px wide
        // screen. The height in the attributes is left unchanged.
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Requests the unit's dialogue list and opens EnDialogListenActivity for the first detail
     * model whose moduleId matches. optionType chooses the case and so which extras go along.
     */
    private void gotoDialog(final int optionType, final int bookId, final int unitId, final String unitName, final String unitTitle, final int moduleId, final String moduleName) {
        EnglishApi.getInstance().getDialogList(mContext, bookId, unitId, new Subscriber<PracticeDialogueInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows a long toast; no state is reset.
                Toast.makeText(mContext, "出错，请稍后再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(PracticeDialogueInfo info) {
                // Only code 200 counts as success, and any other code shows the same error toast.
                // If no model matches moduleId, nothing happens and no message appears.
                if (info.code == 200) {
                    for (int i = 0; i < info.data.getDetailModels().size(); i++) {
                        if (moduleId == info.data.getDetailModels().get(i).moduleId) {
                            // Every case starts the same activity with the full model list,
                            // bookId, unitId and moduleId. Case 3 also passes moduleName. In every
                            // case the unitName extra carries unitTitle and the unitTitle extra
                            // carries unitName.
                            switch (optionType) {
                                case 1://练习情景对话
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, EnDialogListenActivity.class);
                                    intent.putExtra("info", info.data.getDetailModels());
                                    intent.putExtra("bookId", bookId);
                                    intent.putExtra("unitId", unitId);
                                    intent.putExtra("moduleId", moduleId);
                                    intent.putExtra("unitName", unitTitle);
                                    intent.putExtra("unitTitle", unitName);
                                    mContext.startActivity(intent);
                                    break;
                                case 2://进入语音评测
                                    Intent readIntent = new Intent();
                                    readIntent.setClass(mContext, EnDialogListenActivity.class);
                                    readIntent.putExtra("info", info.data.getDetailModels());
                                    readIntent.putExtra("bookId", bookId);
                                    readIntent.putExtra("unitId", unitId);
                                    readIntent.putExtra("moduleId", moduleId);
                                    readIntent.putExtra("unitName", unitTitle);
                                    readIntent.putExtra("unitTitle", unitName);
                                    mContext.startActivity(readIntent);
                                    break;
                                case 3://练习背诵
                                    Intent in = new Intent();
                                    in.setClass(mContext, EnDialogListenActivity.class);
                                    in.putExtra("info", info.data.getDetailModels());
                                    in.putExtra("bookId", bookId);
                                    in.putExtra("moduleId", moduleId);
                                    in.putExtra("unitId", unitId);
                                    in.putExtra("unitName", unitTitle);
                                    in.putExtra("moduleName", moduleName);
                                    in.putExtra("unitTitle", unitName);
                                    mContext.startActivity(in);
                                    break;
                            }
                            // Leaves the loop after the first matching module, so at most one
                            // activity starts per response.
                            break;
                        }
                    }

                } else {
                    Toast.makeText(mContext, "出错，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
