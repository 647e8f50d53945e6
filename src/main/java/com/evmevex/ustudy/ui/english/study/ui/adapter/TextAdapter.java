/*
 * A list adapter that shows one row per text module, each with a read block and a recite block.
 * Each block shows the student's score or a not-practised label, the exercise name and the class
 * average. Tapping a practised block parses its score and hands it, with the exercise id and the
 * shared Handler, to StudyHelper. Tapping an unpractised block opens a centred dialog; on confirm
 * it fetches the unit's section list through EnglishApi and starts the read or recite section
 * screen for the row's moduleId. The dialog field holds only the most recently built dialog, and
 * either button dismisses it through that field.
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
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.TextAdapterSourceBean;
import com.evmevex.ustudy.ui.english.section.EnSectionListenActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReadActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReciteActivity;
import com.evmevex.ustudy.ui.english.study.control.StudyHelper;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 课文适配器
 */
public class TextAdapter extends BaseAdapter {
    /**
     * Set by each showTipExerciseDialog call and cleared to null by both dialog buttons, so the
     * listeners act on whichever dialog was built last.
     */
    private Dialog dialog;
    private Context mContext;
    /**
     * Never posted to here; it is only passed on to StudyHelper.getExerciseDetail when a practised
     * exercise is opened.
     */
    private Handler handler;
    private ArrayList<TextAdapterSourceBean> mTextAdapterSourceList;
    /**
     * bookId, unitId, unitName and unitTitle describe the unit shown by the whole list; they
     * become request parameters and Intent extras in gotoSectionLearning.
     */
    private int bookId;
    private int unitId;
    private String unitName;
    private String unitTitle;

    /**
     * The list is kept as the same object, and getCount, getItem and getView read it on every
     * call, so later edits to it appear once the list view refreshes.
     */
    public TextAdapter(Context mContext, ArrayList<TextAdapterSourceBean> mTextAdapterSourceList, Handler handler, int bookId, int unitId, String unitName, String unitTitle) {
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
    public Object getItem(int position) {
        return mTextAdapterSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the bean's hashCode, so two rows whose beans hash equally share an id.
        return mTextAdapterSourceList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are looked up once per inflated row and cached in a ViewHolder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_text_content_item, null);
            vh.tv_text_item = (TextView) convertView.findViewById(R.id.tv_text_item);
            vh.ll_text_read_word = (LinearLayout) convertView.findViewById(R.id.ll_text_read_word);
            vh.tv_read_text_item_result = (TextView) convertView.findViewById(R.id.tv_read_text_item_result);
            vh.tv_read_text_item = (TextView) convertView.findViewById(R.id.tv_read_text_item);
            vh.tv_read_text_item_average = (TextView) convertView.findViewById(R.id.tv_read_text_item_average);
            vh.ll_text_recite_word = (LinearLayout) convertView.findViewById(R.id.ll_text_recite_word);
            vh.tv_recite_text_item_result = (TextView) convertView.findViewById(R.id.tv_recite_text_item_result);
            vh.tv_recite_text_item = (TextView) convertView.findViewById(R.id.tv_recite_text_item);
            vh.tv_recite_text_item_average = (TextView) convertView.findViewById(R.id.tv_recite_text_item_average);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Both flags are read once per bind and captured by the click listeners below. A value of
        // 0 means not practised; any other value shows the stored score text.
        final int hasDoneRead = mTextAdapterSourceList.get(position).getHasDoneRead();
        final int hasDoneRecite = mTextAdapterSourceList.get(position).getHasDoneRecite();

        vh.tv_text_item.setText(mTextAdapterSourceList.get(position).getModuleName());
        if (hasDoneRead == 0) {
            vh.tv_read_text_item_result.setText("未练习");
        } else {
            vh.tv_read_text_item_result.setText(mTextAdapterSourceList.get(position).getReadScore());
        }
        vh.tv_read_text_item.setText(mTextAdapterSourceList.get(position).getExerciseNameRead());
        // The class average is shown after a fixed label for both blocks, whether or not the
        // student has practised.
        vh.tv_read_text_item_average.setText("班级平均分 " + mTextAdapterSourceList.get(position).getReadAverage());

        if (hasDoneRecite == 0) {
            vh.tv_recite_text_item_result.setText("未练习");
        } else {
            vh.tv_recite_text_item_result.setText(mTextAdapterSourceList.get(position).getReciteScore());
        }
        vh.tv_recite_text_item.setText(mTextAdapterSourceList.get(position).getExerciseNameRecite());
        vh.tv_recite_text_item_average.setText("班级平均分 " + mTextAdapterSourceList.get(position).getReciteAverage());
        // Listeners are replaced on every bind, so a recycled row never keeps the position of the
        // row it last showed.
        vh.ll_text_read_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasDoneRead == 0) {
                    // Type 2 selects the read screen in gotoSectionLearning's switch; the recite
                    // block passes 3.
                    showTipExerciseDialog(2, mTextAdapterSourceList.get(position));
                } else {
                    // A practised read exercise goes to the detail flow as section type 3; the
                    // recite block uses 4.
                    gotoDetail(mTextAdapterSourceList.get(position).getReadExerciseId(), mTextAdapterSourceList.get(position).getReadScore(), 3, mTextAdapterSourceList.get(position).getModuleName());
                }

            }
        });
        vh.ll_text_recite_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasDoneRecite == 0) {
                    showTipExerciseDialog(3, mTextAdapterSourceList.get(position));
                } else {
                    gotoDetail(mTextAdapterSourceList.get(position).getReciteExerciseId(), mTextAdapterSourceList.get(position).getReciteScore(), 4, mTextAdapterSourceList.get(position).getModuleName());
                }

            }
        });

        return convertView;
    }

    private void gotoDetail(int exerciseId, String score, int exerciseSectionType, String moduleName) {
        // The score string must be a plain decimal integer: "85" becomes 85, while a value such as
        // "85.5" or an empty string makes Integer.parseInt throw NumberFormatException.
        StudyHelper.getSingleton().getExerciseDetail(mContext, exerciseId, exerciseSectionType, Integer.parseInt(score), handler, moduleName);
    }


    private void showTipExerciseDialog(final int type, final TextAdapterSourceBean textAdapterSourceBean) {
        // A new dialog is built on every tap, using the dialog style and the
        // dialog_want_to_exercise layout.
        dialog = new Dialog(mContext, R.style.dialog);
        View inflate = View.inflate(mContext, R.layout.dialog_want_to_exercise, null);
        dialog.setContentView(inflate);
        inflate.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // The back key can still cancel the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        inflate.findViewById(R.id.bt_go_to_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only starts the section-list request; the new screen opens later, in
                // onNext, after the dialog has been dismissed.
                gotoSectionLearn(type, bookId, unitId, unitName, unitTitle, textAdapterSourceBean.getModuleId(), textAdapterSourceBean.getModuleName());
                dialog.dismiss();
                dialog = null;
            }
        });
        Window dialogWindow = dialog.getWindow();
        // The dialog is centred, and its width is set below from the default display.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // For example, a display 1080 px wide gives a dialog width of (int) 864.0 = 864 px.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialog.show();
    }


    /**
     * Forwards every argument unchanged to gotoSectionLearning.
     */
    private void gotoSectionLearn(int type, int bookId, int unitId, String unitName, String unitTitle, int moduleId, String moduleName) {
        gotoSectionLearning(type, bookId, unitId, unitName, unitTitle, moduleId, moduleName);
    }


    /**
     * Loads the unit's section list and opens the screen for the section whose moduleId matches.
     * onCompleted is empty. A failed request or a reply whose code is not 200 shows a toast.
     */
    private void gotoSectionLearning(final int type, final int bookId, final int unitId, final String unitName, final String unitTitle, final int moduleId, final String moduleName) {
        // The reply arrives through the Subscriber. onNext does all the work, and both failure
        // paths show the same long toast.
        EnglishApi.getInstance().getSectionList(mContext,
                bookId,
                unitId,
                new Subscriber<PracticeSectionInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(PracticeSectionInfo practiceSectionInfo) {
                        // Only code 200 is treated as success; any other code shows the error
                        // toast and opens nothing.
                        if (practiceSectionInfo.code == 200) {
                            int size = practiceSectionInfo.data.getDetailModels().size();
                            // A linear search over the unit's detail models. If no model has the
                            // row's moduleId, the method ends with no screen and no toast.
                            for (int i = 0; i < size; i++) {
                                if (moduleId == practiceSectionInfo.data.getDetailModels().get(i).moduleId) {
                                    // The type value chooses the activity: 1 opens listening, 2
                                    // reading and 3 reciting. Any other value matches no case, and
                                    // the method still returns after the first match.
                                    switch (type) {
                                        case 1:
                                            Intent listenIntent = new Intent();
                                            listenIntent.setClass(mContext, EnSectionListenActivity.class);
                                            // The whole detail-model list goes in as "info", and
                                            // moduleId tells the section screen which entry the
                                            // row refers to.
                                            listenIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                            listenIntent.putExtra("bookId", bookId);
                                            listenIntent.putExtra("unitId", unitId);
                                            listenIntent.putExtra("moduleId", moduleId);
                                            listenIntent.putExtra("unitName", unitName);
                                            listenIntent.putExtra("unitTitle", unitTitle);
                                            mContext.startActivity(listenIntent);
                                            break;
                                        case 2:
                                            Intent readIntent = new Intent();
                                            readIntent.setClass(mContext, EnSectionReadActivity.class);
                                            readIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                            readIntent.putExtra("bookId", bookId);
                                            readIntent.putExtra("unitId", unitId);
                                            readIntent.putExtra("moduleId", moduleId);
                                            readIntent.putExtra("unitName", unitName);
                                            readIntent.putExtra("unitTitle", unitTitle);
                                            mContext.startActivity(readIntent);
                                            break;
                                        case 3:
                                            // The recite Intent carries the same extras as the
                                            // others plus moduleName.
                                            Intent reciteIntent = new Intent();
                                            reciteIntent.setClass(mContext, EnSectionReciteActivity.class);
                                            reciteIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                            reciteIntent.putExtra("bookId", bookId);
                                            reciteIntent.putExtra("moduleId", moduleId);
                                            reciteIntent.putExtra("unitId", unitId);
                                            reciteIntent.putExtra("unitName", unitName);

                                            reciteIntent.putExtra("moduleName", moduleName);
                                            reciteIntent.putExtra("unitTitle", unitTitle);
                                            mContext.startActivity(reciteIntent);
                                            break;
                                    }
                                    // only the first matching section is used
                                    return;
                                }

                            }

                        } else {
                            Toast.makeText(mContext, "出错，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * Holds the nine views of one row, found once when the row is inflated and reused on every
     * later bind of that row.
     */
    class ViewHolder {
        TextView tv_text_item;
        LinearLayout ll_text_read_word;
        TextView tv_read_text_item_result;
        TextView tv_read_text_item;
        TextView tv_read_text_item_average;
        LinearLayout ll_text_recite_word;
        TextView tv_recite_text_item_result;
        TextView tv_recite_text_item;
        TextView tv_recite_text_item_average;
    }
}
