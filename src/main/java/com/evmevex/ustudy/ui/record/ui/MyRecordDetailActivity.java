/*
 * Lists one unit's saved recordings as expanded groups in an ExpandableListView and lets the user
 * switch among three content types, play items, and select them for deletion or sharing. The
 * language, grade and unit come from the launching Intent. initData loads the first type through
 * changeDataSource, which asks MyRecordHelper for a folder path and item list and hands them to
 * MoreUnitAdapter. createTypePresenter then binds the three tab buttons to a Chinese or English
 * presenter, whose selection callback reloads the list through onTypeSelected. The bottom buttons
 * form a small state machine: their current labels decide what a tap does, the isEnterEdit and
 * isEnterShare flags lock the tabs, and resetUI restores the default labels.
 */
package com.evmevex.ustudy.ui.record.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.control.MyRecordHelper;
import com.evmevex.ustudy.ui.record.control.MyRecordUnitCNTypePresenter;
import com.evmevex.ustudy.ui.record.control.MyRecordUnitENTypePresenter;
import com.evmevex.ustudy.ui.record.model.UnitBean;
import com.evmevex.ustudy.utils.LogUtil;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.utils.ZipCompressorByAnt;

import java.io.File;
import java.util.ArrayList;

public class MyRecordDetailActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MyRecordDetailActivity.class.getSimpleName();

    private TextView textView_title;
    private ImageView imageView_go_back;
    private TextView button_text;
    private TextView button_word;
    private TextView button_dialogue;
    private TextView bt_select;
    private Button button_share;
    private Button button_edit;
    private ExpandableListView el_list;
    private TextView tv_bottom_line;//底部的线
    private LinearLayout ll_bottom;//底部编辑分享按钮区域
    private TextView topLine;// 顶部分区线
    private MyRecordUnitENTypePresenter mENTypePresenter;
    private MyRecordUnitCNTypePresenter mCNTypePresenter;
    private ArrayList<UnitBean> dataSource;//数据源
    /**
     * Holds a presenter type constant. Chinese starts at CN_RECORD_TYPE_TEXT and English at
     * EN_RECORD_TYPE_WORD. It is also the last path segment when a whole type folder is deleted.
     */
    private int contentType;//内容类型：英语1-3，语文4-6

    private SingleAudioPresenter player;//音频播放
    private MoreUnitAdapter mMoreUnitAdapter;//适配器

    private Context mContext;
    private RelativeLayout rl_empty;//没录音文件或者文件夹下载得为空的提示-白色背景
    /**
     * Set only by bt_select and cleared by resetUI. It is forwarded to the adapter and decides
     * whether a delete removes the whole folder.
     */
    private boolean isSelectAll;//控制全选或者取消全选逻辑切换，底部的全选按钮点击后状态切换标识
    /**
     * While this flag or isEnterShare is true, the three tab buttons ignore taps, so the list
     * cannot change under a selection.
     */
    private boolean isEnterEdit;//控制是否可以点击底部按钮标识，“编辑”状态标识
    private boolean isEnterShare;//控制是否可以点击底部按钮标识，“分享”状态标识

    private String language;
    private String grade;
    private String unit;
    /**
     * Folder of the current content type, refreshed by each changeDataSource call. When it is
     * empty, the share and edit buttons return at once.
     */
    private String path;

    private MyRecordDetailActivity activity;

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity. It is given to the adapter. A message with what == 1 rebuilds the list for the
     * current contentType, and other values are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://重新加载数据
                    changeDataSource(contentType);
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData relabels the tab buttons and changeDataSource
        // toggles views. createTypePresenter runs last because it needs the language read in
        // initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myrecord_unit_list_layout);
        initView();
        initData();
        createTypePresenter();
    }

    /**
     * Looks up every view and routes all clicks to this activity's onClick. The list's divider and
     * group indicator are removed.
     */
    private void initView() {
        textView_title = findViewById(R.id.textView_title);
        imageView_go_back = findViewById(R.id.imageView_go_back);
        imageView_go_back.setOnClickListener(this);

        button_word = findViewById(R.id.button_word);
        button_word.setOnClickListener(this);
        button_text = findViewById(R.id.button_text);
        button_text.setOnClickListener(this);
        button_dialogue = findViewById(R.id.button_dialogue);
        button_dialogue.setOnClickListener(this);

        bt_select = findViewById(R.id.bt_select);
        bt_select.setOnClickListener(this);
        button_share = findViewById(R.id.button_share);
        button_share.setOnClickListener(this);
        button_edit = findViewById(R.id.button_edit);
        button_edit.setOnClickListener(this);
        el_list = findViewById(R.id.el_list);
        topLine = findViewById(R.id.tv_div_line);
        el_list.setDivider(null);
        el_list.setGroupIndicator(null);

        rl_empty = findViewById(R.id.rl_empty);
        tv_bottom_line = findViewById(R.id.tv_bottom_line);
        ll_bottom = findViewById(R.id.ll_bottom);

    }

    /**
     * Reads the Intent extras, chooses the starting content type, builds the audio player and
     * loads the first list.
     */
    private void initData() {
        mContext = this;
        language = getIntent().getStringExtra("language");
        // For Chinese, the three tabs are relabeled as text, characters and words, and the list
        // starts on the text type. Any other language value keeps the layout labels and starts on
        // the word type.
        if ("chinese".equals(language)){
            contentType = MyRecordUnitCNTypePresenter.CN_RECORD_TYPE_TEXT;
            button_word.setText("课文");
            button_text.setText("生字");
            button_dialogue.setText("词语");
        }else{
            contentType = MyRecordUnitENTypePresenter.EN_RECORD_TYPE_WORD;
        }
        grade = getIntent().getStringExtra("grade");
        unit = getIntent().getStringExtra("unit_folder_name");
        // The unit extra must be present, because split is called on it directly. The title shows
        // the part before the first underscore, so a folder named "Unit1_abc" shows "Unit1".
        String[] split = unit.split("_");
        textView_title.setText(split[0]);
        // The player must exist before changeDataSource, because a newly created adapter receives
        // this player.
        player = new SingleAudioPresenter();
        player.init(mContext);
        player.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                // On playback completion the adapter is refreshed so the rows can redraw their
                // play state.
                mMoreUnitAdapter.notifyDataSetChanged();
            }
        });
        changeDataSource(contentType);
        isSelectAll = false;

        // mkdir creates only the last directory level, so this succeeds only if the parent folders
        // already exist.
        File file = new File(Constants.RECORD_SDCARD_REPLAY_TMP_PATH);
        if (!file.exists()){
            file.mkdir();
        }
    }

    /**
     * 创建按钮处理类
     */
    private void createTypePresenter() {
        // Only one presenter is created, chosen by the same language test that onClick uses, so
        // the other presenter field stays null and is never called.
        if ("chinese".equals(language)){
            mCNTypePresenter = new MyRecordUnitCNTypePresenter(this);
            mCNTypePresenter.setmTvText(button_word);
            mCNTypePresenter.setmTvChar(button_text);
            mCNTypePresenter.setmTvWord(button_dialogue);
            // Both presenters' callbacks go to onTypeSelected, which gives the two languages one
            // reload path.
            mCNTypePresenter.setmOnTypeSelectedListener(new MyRecordUnitCNTypePresenter.OnCNTypeSelectedListener() {
                @Override
                public void onCNTypeSelected(int contentType) {
                    onTypeSelected(contentType);
                }
            });
            mCNTypePresenter.init();
        }else{
            mENTypePresenter = new MyRecordUnitENTypePresenter(this);
            mENTypePresenter.setmTvWord(button_word);
            mENTypePresenter.setmTvText(button_text);
            mENTypePresenter.setmTvDialog(button_dialogue);
            mENTypePresenter.setmOnTypeSelectedListener(new MyRecordUnitENTypePresenter.OnENTypeSelectedListener() {
                @Override
                public void onENTypeSelected(int contentType) {
                    onTypeSelected(contentType);
                }
            });
            mENTypePresenter.init();
        }
    }

    /**
     * 监听内容切换
     * @param contentType 选中的内容类型
     */
    private void onTypeSelected(int contentType) {
        // Selecting the tab already shown does nothing. A new type stops playback first, so no row
        // keeps playing audio from the old list, then reloads the list and leaves any selection
        // mode.
        if (this.contentType == contentType) return;

        this.contentType = contentType;
        if (mMoreUnitAdapter != null) mMoreUnitAdapter.stopPlaying();   //停止播放
        changeDataSource(this.contentType);
        resetUI();  //重置UI
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground. onDestroy repeats the stop and
        // then releases the player.
        player.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stop();
        player.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView_go_back:
                finish();
                break;
            // Tab mapping by language: for Chinese, button_word shows text, button_text shows
            // characters and button_dialogue shows words. For English the same buttons show word,
            // text and dialog. Each tab only asks its presenter to select; the reload comes back
            // through onTypeSelected.
            case R.id.button_word:
                if (!isEnterEdit && !isEnterShare){
                    if ("chinese".equals(language)){//课文
                        mCNTypePresenter.selected(MyRecordUnitCNTypePresenter.CN_RECORD_TYPE_TEXT);
                    }else{
                        mENTypePresenter.selected(MyRecordUnitENTypePresenter.EN_RECORD_TYPE_WORD);
                    }
                }
                break;
            case R.id.button_text:
                if (!isEnterEdit && !isEnterShare){
                    if ("chinese".equals(language)){//生字
                        mCNTypePresenter.selected(MyRecordUnitCNTypePresenter.CN_RECORD_TYPE_CHAR);
                    }else{
                        mENTypePresenter.selected(MyRecordUnitENTypePresenter.EN_RECORD_TYPE_TEXT);
                    }
                }
                break;
            case R.id.button_dialogue:
                if (!isEnterEdit && !isEnterShare){
                    if ("chinese".equals(language)){//词语
                        mCNTypePresenter.selected(MyRecordUnitCNTypePresenter.CN_RECORD_TYPE_WORD);
                    }else{
                        mENTypePresenter.selected(MyRecordUnitENTypePresenter.EN_RECORD_TYPE_DIALOG);
                    }
                }
                break;
            case R.id.bt_select:
                // Flips the select-all state and its label, for example from "select all" to
                // "cancel all", and pushes the new state to the adapter.
                if (isSelectAll){
                    isSelectAll = false;
                    bt_select.setText(getResources().getString(R.string.my_record_select_all));
                }else{
                    isSelectAll = true;
                    bt_select.setText(getResources().getString(R.string.my_record_cancel_all));
                }

                mMoreUnitAdapter.setSelectAllStatus(isSelectAll);
                break;
            case R.id.button_share:
                // Share and edit both return early when there is no list or no folder.
                if(dataSource == null || dataSource.size() == 0
                        || StringUtil.isEmpty(path)) return;//异常情况保护

                mMoreUnitAdapter.stopPlaying();
                // While a selection mode is active, this button reads "取消" and acts as cancel. It
                // hides the checkboxes, clears the adapter's share list and drops both mode flags.
                // Otherwise it starts share selection and relabels button_edit with the share
                // text, so that button's next tap runs shareRecord.
                if("取消".equals(button_share.getText())){//等同于取消编辑或者返回
                    mMoreUnitAdapter.setShowSelect(false);
                    resetUI();
                    if (mMoreUnitAdapter.getShareList() != null && mMoreUnitAdapter.getShareList().size() > 0){
                        mMoreUnitAdapter.getShareList().clear();
                    }

                    isEnterShare = false;//取消分享
                    isEnterEdit = false;//取消删除
                }else{
                    mMoreUnitAdapter.setShowSelect(true);
                    imageView_go_back.setVisibility(View.GONE);
                    bt_select.setVisibility(View.VISIBLE);
                    button_edit.setText(getResources().getString(R.string.myrecord_bottom_share));
                    button_share.setText("取消");
                    isEnterShare = true;//进入分享选择状态
                }
                break;
            case R.id.button_edit:
                if(dataSource == null || dataSource.size() == 0
                        || StringUtil.isEmpty(path)) return;//异常情况保护
                // Playback is stopped in the player and in the adapter before any files are
                // touched.
                player.stop();
                mMoreUnitAdapter.stopPlaying();
                // The edit button's label picks one of three actions. "删除" deletes the selected
                // items, or the whole type folder after select-all. The edit label enters delete
                // selection. The share label sends the selection through shareRecord.
                if("删除".equals(button_edit.getText())){
                    if (!mMoreUnitAdapter.isSelectItem()){//没有选中文件
                        // When nothing is selected, a toast is shown for 2000 ms and the delete
                        // mode stays active.
                        ToastUtil.show(this,getResources().getString(R.string.my_record_tip_select_item),2000);
                    }else{
                        if (isSelectAll){//全选
                            showDelAllFileDialog();
                        }else{
                            showDelFileDialog();
                        }
                    }
                }else if(getResources().getString(R.string.myrecord_bottom_edit).equals(button_edit.getText())){
                    isEnterEdit = true;//进入删除选择状态
                    mMoreUnitAdapter.setShowSelect(true);
                    imageView_go_back.setVisibility(View.GONE);
                    bt_select.setVisibility(View.VISIBLE);
                    button_share.setText("取消");
                    button_edit.setText("删除");
                }else if (getResources().getString(R.string.myrecord_bottom_share).equals(button_edit.getText())){
                    isEnterShare = true;//进入分享选择状态
                    mMoreUnitAdapter.setShowSelect(false);
                    shareRecord();
                }
                break;
        }
    }

    /**
     * 右上角按钮全选对应的删除当前单元文件
     */
    private void showDelAllFileDialog() {
        CustomCompleteDelDirDialog.Builder builder = new CustomCompleteDelDirDialog.Builder(mContext);
        builder.setTitle(R.string.myrecord_del_dialog_title);
        builder.setMessage(R.string.mycord_del_dialog_content);
        builder.setPositiveButton(mContext.getResources().getString(R.string.myrecord_del_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The user id defaults to 0 when none is stored.
                        int userId = UserInfo.getUserInfo(YyxxApplication.getInstance(), "id", 0);
                        //组装要删除的文件夹全路径
                        StringBuilder item = new StringBuilder(Constants.RECORD_SDCARD_FILE_PATH);
                        item.append(userId).append(File.separator)
                                .append(language).append(File.separator)
                                .append(grade).append(File.separator)
                                .append(unit).append(File.separator)
                                .append(contentType);

                        File file = new File(item.toString());

                        MyRecordHelper.getSingleton().delDir(file);//删除path路径下所有文件
                        // The list is emptied in place and handed back to the adapter. The empty
                        // view then replaces the list and the bottom bar, because the folder no
                        // longer has any recordings.
                        if (dataSource != null){
                            dataSource.clear();
                            mMoreUnitAdapter.setmDataSource(dataSource);
                        }
                        el_list.setVisibility(View.GONE);
                        topLine.setVisibility(View.GONE);
                        rl_empty.setVisibility(View.VISIBLE);
                        tv_bottom_line.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);

                        resetUI();
                        isEnterEdit = false;//停止删除
                    }
                });
        builder.setNegativeButton(mContext.getResources().getString(R.string.myrecord_del_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Reuses the dialog_none_wifi layout and relabels its buttons as yes and no with the delete
     * prompt.
     */
    private void showDelFileDialog(){
        View view = null;
        final Dialog dialog = new Dialog(this,R.style.dialog);
        view = View.inflate(this, R.layout.dialog_none_wifi, null);

        dialog.setContentView(view);
        Button bt_ok = view.findViewById(R.id.ok);
        Button bt_cancel = view.findViewById(R.id.cancel);
        TextView tv_title = view.findViewById(R.id.dialog_promote1);
        TextView tv_detail = view.findViewById(R.id.dialog_promote2);
        bt_ok.setText("是");
        bt_cancel.setText("否");
        tv_title.setText(R.string.myrecord_del_dialog_title);
        tv_detail.setText(R.string.mycord_del_dialog_content);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected items are handled through the adapter's clearShareList. The empty
                // view is shown only when the adapter's data source has no groups left afterwards.
                mMoreUnitAdapter.clearShareList();
                if (mMoreUnitAdapter.getmDataSource().size() <= 0 ){//子列表 没有内容
                    el_list.setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                    tv_bottom_line.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);

                }
                dialog.dismiss();

                // After confirming, both the labels and the adapter leave selection mode. The edit
                // flag is cleared last.
                resetUI();
                mMoreUnitAdapter.setShowSelect(false);
                isEnterEdit = false;//停止删除
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the path to send, or null when the list is null or empty.
     */
    private String share(ArrayList<String> shareFiles){
        String shareFilePath = null;
        if (shareFiles != null && shareFiles.size() > 0){
            // When there is more than one file, the whole RECORD_SDCARD_CACHE_FILE_PATH directory
            // is zipped, not the listed paths themselves. The zip is named from the current
            // millisecond time, so repeated shares do not overwrite each other.
            if (shareFiles.size() > 1){//多个文件,打包,返回压缩包的路径
                File file = new File(Constants.RECORD_SDCARD_ZIP_FILE_PATH);
                if (!file.exists()){
                    file.mkdir();
                }
                shareFilePath = Constants.RECORD_SDCARD_ZIP_FILE_PATH + System.currentTimeMillis() + ".zip";
                ZipCompressorByAnt zc = new ZipCompressorByAnt(shareFilePath);
                zc.compress(Constants.RECORD_SDCARD_CACHE_FILE_PATH);
            }else if (shareFiles.size() == 1){//只有一个文件
                // A single file is shared as it is, without compression.
                shareFilePath =  shareFiles.get(0);
            }else if(shareFiles.size() < 1){//没有符合分享的文件
                ToastUtil.showShort(mContext,getResources().getString(R.string.share_empty_tip));
            }
        }
        return shareFilePath;
    }

    /**
     * 分享处理
     */
    private void shareRecord() {
        // MyRecordHelper turns the adapter's share list into the file paths to send. That list
        // also decides below whether one file or a zip is offered.
        ArrayList<String> shareArray = MyRecordHelper.getSingleton().getNeedCompressorFileName(mMoreUnitAdapter.getShareList());

        String path = share(shareArray);
        LogUtil.d(TAG,"shareRecord run -> " + path);
        // An empty result cancels sharing: a toast is shown, the labels are reset, the share flag
        // is cleared and the selection is dropped.
        if (StringUtil.isEmpty(path)){
            ToastUtil.showShort(mContext,"分享路径异常，请稍后再试！");
            resetUI();//重置底部按钮和导航栏按钮的状态
            isEnterShare = false;//停止分享
            if (mMoreUnitAdapter.getShareList() != null){
                mMoreUnitAdapter.getShareList().clear();
            }
            return;
        }
        File shareFile = new File(path);
        long size = shareFile.length();

        // The limit uses integer division on whole MiB. A 10.9 MiB file gives 10 and is allowed,
        // while 11 MiB gives 11 and is refused.
        if ((size / 1024 / 1024) > 10){
            ToastUtil.showLong(mContext,"分享文件大小不能超过10M");
            resetUI();//重置底部按钮和导航栏按钮的状态
            isEnterShare = false;//停止分享
            if (mMoreUnitAdapter.getShareList() != null){
                mMoreUnitAdapter.getShareList().clear();
            }
            return;
        }

        //调用系统分享文件
        //只有一个文件，按分享文件处理
        if (shareArray.size() == 1){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                Uri uri = FileProvider.getUriForFile(this,
                        this.getPackageName()+".fileProvider",
                        shareFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(shareFile));
            }

            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "文件分享");
            intent.putExtra(Intent.EXTRA_TEXT, "我想分享给你我的文件。");
            startActivity(Intent.createChooser(intent, "分享"));
        }else{//多个文件，分享压缩包
            // The zip is sent the same way, only with a wildcard MIME type.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                Uri uri = FileProvider.getUriForFile(this,
                        this.getPackageName()+".fileProvider",
                        new File(path));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
            }

            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "文件分享");
            intent.putExtra(Intent.EXTRA_TEXT, "我想分享给你我的文件。");
            startActivity(Intent.createChooser(intent, "分享"));
        }
        //分享后重置分享状态
        resetUI();//重置底部按钮和导航栏按钮的状态
        if (mMoreUnitAdapter.getShareList() != null){
            mMoreUnitAdapter.getShareList().clear();
        }
        isEnterShare = false;//停止分享
    }

    /**
     * 根据录音类型更新数据并刷新ExpandableListView
     */
    private void changeDataSource(int type) {
        // Resolves the folder for the given type. An empty path shows the empty view and hides the
        // bottom bar.
        path = MyRecordHelper.getSingleton().getFilePath(language, grade, unit, type);
        LogUtil.d(TAG, "changeDataSource -> path -> " + path);

        if (!StringUtil.isEmpty(path)){
            // The old list is cleared in place before being replaced. Until setmDataSource runs,
            // the adapter holds that emptied list.
            if (dataSource != null){
                dataSource.clear();
            }
            dataSource = MyRecordHelper.getSingleton().getUnitItemsList(mContext,path);
            // A null item list shows the empty view but leaves the bottom bar's visibility
            // unchanged.
            if (dataSource == null){
                el_list.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                rl_empty.setVisibility(View.VISIBLE);
                return;
            }

            tv_bottom_line.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            el_list.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            rl_empty.setVisibility(View.GONE);

            // The adapter is created once, with the first folder path, the player and the handler.
            // Later loads only swap its data source.
            if(mMoreUnitAdapter == null){
                mMoreUnitAdapter = new MoreUnitAdapter(mContext,dataSource, path, player, handler);
                el_list.setAdapter(mMoreUnitAdapter);
            }else{
                mMoreUnitAdapter.setmDataSource(dataSource);
            }
            LogUtil.d(TAG, "changeDataSource -> SIZE -> " + dataSource.size());
            // Expands every group so that all items of the unit are visible without extra taps.
            for (int i = 0; i < dataSource.size(); i++) {
                el_list.expandGroup(i);
            }
        }else{
            el_list.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            rl_empty.setVisibility(View.VISIBLE);
            tv_bottom_line.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        }

    }

    /**
     * 重置编辑、分享的异常状态，恢复默认状态
     */
    private void resetUI() {
        // Restores the default labels, hides bt_select and shows the back arrow. It does not clear
        // isEnterEdit, isEnterShare or the adapter's checkbox mode; each caller does that itself.
        button_edit.setText(getResources().getString(R.string.myrecord_bottom_edit));
        button_share.setText(getResources().getString(R.string.myrecord_bottom_share));
        bt_select.setText(getResources().getString(R.string.my_record_select_all));
        isSelectAll = false;

        bt_select.setVisibility(View.GONE);
        imageView_go_back.setVisibility(View.VISIBLE);

    }
}
