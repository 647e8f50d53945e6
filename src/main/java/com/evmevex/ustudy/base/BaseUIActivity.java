/*
 * Gives each screen one load dialog, shown by showLoadDialog and hidden by dismissLoadDialog.
 * Subclasses must set up their presenters in initPresenter. onDestroy dismisses a dialog that is
 * still showing before the activity goes away.
 */
package com.evmevex.ustudy.base;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evmevex.ustudy.R;

/**
 * Screen with a shared load dialog. Subclasses make their presenters in initPresenter, called
 * from onCreate.
 */
public abstract class BaseUIActivity extends BaseActivity {

    private Dialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter runs inside super.onCreate, so in a subclass it comes before any code that
        // follows the subclass's super.onCreate call.
        initPresenter();
    }

    public abstract void initPresenter();

    /**
     * 显示正在加载网络数据的 dialog
     */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        // A fresh view replaces the dialog's content on every call, so the animation starts over,
        // while the Dialog object itself is reused.
        View view = View.inflate(this, R.layout.dialog_network_process, null);
        view.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView loadingImg = view.findViewById(R.id.loading_inim);
        // The cast requires the loading_inim background in the layout to be an animation-list
        // drawable.
        AnimationDrawable drawable = (AnimationDrawable) loadingImg.getBackground();
        drawable.start();
        loadDialog.show();
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭正在加载网络数据的 dialog
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, while the activity's window is still attached.
        dismissLoadDialog();
        super.onDestroy();
    }
}
