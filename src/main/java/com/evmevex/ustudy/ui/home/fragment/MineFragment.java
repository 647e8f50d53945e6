/*
 * The user tab: fills the name, school, role and head image from stored user values, and sends
 * eight rows to one click handler that opens the matching screen. The message row first fetches
 * the latest notice and opens it only if one comes back. A receiver registered in onCreateView and
 * unregistered in onDestroyView re-runs showUser, so the header follows profile changes made on
 * other screens.
 */
package com.evmevex.ustudy.ui.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.user.Notice;
import com.evmevex.ustudy.ui.record.ui.MyRecordListActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePhoneActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePwdActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeSchoolActivity;
import com.evmevex.ustudy.ui.user.me.MessageActivity;
import com.evmevex.ustudy.ui.user.me.ServiceCenterActivity;
import com.evmevex.ustudy.ui.user.me.SettingsActivity;
import com.evmevex.ustudy.ui.user.me.UserInfoActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;

import rx.Subscriber;

/**
 * 个人中心: the signed-in user and the entries to the profile, message, recordings, account and
 * settings screens. The user shown is refreshed on every "REFRESH_USER_INFO" broadcast.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept from onAttach and used as the context for stored values, receiver registration and
     * intents.
     */
    private Activity mActivity;
    private ImageView mIvHead;
    private TextView mTvName, mTvSchool, mTvRole;

    /**
     * Only re-reads the stored values; the broadcast's extras are not used.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Pushes the top bar down by the status bar height, so it does not sit under the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(view.findViewById(R.id.top));
        mIvHead = view.findViewById(R.id.iv_mine_head);
        mTvName = view.findViewById(R.id.tv_mine_name);
        mTvSchool = view.findViewById(R.id.tv_mine_school);
        mTvRole = view.findViewById(R.id.tv_mine_role);
        int[] rows = {R.id.rl_mine_info, R.id.rl_mine_message, R.id.rl_mine_record, R.id.rl_mine_change_pwd,
                R.id.rl_mine_change_phone, R.id.rl_mine_change_school, R.id.rl_mine_service, R.id.rl_mine_settings};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        // Fills the header once here; later changes arrive through the receiver.
        showUser();
        IntentFilter filter = new IntentFilter("REFRESH_USER_INFO");
        // From Android 13, an export flag is passed. RECEIVER_NOT_EXPORTED means broadcasts from
        // other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mRefreshReceiver, filter);
        }
        return view;
    }

    private void showUser() {
        // Missing values show as empty text.
        mTvName.setText(UserInfo.getUserInfo(mActivity, "name", ""));
        mTvSchool.setText(UserInfo.getUserInfo(mActivity, "schoolName", ""));
        // Any user who is not a student is shown as a teacher.
        mTvRole.setText(UserInfo.isStudent(mActivity) ? "学生" : "教师");
        UserInfo.setUserInfo(mActivity, mIvHead);
    }

    @Override
    public void onClick(View v) {
        // An if/else chain on the clicked row's id; clicks on other views do nothing.
        int id = v.getId();
        if (id == R.id.rl_mine_info) {
            UserInfoActivity.go(mActivity);
        } else if (id == R.id.rl_mine_message) {
            showNotice();
        } else if (id == R.id.rl_mine_record) {
            // The recordings of the current book's language
            Intent intent = new Intent(mActivity, MyRecordListActivity.class);
            // The detail screens read this "language_type" value as the folder "chinese" or
            // "english".
            intent.putExtra("language_type", SharedPreferencesTools.getIsCnUser(mActivity) ? "chinese" : "english");
            startActivity(intent);
        } else if (id == R.id.rl_mine_change_pwd) {
            startActivity(new Intent(mActivity, ChangePwdActivity.class));
        } else if (id == R.id.rl_mine_change_phone) {
            startActivity(new Intent(mActivity, ChangePhoneActivity.class));
        } else if (id == R.id.rl_mine_change_school) {
            startActivity(new Intent(mActivity, ChangeSchoolActivity.class));
        } else if (id == R.id.rl_mine_service) {
            startActivity(new Intent(mActivity, ServiceCenterActivity.class));
        } else if (id == R.id.rl_mine_settings) {
            startActivity(new Intent(mActivity, SettingsActivity.class));
        }
    }

    /**
     * Fetches the latest notice and opens it in MessageActivity.
     */
    private void showNotice() {
        UxueUserApi.getInstance().getNotice(mActivity, new Subscriber<Notice>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any failure, whatever its cause, shows the same network message.
                ToastUtil.showShort(mActivity, "网络有问题，请稍后再试!");
            }

            @Override
            public void onNext(Notice notice) {
                // The notice is opened only when the response has code 200 and non-null data;
                // anything else shows "no messages". The notice itself is passed as the intent
                // extra.
                if (notice != null && notice.getCode() == 200 && notice.getData() != null) {
                    Intent intent = new Intent(mActivity, MessageActivity.class);
                    intent.putExtra("message", notice);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(mActivity, "暂无消息");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so each view created holds exactly one
        // registration.
        mActivity.unregisterReceiver(mRefreshReceiver);
    }
}
