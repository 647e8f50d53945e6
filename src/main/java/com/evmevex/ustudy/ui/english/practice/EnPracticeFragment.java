/*
 * Shows the units of the user's current book as an expandable list, each row opening word, KeWen,
 * dialogue and spell practice screens. onCreateView binds the views and starts a network request
 * for the book's units. A successful reply is stored in practiceUnitInfo, and a message to the
 * weakly referenced handler builds or refreshes the adapter. Failures or a missing network show
 * the error layout, whose reload button repeats the request. The adapter and the row click
 * handlers share expandStatus, one flag per position, and collapse the previously selected row
 * when another one is tapped.
 */
package com.evmevex.ustudy.ui.english.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.ImageResources;
import com.evmevex.ustudy.model.english.PracticeUnitInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogModuleActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionModuleActivity;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.SquareProgressBar;
import com.evmevex.ustudy.widget.ViewExpandAnimation;

import java.lang.ref.WeakReference;

import rx.Subscriber;

/**
 * 单元练习列表
 */

public class EnPracticeFragment extends BaseFragment {
    /**
     * Log tag used by every log call in this file.
     */
    final String TAG = "PracticeModeFragment";
    /**
     * Host activity, cast in onAttach; movePosition posts its scroll back to the UI thread through
     * it.
     */
    EnPracticeActivity myEnPracticeActivity;
    private Context mContext;
    private RelativeLayout netError;
    private TextView reload;
    private ListView listView;
    private PracticeModeListViewAdapter adapter;
    /**
     * One expand flag per list position, created by the adapter constructor and replaced with an
     * all-false array when a reload returns more units.
     */
    private boolean[] expandStatus;
    /**
     * The only message what value that handleMessages reacts to; sent once per successful load.
     */
    final int HANDLER_LOAD_VIEW = 0;
    /**
     * Latest successful reply; getCount, getView and every click handler read its units list, so
     * it must be set before the adapter is built.
     */
    private PracticeUnitInfo practiceUnitInfo;
    /**
     * Created lazily by showLoadDialog and then reused; dismissLoadDialog copes with it still
     * being null.
     */
    private Dialog loadDialog;
    /**
     * Shared by the reload button's press-shrink and release-enlarge calls.
     */
    ScaleAnimation animation = null;

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        this.myEnPracticeActivity = (EnPracticeActivity) activity;
    }

    /**
     * initView must run before inquireBookAllModule, because the request path writes to listView
     * and netError at once when the network is down.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_en_practice, container, false);
        initView(view);
        inquireBookAllModule();
        return view;
    }

    public void initView(View view) {
        netError = view.findViewById(R.id.netError);
        reload = view.findViewById(R.id.reload);
        // Press feedback: shrink on ACTION_DOWN, enlarge on ACTION_UP. Returning false leaves the
        // event unconsumed, so the click listener below still fires.
        reload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonTools.scaleAnimationShrink(animation, v);
                        break;
                    case MotionEvent.ACTION_UP:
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
                // Repeats the whole load; on success handleMessages reuses the existing adapter.
                inquireBookAllModule();
            }
        });
        listView = view.findViewById(R.id.listView);
        // Turns off the list's overscroll effect at both ends.
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the weak reference inside
     * MyHandler lets a queued message be dropped instead of keeping a collected fragment alive.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Runs for messages delivered through MyHandler. For HANDLER_LOAD_VIEW it swaps the error
     * layout for the list and binds practiceUnitInfo to the adapter.
     */
    public void handleMessages(Message msg) {
        switch (msg.what) {
            case HANDLER_LOAD_VIEW:
                listView.setVisibility(View.VISIBLE);
                netError.setVisibility(View.GONE);
                // Only the first successful load creates the adapter. Later loads reuse it, grow
                // expandStatus if needed, set it again on a new list view, and notify it.
                if (adapter == null) {
                    adapter = new PracticeModeListViewAdapter(mContext);
                    listView.setAdapter(adapter);
                } else {
                    // A new array is made only when the reply has more units, and it starts all
                    // false, so every row shows collapsed; 8 stored flags and 10 units give a
                    // fresh boolean[10]. With fewer units the old array and its flags stay.
                    if (expandStatus.length < practiceUnitInfo.data.units.size()) {
                        expandStatus = new boolean[practiceUnitInfo.data.units.size()];
                    }
                    if (listView.getAdapter() != adapter) {
                        listView.setAdapter(adapter);
                    }
                    // Makes the list call getCount and getView again against the new
                    // practiceUnitInfo.
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Reaches the fragment only through a WeakReference and forwards each message to
     * handleMessages; once the fragment has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<EnPracticeFragment> fragmentWeakReference;

        public MyHandler(EnPracticeFragment reference) {
            fragmentWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            EnPracticeFragment reference = fragmentWeakReference.get();
            if (reference == null) {
                return;
            }
            reference.handleMessages(msg);
        }
    }

    /**
     * Dismisses the loading dialog so it is not left showing after the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissLoadDialog();
    }

    /**
     * Toggles only the error layout; the list's visibility is left as it was.
     */
    private void showErrorLayout(boolean show) {
        if (show) {
            netError.setVisibility(View.VISIBLE);
        } else {
            netError.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the unit list for the signed-in user's current book. Without a network it shows the
     * error layout and sends no request; otherwise the subscriber's callbacks dismiss any loading
     * dialog and then either store the reply and post HANDLER_LOAD_VIEW or show the error layout.
     */
    private void inquireBookAllModule() {
        if (!CommonTools.isNetworkAvailable(mContext)) {
            listView.setVisibility(View.GONE);
            netError.setVisibility(View.VISIBLE);
            return;
        }
        // The user id is turned into a string because the current book id is stored per user and
        // looked up by that string.
        String userId = UserInfo.getUserId(mContext) + "";
        int bookId = SharedPreferencesTools.getCurrBookId(mContext, userId);
        EnglishApi.getInstance().getPracticeList(mContext, bookId, new Subscriber<PracticeUnitInfo>() {
            // Nothing to do on completion; all handling happens in onNext and onError.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "返回成功查询全部的Module失败：" + "statusCode:" + e);
                dismissLoadDialog();
                // Hides the list as well, unlike the non-200 path in onNext, which leaves the
                // list's visibility unchanged.
                listView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(PracticeUnitInfo practiceUnitInfo) {
                dismissLoadDialog();
                // Only code 200 counts as success; any other code keeps the previous
                // practiceUnitInfo and shows the error layout.
                if (practiceUnitInfo.code == 200) {
                    showErrorLayout(false);
                    // Stored before the message is sent, so handleMessages always sees this reply
                    // when it builds or refreshes the adapter.
                    EnPracticeFragment.this.practiceUnitInfo = practiceUnitInfo;
                    // Rendering goes through the handler, so the adapter work runs on the
                    // handler's looper thread.
                    handler.sendEmptyMessage(HANDLER_LOAD_VIEW);
                } else {
                    showErrorLayout(true);
                }
            }
        });
    }

    /**
     * Shows a modal loading animation. The dialog object is reused, but its content is inflated
     * again on every call with the rlLoad part hidden. The loading image's background must be an
     * AnimationDrawable or the cast throws, and getActivity() must be non-null, so call this only
     * while attached.
     */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(getActivity(), R.style.CustomProgressDialog);
        }
        View view = View.inflate(getActivity(), R.layout.dialog_network_process, null);
        View rlLoad = view.findViewById(R.id.rlLoad);
        rlLoad.setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView iv = view.findViewById(R.id.loading_inim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getBackground();
        animationDrawable.start();
        loadDialog.show();
        // Touches outside the dialog do not close it.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog was created or it is not showing, so the callbacks and onDetach
     * can call it unconditionally.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Adapter over practiceUnitInfo.data.units. Each row has a top header that toggles a bottom
     * part holding the practice buttons. The adapter remembers the selected and previous positions
     * so that the previously opened row can be collapsed when another is tapped.
     */
    class PracticeModeListViewAdapter extends BaseAdapter {
        private Context aContext;
        private LayoutInflater inflater;
        /**
         * Blocks header taps while an expand or collapse animation runs; set back to true in that
         * animation's end callback.
         */
        private boolean isPossibleClick = true;
        private int expandedIndex = -1;
        /**
         * -1 means no row has been tapped yet.
         */
        private int selectItemPosition = -1;
        /**
         * Position selected before the latest tap; it is -1 until the second tap, so on the first
         * tap the collapse step finds no row and clears no flag.
         */
        private int previousPosition = -1;
        /**
         * Passed by the practice buttons' shared touch listener to the shrink and enlarge calls.
         */
        ScaleAnimation expandAnimation = null;

        public PracticeModeListViewAdapter(Context mContext) {
            this.aContext = mContext;
            inflater = LayoutInflater.from(aContext);
            // The expand flags are sized from the unit list held when the adapter is created, and
            // grown when a later load returns more units. Every bind and click indexes this array
            // by list position.
            expandStatus = new boolean[practiceUnitInfo.data.units.size()];
        }

        // 返回ListView的子项数
        public int getCount() {
            // Requires practiceUnitInfo to be set; the adapter is created only after a successful
            // reply.
            return practiceUnitInfo.data.units.size();
        }

        public void setSelectItemPosition(int position) {
            this.selectItemPosition = position;
        }

        public int getSelectItemPosition() {
            return this.selectItemPosition;
        }

        public void setPreviousPosition(int previousPosition) {
            this.previousPosition = previousPosition;
        }

        public int getPreviousPosition() {
            return this.previousPosition;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; rows read practiceUnitInfo directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        /**
         * Binds one unit row. It reuses or inflates the view holder, tags the header and bottom
         * with the position, and picks colours and icons from the position modulo 4. It then draws
         * the row expanded or collapsed from expandStatus and wires the header toggle and the four
         * practice buttons. Every listener captures mPosition, so a recycled view gets new
         * listeners on each bind.
         */
        @Override
        public View getView(final int mPosition, View convertView, ViewGroup parent) {


            ViewHolder viewHolder;
            // Start time for the three performance log lines in this method.
            long l1 = System.currentTimeMillis();
            Log.i(TAG, mPosition + "1" + "性能测试准备:" + (System.currentTimeMillis() - l1));

            // A fresh view gets a ViewHolder with all its child views looked up once and stored as
            // its tag; a recycled view reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_en_practice_list, null);
                viewHolder = new ViewHolder();
                viewHolder.rlItemTop = convertView.findViewById(R.id.rlItemTop);
                viewHolder.rlItemBottom = convertView.findViewById(R.id.rlItemBottom);
                viewHolder.frameItemIndex = convertView.findViewById(R.id.frameItemIndex);
                viewHolder.frameWord = convertView.findViewById(R.id.frameWord);
                viewHolder.frameKeWen = convertView.findViewById(R.id.frameKeWen);
                viewHolder.frameDialogue = convertView.findViewById(R.id.frameDialogue);
                viewHolder.frameSpell = convertView.findViewById(R.id.frameSpell);
                viewHolder.ivFrameItemIndex = convertView.findViewById(R.id.ivFrameItemIndex);
                viewHolder.ivFrameWord = convertView.findViewById(R.id.ivFrameWord);
                viewHolder.ivFrameKeWen = convertView.findViewById(R.id.ivFrameKeWen);
                viewHolder.ivFrameDialogue = convertView.findViewById(R.id.ivFrameDialogue);
                viewHolder.ivFrameSpell = convertView.findViewById(R.id.ivFrameSpell);
                viewHolder.moduleName = convertView.findViewById(R.id.moduleName);
                viewHolder.moduleTitle = convertView.findViewById(R.id.moduleTitle);
                viewHolder.ivTriangle = convertView.findViewById(R.id.ivTriangle);
                viewHolder.rlFrameWord = convertView.findViewById(R.id.rlFrameWord);
                viewHolder.rlFrameKeWen = convertView.findViewById(R.id.rlFrameKeWen);
                viewHolder.rlFrameDialogue = convertView.findViewById(R.id.rlFrameDialogue);
                viewHolder.rlFrameSpell = convertView.findViewById(R.id.rlFrameSpell);
                viewHolder.rlKeWenFrame = convertView.findViewById(R.id.rlKeWenFrame);
                viewHolder.rlDialogueFrame = convertView.findViewById(R.id.rlDialogueFrame);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Log.i(TAG, mPosition + "2" + "性能测试开始:" + (System.currentTimeMillis() - l1));
            // A recycled view without the bottom part is inflated again
            RelativeLayout itemBottom = convertView.findViewById(R.id.rlItemBottom);
            if (itemBottom == null) {
                Log.i(TAG, "练习滑动展开奔溃了");
                // Repeats the setup from the branch above, so the rest of the method always works
                // on a complete row.
                convertView = inflater.inflate(R.layout.item_en_practice_list, null);
                viewHolder = new ViewHolder();
                viewHolder.rlItemTop = convertView.findViewById(R.id.rlItemTop);
                viewHolder.rlItemBottom = convertView.findViewById(R.id.rlItemBottom);
                viewHolder.frameItemIndex = convertView.findViewById(R.id.frameItemIndex);
                viewHolder.frameWord = convertView.findViewById(R.id.frameWord);
                viewHolder.frameKeWen = convertView.findViewById(R.id.frameKeWen);
                viewHolder.frameDialogue = convertView.findViewById(R.id.frameDialogue);
                viewHolder.frameSpell = convertView.findViewById(R.id.frameSpell);
                viewHolder.ivFrameItemIndex = convertView.findViewById(R.id.ivFrameItemIndex);
                viewHolder.ivFrameWord = convertView.findViewById(R.id.ivFrameWord);
                viewHolder.ivFrameKeWen = convertView.findViewById(R.id.ivFrameKeWen);
                viewHolder.ivFrameDialogue = convertView.findViewById(R.id.ivFrameDialogue);
                viewHolder.ivFrameSpell = convertView.findViewById(R.id.ivFrameSpell);
                viewHolder.moduleName = convertView.findViewById(R.id.moduleName);
                viewHolder.moduleTitle = convertView.findViewById(R.id.moduleTitle);
                viewHolder.ivTriangle = convertView.findViewById(R.id.ivTriangle);
                viewHolder.rlFrameWord = convertView.findViewById(R.id.rlFrameWord);
                viewHolder.rlFrameKeWen = convertView.findViewById(R.id.rlFrameKeWen);
                viewHolder.rlFrameDialogue = convertView.findViewById(R.id.rlFrameDialogue);
                viewHolder.rlFrameSpell = convertView.findViewById(R.id.rlFrameSpell);
                viewHolder.rlKeWenFrame = convertView.findViewById(R.id.rlKeWenFrame);
                viewHolder.rlDialogueFrame = convertView.findViewById(R.id.rlDialogueFrame);

                convertView.setTag(viewHolder);
                itemBottom = convertView.findViewById(R.id.rlItemBottom);
            }

            final RelativeLayout itemTop = convertView.findViewById(R.id.rlItemTop);
            // Tags are position strings such as "3itemBottom" and "3itemTop". They are reset on
            // every bind, so findViewWithTag in the click handlers finds only rows currently bound
            // to that position.
            itemBottom.setTag(mPosition + "itemBottom");
            viewHolder.rlItemTop.setTag(mPosition + "itemTop");
            Log.i(TAG, mPosition + "3" + "性能测试开始:" + (System.currentTimeMillis() - l1));

            // Colours and icons repeat every four rows: position 6 gives index 2, the same as
            // position 2.
            int positionIndex = mPosition % 4;
            // Rows 0 to 3 of PRACTICE_ICONS feed ivFrameWord, ivFrameKeWen, ivFrameDialogue and
            // ivFrameSpell, each row holding four variants picked by positionIndex.
            viewHolder.ivFrameWord.setBackgroundResource(ImageResources.PRACTICE_ICONS[0][positionIndex]);
            viewHolder.ivFrameKeWen.setBackgroundResource(ImageResources.PRACTICE_ICONS[1][positionIndex]);
            viewHolder.ivFrameDialogue.setBackgroundResource(ImageResources.PRACTICE_ICONS[2][positionIndex]);
            viewHolder.ivFrameSpell.setBackgroundResource(ImageResources.PRACTICE_ICONS[3][positionIndex]);
            // Units without a paragraph or dialog hide those buttons; they are shown again
            // explicitly because the view may be recycled from a row that hid them.
            if (!practiceUnitInfo.data.units.get(mPosition).hasParagraph) {
                viewHolder.rlKeWenFrame.setVisibility(View.GONE);
            } else {
                viewHolder.rlKeWenFrame.setVisibility(View.VISIBLE);
            }
            if (!practiceUnitInfo.data.units.get(mPosition).hasDialog) {
                viewHolder.rlDialogueFrame.setVisibility(View.GONE);
            } else {
                viewHolder.rlDialogueFrame.setVisibility(View.VISIBLE);
            }


            // Toggles this row and ignores taps while an animation runs. An expanded row is marked
            // collapsed and recoloured only when its animation ends. A collapsed row is marked
            // expanded, recoloured at once and scrolled. After that, a different previous
            // selection is recoloured and collapsed at once.
            viewHolder.rlItemTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPossibleClick) {
                        isPossibleClick = false;
                        // Shifts the selection history first, so the previous-row step below
                        // compares against this tap: tapping row 2 and then row 5 gives previous 2
                        // and selected 5.
                        setPreviousPosition(getSelectItemPosition());
                        setSelectItemPosition(mPosition);
                        SquareProgressBar frameItemIndex = v.findViewById(R.id.frameItemIndex);
                        final TextView moduleName = v.findViewById(R.id.moduleName);
                        final TextView moduleTitle = v.findViewById(R.id.moduleTitle);
                        final ImageView ivTriangle = v.findViewById(R.id.ivTriangle);

                        if (expandStatus[mPosition]) {
                            expandStatus[mPosition] = false;
                        } else {
                            expandedIndex = mPosition;
                            expandStatus[mPosition] = true;
                            moduleName.setTextColor(getResources().getColor(R.color.white));
                            moduleTitle.setTextColor(getResources().getColor(R.color.white));
                            v.setBackgroundColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]));
                            frameItemIndex.setFrameBackgroundColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]));
                            ivTriangle.setVisibility(View.VISIBLE);
                            // movePosition adds 2 to the value passed, so this scrolls to
                            // mPosition + 1: tapping row 4 scrolls to position 5.
                            movePosition(mPosition - 1);
                        }
                        // Animates this row's bottom, found by its position tag; expandStatus has
                        // already been flipped before the animation starts.
                        View valueAnimatorView = listView.findViewWithTag(mPosition + "itemBottom");
                        ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(valueAnimatorView);
                        valueAnimatorView.startAnimation(viewExpandAnimation);
                        viewExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Re-enables header taps and, for a row that was just collapsed,
                                // restores the default header colours and hides the triangle.
                                isPossibleClick = true;
                                if (!expandStatus[mPosition]) {
                                    moduleName.setTextColor(Color.parseColor("#0b6bb2"));
                                    moduleTitle.setTextColor(Color.parseColor("#777777"));
                                    v.setBackgroundColor(getResources().getColor(R.color.white));
                                    frameItemIndex.setFrameBackgroundColor(getResources().getColor(R.color.white));
                                    ivTriangle.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // Runs when a different row was selected before. If that row is still on
                        // screen, its header is reset and its bottom animated with the true flag.
                        // If it has scrolled away, its views are not found and only its flag is
                        // cleared, so its next bind draws it collapsed. With previous -1 nothing
                        // is found and the guard below skips the flag.
                        if (getSelectItemPosition() != getPreviousPosition()) {
                            final View valueAnimatorPreViewBottom = listView.findViewWithTag(getPreviousPosition() + "itemBottom");
                            final RelativeLayout valueAnimatorPreViewTop = listView.findViewWithTag(getPreviousPosition() + "itemTop");
                            if (valueAnimatorPreViewBottom != null && valueAnimatorPreViewTop != null) {
                                SquareProgressBar frameItemIndex2 = valueAnimatorPreViewTop.findViewById(R.id.frameItemIndex);
                                TextView moduleName2 = valueAnimatorPreViewTop.findViewById(R.id.moduleName);
                                TextView moduleTitle2 = valueAnimatorPreViewTop.findViewById(R.id.moduleTitle);
                                ImageView ivTriangle2 = valueAnimatorPreViewTop.findViewById(R.id.ivTriangle);
                                moduleName2.setTextColor(Color.parseColor("#0b6bb2"));
                                moduleTitle2.setTextColor(Color.parseColor("#777777"));
                                valueAnimatorPreViewTop.setBackgroundColor(getResources().getColor(R.color.white));
                                frameItemIndex2.setFrameBackgroundColor(getResources().getColor(R.color.white));
                                ivTriangle2.setVisibility(View.GONE);
                                ViewExpandAnimation preViewExpandAnimation = new ViewExpandAnimation(valueAnimatorPreViewBottom, true);
                                valueAnimatorPreViewBottom.startAnimation(preViewExpandAnimation);
                                // The listener has no work, because the previous row's header was
                                // already reset above.
                                preViewExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                            if (getPreviousPosition() >= 0) {
                                expandStatus[getPreviousPosition()] = false;
                            }
                        }
                    }
                }
            });
            // PRACTICE_INDEX is indexed by the full position, not positionIndex, so it needs an
            // entry for every unit in the list.
            viewHolder.ivFrameItemIndex.setImageResource(ImageResources.PRACTICE_INDEX[mPosition]);
            // Each practice frame takes the row's two palette colours from PRACTICE_COLORS; the
            // index frame uses the second colour for both.
            viewHolder.frameWord.setFrameAndProgressColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]), Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), 0, 0);
            viewHolder.frameKeWen.setFrameAndProgressColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]), Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), 0, 0);
            viewHolder.frameDialogue.setFrameAndProgressColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]), Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), 0, 0);
            viewHolder.frameSpell.setFrameAndProgressColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]), Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), 0, 0);
            viewHolder.frameItemIndex.setFrameAndProgressColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][1]), 0, 0);
            viewHolder.moduleName.setText(practiceUnitInfo.data.units.get(mPosition).unitName);
            viewHolder.moduleTitle.setText(practiceUnitInfo.data.units.get(mPosition).unitTitle);
            // Draws from expandStatus rather than from the recycled view's look, so a row scrolled
            // back into view keeps its expanded or collapsed state.
            if (expandStatus[mPosition]) {
                viewHolder.rlItemTop.setBackgroundColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]));
                viewHolder.frameItemIndex.setFrameBackgroundColor(Color.parseColor(ImageResources.PRACTICE_COLORS[positionIndex][0]));
                viewHolder.moduleName.setTextColor(getResources().getColor(R.color.white));
                viewHolder.moduleTitle.setTextColor(getResources().getColor(R.color.white));
                viewHolder.ivTriangle.setVisibility(View.VISIBLE);
                // Measures the bottom at an exact width of width minus 10 times density, with
                // unbounded height; width 1080 and density 3 give 1050.
                itemBottom.measure(View.MeasureSpec.makeMeasureSpec((int) (width - 10 * density), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemBottom.getLayoutParams();
                // A zero bottom margin with VISIBLE shows the bottom at full height.
                params.bottomMargin = 0;
                itemBottom.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moduleName.setTextColor(Color.parseColor("#0b6bb2"));
                viewHolder.moduleTitle.setTextColor(Color.parseColor("#777777"));
                viewHolder.ivTriangle.setVisibility(View.GONE);
                viewHolder.rlItemTop.setBackgroundColor(getResources().getColor(R.color.white));
                viewHolder.frameItemIndex.setFrameBackgroundColor(getResources().getColor(R.color.white));
                itemBottom.measure(View.MeasureSpec.makeMeasureSpec((int) (width - 10 * density), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemBottom.getLayoutParams();
                Log.i(TAG, "bottomMargin:" + -itemBottom.getMeasuredHeight() + "-------Height:" + itemBottom.getHeight());
                // A negative bottom margin equal to the measured height, together with GONE, hides
                // the bottom; a measured height of 300 gives a margin of -300.
                params.bottomMargin = -itemBottom.getMeasuredHeight();
                itemBottom.setVisibility(View.GONE);
            }
            // All four buttons share one touch listener for press scaling; it returns false, so
            // their click listeners still run.
            viewHolder.rlFrameWord.setOnTouchListener(touchListener);
            viewHolder.rlFrameDialogue.setOnTouchListener(touchListener);
            viewHolder.rlFrameKeWen.setOnTouchListener(touchListener);
            viewHolder.rlFrameSpell.setOnTouchListener(touchListener);
            viewHolder.rlFrameWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the tap when CommonTools.isFastClick1000 returns true.
                    if (CommonTools.isFastClick1000()) {
                        return;
                    }
                    Log.i(TAG, "单词练习");
                    if (!CommonTools.isNetworkAvailable(aContext)) {
                        Toast.makeText(aContext, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every practice screen gets the same four extras: bookId from the reply
                        // plus the unit's unitName, unitId and unitTitle.
                        Intent intent = new Intent(aContext, EnWordListActivity.class);
                        intent.putExtra("bookId", practiceUnitInfo.data.bookId);
                        intent.putExtra("unitName", practiceUnitInfo.data.units.get(mPosition).unitName);
                        intent.putExtra("unitId", practiceUnitInfo.data.units.get(mPosition).unitId);
                        intent.putExtra("unitTitle", practiceUnitInfo.data.units.get(mPosition).unitTitle);
                        startActivity(intent);
                    }
                }
            });

            viewHolder.rlFrameKeWen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs before the fast-click check, unlike the other buttons, so repeated taps
                    // are still logged.
                    Log.i(TAG, "课文练习");
                    if (CommonTools.isFastClick1000()) {
                        return;
                    }

                    if (!CommonTools.isNetworkAvailable(aContext)) {
                        Toast.makeText(aContext, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Checked again here even though the button is hidden for such units; a
                        // toast explains why nothing opens.
                        if (!practiceUnitInfo.data.units.get(mPosition).hasParagraph) {
                            Toast.makeText(aContext, "本Module没有课文练习", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(aContext, EnSectionModuleActivity.class);
                            intent.putExtra("bookId", practiceUnitInfo.data.bookId);
                            intent.putExtra("unitName", practiceUnitInfo.data.units.get(mPosition).unitName);
                            intent.putExtra("unitId", practiceUnitInfo.data.units.get(mPosition).unitId);
                            intent.putExtra("unitTitle", practiceUnitInfo.data.units.get(mPosition).unitTitle);
                            startActivity(intent);
                        }
                    }
                }
            });

            viewHolder.rlFrameSpell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonTools.isFastClick1000()) {
                        return;
                    }
                    // Opens without the network check that the other three buttons make.
                    Intent intent = new Intent(aContext, EnSpellActivity.class);
                    intent.putExtra("bookId", practiceUnitInfo.data.bookId);
                    intent.putExtra("unitName", practiceUnitInfo.data.units.get(mPosition).unitName);
                    intent.putExtra("unitId", practiceUnitInfo.data.units.get(mPosition).unitId);
                    intent.putExtra("unitTitle", practiceUnitInfo.data.units.get(mPosition).unitTitle);
                    startActivity(intent);
                }
            });

            viewHolder.rlFrameDialogue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonTools.isFastClick1000()) {
                        return;
                    }
                    if (!CommonTools.isNetworkAvailable(aContext)) {
                        Toast.makeText(aContext, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same pattern as the KeWen button, but gated on hasDialog.
                        if (!practiceUnitInfo.data.units.get(mPosition).hasDialog) {
                            Toast.makeText(aContext, "本Module没有对话练习", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(aContext, EnDialogModuleActivity.class);
                            intent.putExtra("bookId", practiceUnitInfo.data.bookId);
                            intent.putExtra("unitName", practiceUnitInfo.data.units.get(mPosition).unitName);
                            intent.putExtra("unitId", practiceUnitInfo.data.units.get(mPosition).unitId);
                            intent.putExtra("unitTitle", practiceUnitInfo.data.units.get(mPosition).unitTitle);
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Shrinks the button on press and enlarges it on release, cancel or outside touch, so a
         * gesture that ends off the button does not leave it shrunk. Returns false so clicks still
         * fire.
         */
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonTools.scaleAnimationShrink(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_UP:
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        CommonTools.scaleAnimationEnlarge(expandAnimation, v);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        /**
         * ListView中每一个Item要显示的控件对象，将它们定义成成员变量
         */
        class ViewHolder {
            private RelativeLayout rlItemTop;
            private RelativeLayout rlItemBottom;
            private SquareProgressBar frameItemIndex;
            private SquareProgressBar frameWord;
            private SquareProgressBar frameKeWen;
            private SquareProgressBar frameDialogue;
            private SquareProgressBar frameSpell;
            private TextView moduleName;
            private TextView moduleTitle;
            private ImageView ivFrameItemIndex;
            private ImageView ivFrameWord;
            private ImageView ivFrameKeWen;
            private ImageView ivFrameDialogue;
            private ImageView ivFrameSpell;
            private ImageView ivTriangle;
            private RelativeLayout rlFrameWord;
            private RelativeLayout rlFrameKeWen;
            private RelativeLayout rlFrameDialogue;
            private RelativeLayout rlFrameSpell;
            private RelativeLayout rlKeWenFrame;
            private RelativeLayout rlDialogueFrame;
        }

        /**
         * Scrolls the list to toPosition + 2 after a 390 ms pause taken on a new worker thread,
         * which keeps the UI thread free. It then posts the smooth scroll, with offset 0 over 250
         * ms, to the UI thread through the activity. If the sleep throws, the stack trace is
         * printed and no scroll happens.
         */
        private void movePosition(final int toPosition) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final int mPosition = toPosition + 2;
                        Thread.sleep(390);
                        myEnPracticeActivity.runOnUiThread(new Runnable() {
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
