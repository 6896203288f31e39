/*
 * Personal-centre screen: shows the logged-in user's avatar, phone, real name with a verification
 * badge, coupon and invitation counts and a message icon, or placeholder text when no token is
 * stored. Data loads the first time the tab becomes visible, on pull-to-refresh, and on login or
 * register events. getUserDataWithAPI fetches member info, saves or updates the UserModel in
 * LitePal by uid, and posts an updateUserInfoEvent. The fragment receives that event itself, and
 * that is the step that writes the model into the views. Entries that need an account start
 * LoginActivity for a result when no token exists; the legal, help and settings entries open
 * without one.
 */
package com.britevik.fmd.fragment.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.common.ImageLoadTool;
import com.britevik.common.widget.CircleImageView;
import com.britevik.fmd.R;
import com.britevik.fmd.WebActivity;
import com.britevik.fmd.WebActivity_;
import com.britevik.fmd.activity.Login.LoginActivity_;
import com.britevik.fmd.activity.person.CashOrderActivity_;
import com.britevik.fmd.activity.person.CouponActivity_;
import com.britevik.fmd.activity.person.HelpCentreActivity_;
import com.britevik.fmd.activity.person.InviteFriendsActivity_;
import com.britevik.fmd.activity.person.SettingActivity_;
import com.britevik.fmd.activity.person.UserInfoActivity_;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.event.UserEvent;
import com.britevik.fmd.fragment.common.BaseLazyFragment;
import com.britevik.fmd.model.UserModel;
import com.britevik.fmd.utils.PrefsUtil;
import com.britevik.fmd.utils.VersionUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

@EFragment(R.layout.fragment_person)
public class PersonFragment extends BaseLazyFragment{


    /** 登陆  */
    private final static int LOGIN_RESULT = 100;

    @ViewById
    ImageView message_btn;

    @ViewById    CircleImageView img_head;
    @ViewById
    TextView name_TV, phone_TV, coupon_tv, yaoqing_tv, banben_text;
    @ViewById ImageView iv_shiming;
    @ViewById TwinklingRefreshLayout refresh;

    private UserModel userModel;

    @AfterViews
    void init() {
        // Pull-down reloads the profile. getUserDataWithAPI ends the refresh on every path,
        // including the early return when no token exists.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getUserData();
            }

        });

    }

    @Click
    void login_Rela() {
        // A null token means logged out and sends the user to login; any stored token opens the
        // user info screen. The invite, coupon and borrowings entries use the same check.
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            UserInfoActivity_.intent(getContext()).start();
        }
    }

    @Override
    public void onFirstUserVisible() {
        getUserData();
        // Reading the version name can throw; on failure the label is just left unchanged.
        try {
            banben_text.setText("当前版本号："+VersionUtils.getVersionName(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    /**
     * Local data is read first, then the API call refreshes it.
     */
    void getUserData() {
        // 获取本地数据。
        getUserDataWithLocal();
        // 更新数据。
        getUserDataWithAPI();

    }

    /**
     * Empty for now, so the screen is filled only by the API path or by events.
     */
    void getUserDataWithLocal() {
    }

    void setUserInfoToView() {
        // The filled view needs both a token and a model. A stored token with no model yet falls
        // into the logged-out branch.
        if (PrefsUtil.getString(getContext(), "token") != null && userModel != null) {
            ImageLoader.getInstance().displayImage(userModel.getHeadImg(), img_head, ImageLoadTool.options);
            phone_TV.setText(userModel.getMobile());

            if (!TextUtils.isEmpty(userModel.getTrueName())) {
                name_TV.setText(userModel.getTrueName());
                name_TV.setVisibility(View.VISIBLE);
                iv_shiming.setVisibility(View.VISIBLE);
            } else {
                name_TV.setVisibility(View.GONE);
                iv_shiming.setVisibility(View.GONE);
            }
            // For example, couponSum 3 shows "3张" and friendSum 5 shows "已邀请5位".
            coupon_tv.setText(userModel.getCouponSum() + "张");
            yaoqing_tv.setText("已邀请" + userModel.getFriendSum() + "位");

            // Status 0 shows the plain message icon; any other value shows the red one.
            if (userModel.getStatus() == 0) {
                message_btn.setImageResource(R.mipmap.icon_news);
            } else {
                message_btn.setImageResource(R.mipmap.icon_news_red);
            }
        } else {
            //未登录
            phone_TV.setText("请点击登录");
            name_TV.setVisibility(View.GONE);
            iv_shiming.setVisibility(View.GONE);
            // An empty URL resets the avatar through the same loader options used for real images.
            ImageLoader.getInstance().displayImage("", img_head, ImageLoadTool.options);
            coupon_tv.setText("0张");
            yaoqing_tv.setText("已邀请0位");
            message_btn.setImageResource(R.mipmap.icon_news);
        }

    }

    /**
     * 没有登录的时候就不需要请求数据
     */
    void getUserDataWithAPI() {
        // With no token, no request is made: the logged-out state is drawn and the spinner stopped
        // at once.
        if (PrefsUtil.getString(getContext(), "token") == null) {
            setUserInfoToView();
            refresh.finishRefreshing();
            return;
        }
        new APIManager().member_MemberInfo(getContext(), new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object object) {
                refresh.finishRefreshing();
                // A null result skips saving but still posts the event with a null model. The
                // event handler then draws the logged-out state.
                userModel = (UserModel) object;
                if (userModel != null) {
                    // Looks up a stored row with the same uid. If none exists, the model is
                    // inserted and its uid is saved under user_id; otherwise that row is updated
                    // by its local id, so a repeat fetch does not insert a second row.
                    UserModel userModellocal = DataSupport.where("uid = ?", "" + userModel.getUID()).findFirst(UserModel.class);
                    // 保存登录信息
                    if (userModellocal == null) {
                        // 添加
                        userModel.save();
                        PrefsUtil.setString(context, "user_id", userModel.getUID() + "");
                        Log.e("1", "添加--------->> user");
                    } else {
                        // 修改
                        userModel.update(userModellocal.getId());
                        Log.e("1", "修改-------->> user");
                    }
                    DataSupport.findAll(UserModel.class);
                }
                // The views are not set here. This post reaches onMessage(updateUserInfoEvent) on
                // the main thread, which stores the model and draws it.
                EventBus.getDefault().post(new UserEvent.updateUserInfoEvent(userModel));
            }

            @Override
            public void Failure(Context context, JSONObject jo) {
                // On failure the views keep what they last showed.
                refresh.finishRefreshing();
            }
        });
    }


    @Click
    void invite_Liner() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            InviteFriendsActivity_.intent(getContext()).start();
        }
    }

    @Click
    void coupon_linear() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            CouponActivity_.intent(getContext()).money(0).start();
        }
    }

    // 我的借款
    @Click
    void MyBorrowings_Rela() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            CashOrderActivity_.intent(getContext()).start();
        }
    }

    @Click
    void law_Rela() {
        WebActivity_.intent(getContext()).pagePolicyCode(WebActivity.PagePolicyCode.Liability).start();
    }

    @Click
    void help_Rela() {
        // 帮助中心
        HelpCentreActivity_.intent(this).start();
    }

    //设置
    @Click
    void set_Rela() {
        SettingActivity_.intent(getContext()).start();
    }

    /**
     * Login and register both rerun the full local-then-API load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.loginEvent event){
        getUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.registerEvent event){
        getUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.updateUserInfoEvent event){
        userModel = event.userModel;
        setUserInfoToView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, so events posted before the tab is first shown still reach this
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
