/*
 * Shows the practice units of the user's current book as an expandable list, and opens a practice
 * screen for a chosen unit and practice type. inquireBookAllModule checks the network, reads the
 * current book id for the user and asks ChineseApi for the unit list. A code-200 response is
 * stored in practiceUnitInfo and drives the adapter; no network or an error hides the list and
 * shows netError, and any other code shows netError. The adapter keeps expandStatus, one flag per
 * unit, plus a selected and a previous position, so tapping a row's top toggles it open and
 * collapses the row selected before it. getView redraws every row from these flags, and each of
 * the four buttons in a row's bottom panel starts its own activity with the book and unit ids.
 */
package com.evmevex.ustudy.ui.chinese.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.ImageResources;
import com.evmevex.ustudy.model.chinese.CnPracticeUnitInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.character.CnCharListActivity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordListActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.ViewExpandAnimation;

import rx.Subscriber;

public class CnPracticeFragment extends BaseFragment {

    final String TAG = "CnPracticeFragment";
    /**
     * Set in onAttach and used for the network check, the API call, preferences and toasts, so it
     * is only valid once the fragment is attached.
     */
    private Context mContext;

    private ListView listView;

    private boolean[] expandStatus; // 当前位置下拉状态
    private PracticeModeListViewAdapter adapter;
    /**
     * Last response whose code was 200. The adapter reads units from it on every getCount and
     * getView call, so it must be set before the adapter is created.
     */
    private CnPracticeUnitInfo practiceUnitInfo;
    /**
     * Created on the first showLoadDialog call and then reused; the response callbacks and onStop
     * dismiss it.
     */
    private Dialog loadDialog;
    private RelativeLayout netError;
    private TextView reload;
    private ScaleAnimation animation = null;
    /**
     * The host activity. movePosition uses it to run the scroll on the UI thread.
     */
    private CnPracticeActivity myCnPracticeActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        myCnPracticeActivity = (CnPracticeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_en_practice, container, false);
        initView(view);
        inquireBookAllModule();
        return view;
    }

    public void initView(View view) {
        netError = (RelativeLayout) view.findViewById(R.id.netError);
        reload = (TextView) view.findViewById(R.id.reload);
        reload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the event is not consumed, and the click listener below still
                // gets the tap after the shrink and enlarge feedback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 缩小
                        CommonTools.scaleAnimationShrink(animation, v);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 放大
                        CommonTools.scaleAnimationEnlarge(animation, v);
                        break;
                }
                return false;
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "reload");
                // Runs the whole query again. If an adapter already exists, a code-200 reply
                // refreshes it instead of making a new one.
                inquireBookAllModule();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Changes only netError; the list's own visibility is left to the caller.
     */
    private void showErrorLayout(boolean status) {
        if (status) {
            netError.setVisibility(View.VISIBLE);
        } else {
            netError.setVisibility(View.GONE);
        }
    }

    /**
     * Results come back through the Subscriber, and onCompleted does nothing, so every UI change
     * happens in onError or onNext.
     */
    private void inquireBookAllModule() {
        // When offline, no request is made and no dialog is involved; the list is hidden and the
        // error layout offers reload.
        if (!CommonTools.isNetworkAvailable(mContext)) {
            listView.setVisibility(View.GONE);
            netError.setVisibility(View.VISIBLE);
            return;
        }

        // Prefixing with an empty string turns the numeric user id into the String key that
        // getCurrBookId expects.
        String userId = "" + UserInfo.getUserId(mContext);
        int currBookId = SharedPreferencesTools.getCurrBookId(mContext, userId);
        ChineseApi.getInstance().getPracticeList(mContext, currBookId, new Subscriber<CnPracticeUnitInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i(TAG, "返回成功查询全部的Module失败：" + "statusCode:" + throwable);
                dismissLoadDialog();
                listView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(final CnPracticeUnitInfo cnPracticeUnitInfo) {
                // The dialog is closed before the code is checked, so it closes for both success
                // and failure codes.
                dismissLoadDialog();
                // Only 200 counts as success. Any other code shows netError but leaves the list's
                // visibility and the previous practiceUnitInfo as they were.
                if (cnPracticeUnitInfo.code == 200) {
                    showErrorLayout(false);
                    practiceUnitInfo = cnPracticeUnitInfo;
                    // 列表设置
                    listView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    // The adapter is created once, on the first code-200 response. Later reloads
                    // keep it, resize expandStatus, clear the selection, set it again on a new
                    // list view and notify it, so getCount re-reads the new unit list.
                    if (adapter == null) {
                        adapter = new PracticeModeListViewAdapter(mContext);
                        listView.setAdapter(adapter);
                    } else {
                        // This must happen before notifyDataSetChanged, because getView indexes
                        // expandStatus by position. Example: with an old 5-unit array and a new
                        // 8-unit list, binding row 6 would run past the array. A fresh array also
                        // draws every row collapsed after a reload.
                        expandStatus = new boolean[practiceUnitInfo.data.units.size()];
                        // With the selection at -1, the next tap copies -1 into previousPosition.
                        // The lookup for the "-1itemBottom" tag then finds nothing, so no stale
                        // row is collapsed.
                        adapter.setSelectItemPosition(-1);
                        if (listView.getAdapter() != adapter) {
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showErrorLayout(true);
                }

            }
        });
    }

    /**
     * 显示网络等待loadingview
     */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(getActivity(), R.style.CustomProgressDialog);
        }
        View view = View.inflate(getActivity(), R.layout.dialog_network_process, null);
        View rlLoad = view.findViewById(R.id.rlLoad);
        rlLoad.setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView imLoad = (ImageView) view.findViewById(R.id.loading_inim);
        AnimationDrawable animationDrawable = (AnimationDrawable) imLoad.getBackground();
        animationDrawable.start();
        loadDialog.show();
        // This is set after show, and it governs touches outside the dialog from then on.
        loadDialog.setCanceledOnTouchOutside(false);//点击 loading view 外是否关闭
    }

    /**
     * 关闭网络loadingview
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing())
            loadDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissLoadDialog();
    }


    /**
     * Rows are the units of practiceUnitInfo. The adapter reads the fragment's fields directly, so
     * it is an inner class tied to this fragment.
     */
    private class PracticeModeListViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context aContext;
        /**
         * Shared by all rows. It is false from a top tap until that row's expand animation ends,
         * so taps on any row are ignored while one animates.
         */
        private boolean isPossibleClick = true;

        /**
         * Row tapped most recently, or -1 for none. previousPosition holds the row selected before
         * it, which is the one collapsed on the next tap.
         */
        private int selectItemPosition = -1;
        private int previousPosition = -1;

        /**
         * Passed as is to the CommonTools scale helpers by touchListener.
         */
        ScaleAnimation expandAnimation = null;

        /*触摸缩放动画*/
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        // 放大
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // 缩小
                        CommonTools.scaleAnimationShrink(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // 放大
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 放大
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                }
                return false;
            }
        };


        /**
         * Needs practiceUnitInfo to be non-null. The fragment only creates the adapter in onNext,
         * after that field is assigned.
         */
        private PracticeModeListViewAdapter(Context context) {
            this.aContext = context;
            this.inflater = LayoutInflater.from(context);
            // 展开状态初始化
            expandStatus = new boolean[practiceUnitInfo.data.units.size()];
        }

        @Override
        public int getCount() {
            // Reads the live list each time, so notifyDataSetChanged after a new response picks up
            // the new unit count.
            return practiceUnitInfo.data.units.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads units straight from practiceUnitInfo by position, so no item object is
            // returned here.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private void setSelectItemPosition(int currentPosition) {
            this.selectItemPosition = currentPosition;
        }

        private int getSelectItemPosition() {
            return selectItemPosition;
        }

        private void setPreviousPosition(int previousPosition) {
            this.previousPosition = previousPosition;
        }

        private int getPreviousPosition() {
            return previousPosition;
        }

        @Override
        public View getView(final int mPosition, View convertView, ViewGroup viewGroup) {
            // l marks the time getView was entered; the three numbered logs print the milliseconds
            // elapsed since then.
            long l = System.currentTimeMillis();
            Log.i(TAG, mPosition + "1性能测试准备:" + (System.currentTimeMillis() - l));
            ViewHolder holder = null;
            // Standard holder reuse: a new view caches its children in a ViewHolder tag, and a
            // recycled view reads them back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cn_practice_list, null);
                holder = new ViewHolder();
                holder.rlItemTop = (RelativeLayout) convertView.findViewById(R.id.rlItemTop);
                holder.rlItemBottom = (RelativeLayout) convertView.findViewById(R.id.rlItemBottom);
                holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                holder.moduleName = (TextView) convertView.findViewById(R.id.moduleName);
                holder.moduleTitle = (TextView) convertView.findViewById(R.id.moduleTitle);
                holder.ivTriangle = (ImageView) convertView.findViewById(R.id.ivTriangle);
                holder.btnParagraph = convertView.findViewById(R.id.btn_paragraph);
                holder.btnChar = convertView.findViewById(R.id.btn_char);
                holder.btnWord = convertView.findViewById(R.id.btn_word);
                holder.btnDictation = convertView.findViewById(R.id.btn_dictation);
                holder.layoutParagraph = convertView.findViewById(R.id.layout_paragraph);
                holder.layoutChar = convertView.findViewById(R.id.layout_char);
                holder.layoutWord = convertView.findViewById(R.id.layout_word);
                holder.layoutDictation = convertView.findViewById(R.id.layout_dictation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.i(TAG, mPosition + "2性能测试开始:" + (System.currentTimeMillis() - l));
            // The bottom panel is looked up again in the view itself rather than taken from the
            // holder. When it is missing, the row is inflated afresh below.
            RelativeLayout item_bottom = (RelativeLayout) convertView.findViewById(R.id.rlItemBottom);
            // 复用的视图中找不到底部布局时，重新创建条目视图
            if (item_bottom == null) {
                Log.i(TAG, "练习滑动展开奔溃了");
                convertView = inflater.inflate(R.layout.item_cn_practice_list, null);
                holder = new ViewHolder();
                holder.rlItemTop = (RelativeLayout) convertView.findViewById(R.id.rlItemTop);
                holder.rlItemBottom = (RelativeLayout) convertView.findViewById(R.id.rlItemBottom);
                holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                holder.moduleName = (TextView) convertView.findViewById(R.id.moduleName);
                holder.moduleTitle = (TextView) convertView.findViewById(R.id.moduleTitle);
                holder.ivTriangle = (ImageView) convertView.findViewById(R.id.ivTriangle);
                holder.btnParagraph = convertView.findViewById(R.id.btn_paragraph);
                holder.btnChar = convertView.findViewById(R.id.btn_char);
                holder.btnWord = convertView.findViewById(R.id.btn_word);
                holder.btnDictation = convertView.findViewById(R.id.btn_dictation);
                holder.layoutParagraph = convertView.findViewById(R.id.layout_paragraph);
                holder.layoutChar = convertView.findViewById(R.id.layout_char);
                holder.layoutWord = convertView.findViewById(R.id.layout_word);
                holder.layoutDictation = convertView.findViewById(R.id.layout_dictation);
                convertView.setTag(holder);
                item_bottom = (RelativeLayout) convertView.findViewById(R.id.rlItemBottom);
            }
            // Tags follow the position being bound, so the click code can find a row's views
            // through listView.findViewWithTag. Example: binding row 3 tags "3itemBottom" and
            // "3itemTop", and a recycled view is retagged on each bind.
            item_bottom.setTag(mPosition + "itemBottom");
            holder.rlItemTop.setTag(mPosition + "itemTop");
            Log.i(TAG, mPosition + "3性能测试开始:" + (System.currentTimeMillis() - l));
            // These flags are read at bind time and made final so the top click listener can
            // capture them for this position.
            final boolean hasParagraph = practiceUnitInfo.data.units.get(mPosition).hasParagraph;
            final boolean hasChar = practiceUnitInfo.data.units.get(mPosition).hasChar;
            final boolean hasWords = practiceUnitInfo.data.units.get(mPosition).hasWords;
            final boolean hasDictation = practiceUnitInfo.data.units.get(mPosition).hasDictation;
            // 显隐情况
            holder.layoutParagraph.setVisibility(hasParagraph ? View.VISIBLE : View.GONE);
            holder.layoutChar.setVisibility(hasChar ? View.VISIBLE : View.GONE);
            holder.layoutWord.setVisibility(hasWords ? View.VISIBLE : View.GONE);
            holder.layoutDictation.setVisibility(hasDictation ? View.VISIBLE : View.GONE);

            /*列表滑动部分设置*/
            holder.rlItemTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // true 代表下拉，false 代表收缩
                    if (!(hasParagraph || hasChar || hasWords || hasDictation)) {
                        ToastUtil.showShort(mContext, "本课无数据");
                        return;
                    }
                    // Closes the gate until onAnimationEnd below reopens it, which drops rapid
                    // double taps.
                    if (isPossibleClick) {
                        isPossibleClick = false;
                    } else {
                        return;
                    }
                    // Records the old selection before overwriting it; the collapse step further
                    // down uses it.
                    previousPosition = getSelectItemPosition();
                    setSelectItemPosition(mPosition);
                    // view is this row's rlItemTop, so these lookups find the same views the
                    // holder refers to.
                    final TextView moduleName = (TextView) view.findViewById(R.id.moduleName);
                    final TextView moduleTitle = (TextView) view.findViewById(R.id.moduleTitle);
                    final ImageView ivTriangle = (ImageView) view.findViewById(R.id.ivTriangle);
                    // 当前位置展开状态
                    if (expandStatus[mPosition]) {
                        expandStatus[mPosition] = false;
                    } else {
                        expandStatus[mPosition] = true;
                        moduleName.setTextColor(getResources().getColor(R.color.white));
                        moduleTitle.setTextColor(getResources().getColor(R.color.white));
                        view.setBackgroundColor(Color.parseColor("#20b1f7"));
                        ivTriangle.setVisibility(View.VISIBLE);
                        // movePosition adds 2, so the list scrolls to the row after the tapped
                        // one. Example: tapping row 4 passes 3, and the scroll target is row 5.
                        movePosition(mPosition - 1);
                    }
                    // The bottom panel is found by its position tag, which getView set on the last
                    // bind of this position.
                    View itemBottom = listView.findViewWithTag(mPosition + "itemBottom");
                    Animation animation = new ViewExpandAnimation(itemBottom);
                    itemBottom.startAnimation(animation);
                    // 添加动画监听
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isPossibleClick = true;
                            if (!expandStatus[mPosition]) {
                                String title = practiceUnitInfo.data.units.get(mPosition).title;
                                moduleName.setTextColor(Color.parseColor(TextUtils.isEmpty(title) ? "#333333" : "#999999"));
                                moduleTitle.setTextColor(Color.parseColor("#333333"));
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                ivTriangle.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Tapping the same row twice gives equal positions, so nothing else is
                    // collapsed. Example: tapping row 2 and then row 5 makes previous 2, and the
                    // "2itemBottom" panel is closed.
                    if (getSelectItemPosition() != getPreviousPosition()) {
                        // 收起前一个
                        final View previousItemBottom = listView.findViewWithTag(getPreviousPosition() + "itemBottom");
                        final RelativeLayout previousItemTop = (RelativeLayout) listView.findViewWithTag(getPreviousPosition() + "itemTop");

                        if (previousItemBottom != null && previousItemTop != null) {
                            TextView previousModuleName = (TextView) previousItemTop.findViewById(R.id.moduleName);
                            TextView previousModuleTitle = (TextView) previousItemTop.findViewById(R.id.moduleTitle);
                            ImageView previousTriangle = (ImageView) previousItemTop.findViewById(R.id.ivTriangle);

                            String title = practiceUnitInfo.data.units.get(getPreviousPosition()).title;
                            previousModuleName.setTextColor(Color.parseColor(TextUtils.isEmpty(title) ? "#333333" : "#999999"));
                            previousModuleTitle.setTextColor(Color.parseColor("#333333"));
                            previousItemTop.setBackgroundColor(getResources().getColor(R.color.white));
                            previousTriangle.setVisibility(View.GONE);
                            // The two-argument ViewExpandAnimation form is the one used here to
                            // close the previous row's panel.
                            Animation collapseAnimation = new ViewExpandAnimation(previousItemBottom, true);
                            previousItemBottom.startAnimation(collapseAnimation);
                            collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        // Skips the -1 "no previous row" value, which would otherwise index
                        // outside expandStatus.
                        if (getPreviousPosition() >= 0) {
                            expandStatus[getPreviousPosition()] = false;
                        }
                    }
                }
            });
            // The index shown to the user is 1-based: position 0 shows "1".
            holder.tvIndex.setText((mPosition + 1) + "");
            holder.moduleName.setText(practiceUnitInfo.data.units.get(mPosition).unitName);
            String title = practiceUnitInfo.data.units.get(mPosition).title;
            // With no title, the title view is hidden and the name is drawn larger at 18sp; with a
            // title, the name drops to 14sp.
            if (TextUtils.isEmpty(title)) {
                holder.moduleTitle.setVisibility(View.GONE);
                holder.moduleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                holder.moduleTitle.setVisibility(View.VISIBLE);
                holder.moduleTitle.setText(title);
                holder.moduleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            // An expanded row gets the highlight colors and a bottom panel with zero margin. In
            // both branches the panel is measured at an exact width of width minus 10 times
            // density, and a height spec of 0, which is MeasureSpec.UNSPECIFIED, lets it report
            // its full content height.
            if (expandStatus[mPosition]) {
                holder.rlItemTop.setBackgroundColor(Color.parseColor(ImageResources.PRACTICE_COLORS[0][0]));
                holder.moduleName.setTextColor(getResources().getColor(R.color.white));
                holder.moduleTitle.setTextColor(getResources().getColor(R.color.white));
                holder.ivTriangle.setVisibility(View.VISIBLE);
                RelativeLayout itemBottom = holder.rlItemBottom;
                int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (width - 10 * density), View.MeasureSpec.EXACTLY);
                int heightSpec = 0;
                itemBottom.measure(widthSpec, heightSpec);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemBottom.getLayoutParams();
                layoutParams.bottomMargin = 0;
                itemBottom.setVisibility(View.VISIBLE);
            } else {
                holder.moduleName.setTextColor(Color.parseColor(TextUtils.isEmpty(title) ? "#333333" : "#999999"));
                holder.moduleTitle.setTextColor(Color.parseColor("#333333"));
                holder.ivTriangle.setVisibility(View.GONE);
                holder.rlItemTop.setBackgroundColor(getResources().getColor(R.color.white));
                RelativeLayout itemBottom = holder.rlItemBottom;
                int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (width - 10 * density), View.MeasureSpec.EXACTLY);
                int heightSpec = 0;
                itemBottom.measure(widthSpec, heightSpec);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemBottom.getLayoutParams();
                Log.i(TAG, "bottomMargin:" + (-itemBottom.getMeasuredHeight()) + "-------Height:" + itemBottom.getHeight());
                // A collapsed panel keeps a negative bottom margin equal to its measured height
                // and is GONE. Example: a panel measuring 240 px gets bottomMargin -240.
                layoutParams.bottomMargin = (-itemBottom.getMeasuredHeight());
                itemBottom.setVisibility(View.GONE);
            }

            // 按钮点击监听
            holder.btnParagraph.setOnTouchListener(touchListener);
            holder.btnWord.setOnTouchListener(touchListener);
            holder.btnChar.setOnTouchListener(touchListener);
            holder.btnDictation.setOnTouchListener(touchListener);

            // The click handlers re-read the unit's flag at click time rather than using the ones
            // captured above, and only then call onTypeClick with the matching activity.
            holder.btnParagraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "课文练习");
                    boolean hasParagraph = practiceUnitInfo.data.units.get(mPosition).hasParagraph;
                    if (!hasParagraph) {
                        Toast.makeText(aContext, "本课没有课文练习", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onTypeClick(mPosition, 1, CnParagraphActivity.class);

                }
            });
            holder.btnChar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "生字练习");
                    boolean hasChar = practiceUnitInfo.data.units.get(mPosition).hasChar;
                    if (!hasChar) {
                        Toast.makeText(aContext, "本课没有生字练习", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onTypeClick(mPosition, 2, CnCharListActivity.class);
                }
            });
            holder.btnWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean hasWords = practiceUnitInfo.data.units.get(mPosition).hasWords;
                    if (!hasWords) {
                        Toast.makeText(aContext, "本课没有词语练习", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onTypeClick(mPosition, 3, CnWordListActivity.class);
                }
            });
            holder.btnDictation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean hasDictation = practiceUnitInfo.data.units.get(mPosition).hasDictation;
                    if (!hasDictation) {
                        Toast.makeText(aContext, "本课没有听写练习", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onTypeClick(mPosition, 4, CnDictationActivity.class);
                }
            });
            return convertView;
        }

        /**
         * Drops the click if CommonTools.isFastClick1000 reports a repeat, and stops with a toast
         * when offline. Otherwise it starts cls with the book id and the unit's name, title and id
         * as extras, and the fragment's startActivity launches it.
         */
        private void onTypeClick(int mPosition, int type, Class<? extends Activity> cls) {
            if (CommonTools.isFastClick1000()) {
                return;
            }
            if (!CommonTools.isNetworkAvailable(aContext)) {
                Toast.makeText(aContext, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(aContext, cls);
            intent.putExtra("bookId", practiceUnitInfo.data.bookId);
            intent.putExtra("unitName", practiceUnitInfo.data.units.get(mPosition).unitName);
            intent.putExtra("title", practiceUnitInfo.data.units.get(mPosition).title);
            intent.putExtra("unitId", practiceUnitInfo.data.units.get(mPosition).unitId);
            startActivity(intent);
        }


        /**
         * Caches one row's child views so that recycled rows skip findViewById. It is stored as
         * the row view's tag.
         */
        class ViewHolder {
            private RelativeLayout rlItemTop;
            private RelativeLayout rlItemBottom;
            private TextView tvIndex;
            private TextView moduleName;
            private TextView moduleTitle;
            private ImageView ivTriangle;
            private View btnParagraph;
            private View btnChar;
            private View btnWord;
            private View btnDictation;
            private View layoutParagraph;
            private View layoutChar;
            private View layoutWord;
            private View layoutDictation;
        }

        /**
         * 延时后将列表平滑滚动到 position + 2 处
         */
        private void movePosition(final int position) {

            // A new thread per call waits 390 ms and then posts a 250 ms smooth scroll that puts
            // the target row at the top. The target is computed before the wait, and an exception
            // during the wait is only printed, so no scroll happens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int mPosition = position + 2;
                        Thread.sleep(390);
                        myCnPracticeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(mPosition, 0, 250);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
