/*
 * Shows the home screen as either a list of loan products or a status card for the user's current
 * loan, chosen by login state and the loan status the server returns. initStatus is the entry
 * point: it refreshes the unread badge and reloads the product list, and for a logged-in user it
 * asks for the loan status, whose callback calls showView to switch layouts. The pull-to-refresh
 * layouts and the loan and login events all lead back into initStatus or applyStatus. loanStatus,
 * loanid, kfQQ and statusTipString are written by the status callback and read by showView and the
 * button handler. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.britevik.fmd.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevik.common.BlankViewDisplay;
import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.fmd.R;
import com.britevik.fmd.WebActivity;
import com.britevik.fmd.WebActivity_;
import com.britevik.fmd.activity.Login.LoginActivity_;
import com.britevik.fmd.activity.certification.NecessaryActivity_;
import com.britevik.fmd.activity.loan.RepaymentActivity_;
import com.britevik.fmd.activity.person.MessageActivity_;
import com.britevik.fmd.adapter.HomeMenuAdapter;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.cEnum.LoanStatus;
import com.britevik.fmd.customview.NoScrollListView;
import com.britevik.fmd.event.LoanEvent;
import com.britevik.fmd.event.UserEvent;
import com.britevik.fmd.fragment.common.BaseLazyFragment;
import com.britevik.fmd.model.LoanTermModel;
import com.britevik.fmd.model.UserModel;
import com.britevik.fmd.utils.MatchUtil;
import com.britevik.fmd.utils.PrefsUtil;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseLazyFragment {

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_status, tv_remark, tv_num;
    @ViewById
    View blankLayout;
    @ViewById
    NoScrollListView JE_listView;
    @ViewById
    TwinklingRefreshLayout refresh,refresh_status;
    @ViewById
    RelativeLayout rtl_jk;
    @ViewById
    ImageView img_shenhe;
    @ViewById
    Button btn_status;
    @ViewById
    ImageView iv_message;

    /**
     * Last member info fetched by getPerInfo; its getStatus() value is used as the unread-message
     * count on the badge, and the message events change that count locally.
     */
    private UserModel userModel;

    /**
     * Shared by reference with menuAdapter, so it is cleared and refilled in place rather than
     * replaced; a new list object would not reach the adapter.
     */
    private List<LoanTermModel> menuModels = new ArrayList<>();
    /**
     * Holds at most the one item last tapped, because it is cleared before each add; it is handed
     * to NecessaryActivity_ as a Serializable.
     */
    private List<LoanTermModel> optionalModels = new ArrayList<>();


    HomeMenuAdapter menuAdapter;
    LoanTermModel placeholderModel;
    /**
     * Reset to -1 before each status request, so a failed or rejected request leaves -1 rather
     * than the previous status when showView runs.
     */
    int loanStatus;   // 状态
    int loanid;       // 借款ID
    String kfQQ;      // 客服信息
    private String statusTipString = "";


    /**
     * Runs once the views are injected: it wires the adapter, both refresh layouts and item
     * clicks, then calls initStatus for the first load.
     */
    @AfterViews
    void initMainView() {
        mToolbarTitleTV.setText("飞马贷");
        placeholderModel = new LoanTermModel();
        placeholderModel.setUseYHQ(0);
        placeholderModel.setMoney(1000);
        placeholderModel.setImgBgUrl("");
        placeholderModel.setStatus(2);
        placeholderModel.setDesc("请先登录");

        menuAdapter = new HomeMenuAdapter(getContext(), menuModels, R.layout.item_home_menu);
        JE_listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        // Only one of refresh and refresh_status is visible at a time, but both reload everything
        // through initStatus, and both are finished in every list callback.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                initStatus();
            }
        });

        initRefresh(refresh_status, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                initStatus();
            }
        });

        JE_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A status of 2 on the item, or no stored token, sends the user to the login
                // prompt instead of any flow.
                final LoanTermModel model = menuModels.get(i);
                if (model.getStatus() == 2 || PrefsUtil.getString(getContext(), "token") == null) {
                    Global.AlertLogin(getContext());
                } else {
                    // Clearing first keeps exactly one model in the list, so the next screen gets
                    // only the tapped product.
                    if (optionalModels.size()>0){
                        optionalModels.clear();
                    }
                    optionalModels.add(model);
                    // Status 0 opens the certification flow. Status 1 only shows the text from
                    // getCertIDS, and both dialog buttons do nothing. Other statuses get no
                    // response.
                    if (model.getStatus() == 0) {
                        NecessaryActivity_.intent(getContext()).optionalModels((Serializable) optionalModels).start();
                    }
                    if (model.getStatus() == 1) {
                        DialogUIUtils.showAlert(getActivity(), "提示", model.getCertIDS(), new DialogUIListener() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {

                            }
                        }).show();
                    }
                }
            }
        });
        initStatus();
    }

    /**
     * With no token it only resets the message icon. Otherwise it fetches member info and sets the
     * badge: 0 hides it, 5 shows "5", and 150 is capped to "99". A failed request hides the badge.
     */
    void getPerInfo() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            iv_message.setImageResource(R.mipmap.icon_news);
        } else {
            new APIManager().member_MemberInfo(getContext(), new APIManager.APIManagerInterface.common_object() {
                @Override
                public void Success(Context context, Object model) {
                    userModel = (UserModel) model;
                    if (userModel != null) {
                        if (userModel.getStatus() == 0) {
                            tv_num.setVisibility(View.GONE);
                        } else {
                            tv_num.setVisibility(View.VISIBLE);
                            if (userModel.getStatus() > 99) {
                                tv_num.setText("99");
                            } else {
                                tv_num.setText("" + userModel.getStatus());
                            }
                        }
                    }
                }

                @Override
                public void Failure(Context context, JSONObject response) {
                    tv_num.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A logged-out user is sent to login with request code 100; a logged-in user opens the message
     * list.
     */
    @Click
    void iv_message() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(100);
        } else {
            MessageActivity_.intent(this).start();
        }
    }

    @Click
    void iv_wh() {
        WebActivity_.intent(getContext()).pagePolicyCode(WebActivity.PagePolicyCode.JieKuanGongLv).start();
    }


    @Override
    public void onFirstUserVisible() {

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
     * Retry from the blank view reloads only the product list, not the loan status or the badge.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            obtainHomeMenuData();
        }
    };

    /**
     * 初始化数据
     */
    void initStatus() {
        // The list and the badge are requested for every user. Only the layout choice depends on
        // the token, and for a logged-in user it waits for the applyStatus response.
        getPerInfo();
        obtainHomeMenuData();

        if (PrefsUtil.getString(getContext(), "token") == null) {
            refresh.setVisibility(View.VISIBLE);
            refresh_status.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.GONE);
            JE_listView.setVisibility(View.VISIBLE);
        } else {
            loanStatus = -1;
            applyStatus();
        }
    }

    /* 获取首页列表数据 */
    void obtainHomeMenuData() {
        // The list request shows a loading view. Both refresh layouts are finished in either
        // callback, because whichever one started the pull must stop spinning.
        showBlackLoading();
        new APIManager().load_getLoanInfo(getContext(), new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                hideProgressDialog();
                refresh.finishRefreshing();
                refresh_status.finishRefreshing();
                // A null list keeps the previous items, so the blank view is decided by the old
                // count in that case.
                if (list != null) {
                    if (menuModels.size() > 0) {
                        menuModels.clear();
                    }
                    menuModels.addAll(list);
                    menuAdapter.notifyDataSetChanged();
                }
                // The item count and a success flag decide whether the empty or error view with
                // its retry action is shown. A failed request keeps the old items and passes
                // false.
                BlankViewDisplay.setBlank(menuModels.size(), getContext(), true, blankLayout, onClickRetry);

            }

            @Override
            public void Failure(Context context, JSONObject jsonObject) {
                hideProgressDialog();
                refresh.finishRefreshing();
                refresh_status.finishRefreshing();
                BlankViewDisplay.setBlank(menuModels.size(), getContext(), false, blankLayout, onClickRetry);
            }
        });
    }

    /**
     * 根据状态显示View
     */
    void showView() {
        // Only NoOrder, Repayment, Applying and Advanceing change the views. Any other value,
        // including the -1 left by a failed request, leaves the layout as it was. The NoOrder
        // branch also requests the product list again.
        if (loanStatus == LoanStatus.NoOrder.getVal()) {
            //申请呗
            refresh_status.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            JE_listView.setVisibility(View.VISIBLE);
            rtl_jk.setVisibility(View.GONE);
            mToolbarTitleTV.setText("飞马贷");
            obtainHomeMenuData();
        } else if (loanStatus == LoanStatus.Repayment.getVal()) {
            //待还款
            mToolbarTitleTV.setText("还款");
            refresh_status.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            JE_listView.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.VISIBLE);
            img_shenhe.setImageResource(R.mipmap.huankuan);
            tv_status.setText("待还款");
            // statusTipString is the server message from the last status response. applyStatus
            // empties it first, so the default text is used when that response carried no message.
            tv_remark.setText(statusTipString.isEmpty() ? "资金已成功转到您的账号中，请注意查询。按时还款" : statusTipString);
            btn_status.setVisibility(View.VISIBLE);
            btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
            btn_status.setText("现在就还");
        } else if (loanStatus == LoanStatus.Applying.getVal() || loanStatus == LoanStatus.Advanceing.getVal()) {
            //审核中 / 审核成功
            mToolbarTitleTV.setText("借款详情");
            refresh_status.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            JE_listView.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.VISIBLE);
            // Applying and Advanceing share a layout and differ only in icon, texts and button.
            // Applying gets a grey "please wait" button that btn_status ignores.
            img_shenhe.setImageResource(loanStatus == LoanStatus.Applying.getVal() ? R.mipmap.icon_shenhe : R.mipmap.icon_shenhefinshed);
            tv_status.setText(loanStatus == LoanStatus.Applying.getVal() ? "审核中" : "恭喜您审核成功");
            tv_remark.setText(loanStatus == LoanStatus.Applying.getVal() ? "稍后告诉您审核结果" : "您的申请已通过，请点击联系您的专属客服，了解放款事宜");
            btn_status.setVisibility(View.VISIBLE);
            if (loanStatus == LoanStatus.Advanceing.getVal()) {
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
                btn_status.setText("联系客服");
            } else {
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_grapy_bg));
                btn_status.setText("请耐心等候");
            }
        }
        Log.e("哈哈哈哈", "2222");

    }

    /**
     * The click acts only in the Advanceing state (contact support) and the Repayment state (repay
     * with the stored loanid); in any other state it does nothing.
     */
    @Click
    void btn_status() {
        //联系客服
        if (loanStatus == LoanStatus.Advanceing.getVal()) {
            // The literal text "null" counts as missing, because org.json returns that text when
            // getString reads a JSON null.
            if (kfQQ == null || kfQQ.isEmpty() || kfQQ.equals("null")) {
                showButtomToast("获取客服QQ失败，请刷新尝试重新获取。");
                return;
            }
            setDialog();
        }
        if (loanStatus == LoanStatus.Repayment.getVal()) {
            //现在就还
            RepaymentActivity_.intent(this).loanid(loanid).start();
        }
    }

    void setDialog() {
        // The dialog is shown before its window content is replaced with the contact layout, and
        // the two buttons are then looked up from that window.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.contact_service);
        alertDialog.setCanceledOnTouchOutside(false);
        Button cancel = window.findViewById(R.id.cancelBN);
        Button qqBn = window.findViewById(R.id.qqBN);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        Log.e("咨询客服", kfQQ + "");
        qqBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When MatchUtil accepts kfQQ as a QQ number, a QQ chat deep link is opened and
                // the dialog closes. Otherwise kfQQ is opened as a URL in WebActivity and the
                // dialog stays open behind it.
                if (MatchUtil.isQQ(kfQQ)) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + kfQQ;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    alertDialog.dismiss();
                } else {
                    WebActivity_.intent(getContext()).url(kfQQ).pagePolicyCode(WebActivity.PagePolicyCode.QQ).start();
                }
            }
        });
    }

    /* 获取借款订单状态，并根据状态刷新显示 */
    void applyStatus() {
        // statusTipString is cleared before the request, so a message from an earlier response is
        // never shown for a newer status.
        statusTipString = "";
        new APIManager().loan_applyLoanStatus(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject result, int code) {
                try {
                    // Fields change only when the response has result 1. The data field is a JSON
                    // string that is parsed again, and Status and ApplyID are read as text and
                    // turned into ints: "2" and "57" give loanStatus 2 and loanid 57.
                    if (result.getInt("result") == 1) {
                        String json = result.getString("data");
                        loanStatus = Integer.valueOf(new JSONObject(json).getString("Status"));
                        loanid = Integer.valueOf(new JSONObject(json).getString("ApplyID"));
                        kfQQ = new JSONObject(json).getString("QQ");
                        statusTipString = result.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs showView even when parsing throws a JSONException,
                    // using whatever loanStatus holds at that point.
                    showView();
                }
            }

            @Override
            public void Failure(Context context, JSONObject result, int code) {
                showView();
            }
        });
    }

    /**
     * A new application changes both the status card and the product list, so the whole initStatus
     * sequence runs.
     */
    @Subscribe
    public void onMessage(LoanEvent.applyed event){
        //申请成功
        initStatus();

    }

    /**
     * After repayment only the status is fetched again. The product list reloads through showView
     * only if the new status is NoOrder.
     */
    @Subscribe
    public void onMessage(LoanEvent.paymennted event){
        //还款成功
        //请求接口 获取状态
        loanStatus=-1;
        applyStatus();
    }

    @Subscribe
    public void onMessage(UserEvent.loginEvent loginEvent){
        //重新登陆成功。
        initStatus();
    }

    /**
     * Each read message lowers the count by one without asking the server: 3 becomes "2", and 1
     * becomes 0, which hides the badge. The event is ignored until member info has been loaded.
     */
    @Subscribe
    public void onMessage(UserEvent.messageEvent event){
        //消息 更新
        if (userModel == null) {
            return;
        }
        userModel.setStatus(userModel.getStatus() - 1);
        if (userModel.getStatus() == 0) {
            tv_num.setVisibility(View.GONE);
        } else {
            tv_num.setVisibility(View.VISIBLE);
            if (userModel.getStatus() > 99) {
                tv_num.setText("99");
            } else {
                tv_num.setText("" + userModel.getStatus());
            }
        }
    }

    @Subscribe
    public void onMessage(UserEvent.allMessageEvent event){
        //消息 更新
        if (userModel != null) {
            // Reading all messages zeroes the local count so that later single-message events
            // start from 0. The badge is hidden even when no member info was loaded.
            userModel.setStatus(0);
        }
        tv_num.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
