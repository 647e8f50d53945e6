// Stand-in for com.phoenix.baselib's BasePresenter (a private module, not served by any registry here):
// keeps the presenter's subscriptions and shows a server's error message.
package com.phoenix.baselib.ui.mvp;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter {
    protected Context mContext;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BasePresenter() {
    }

    protected void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    protected void showNetErrorMsg(int code, String msg) {
        Toast.makeText(mContext, TextUtils.isEmpty(msg) ? "请求失败(" + code + ")" : msg, Toast.LENGTH_SHORT).show();
    }
}
