/*
 * Shows a paged list of the user's loan orders filtered by orderStatus, loaded through
 * APIManager.user_myLoanInfo into cashModels, which CashOrderAdapter displays. Pull-to-refresh
 * resets pageIndex to 1 and load-more increments it; each request remembers the page it asked for,
 * so its callback knows whether to replace the list or append to it. Row buttons open order
 * details, cancel an order under audit or start repayment for a passed one, and open a web page
 * for the loan. Cancelling, LoanEvent.paymennted and CashOrderEvent each reload from page 1, and
 * the fragment stays on the EventBus from onCreate to onDestroy.
 */
package com.britevik.fmd.fragment.person;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.britevik.common.BlankViewDisplay;
import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseFragment;
import com.britevik.fmd.R;
import com.britevik.fmd.WebActivity;
import com.britevik.fmd.WebActivity_;
import com.britevik.fmd.activity.loan.RepaymentActivity_;
import com.britevik.fmd.activity.person.CashOrderDetailActivity_;
import com.britevik.fmd.adapter.CashOrderAdapter;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.cEnum.LoanDetailStatus;
import com.britevik.fmd.event.LoanEvent;
import com.britevik.fmd.model.BorrowModel;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_cash_order)
public class CashOrderFragment extends BaseFragment {
    @ViewById
    TwinklingRefreshLayout refresh;
    @ViewById
    ListView listView;
    @ViewById
    View blankLayout;
    CashOrderAdapter myadapter;
    /**
     * List handed to the adapter; loadData clears it for page 1, appends rows for later pages,
     * then notifies the adapter.
     */
    private List<BorrowModel> cashModels = new ArrayList<>();

    /**
     * Status filter sent with every list request. It must be set before the views are bound,
     * because init starts the first load with whatever value it holds, which is 0 if never set.
     */
    private int orderStatus;

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
    @AfterViews
    void init() {
        loadData( );
        // The three listeners are passed in this order: the first opens order details, the second
        // acts on the order's status, the third opens WebActivity with policy code HT for the loan
        // id.
        myadapter = new CashOrderAdapter(getContext(), cashModels, R.layout.item_cash_order, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel borrowModel) {
                CashOrderDetailActivity_.intent(CashOrderFragment.this)
                        .borrowModel(borrowModel)
                        .start();
            }
        }, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(final BorrowModel borrowModel) {
                // Only two statuses have an action: an order under audit can be cancelled after
                // confirmation, and a passed order opens repayment for its loan id. Any other
                // status makes this button do nothing.
                if (borrowModel.getLoanStatus() == LoanDetailStatus.Status_Audit.getVal()){
                    showDialog("提示", "确定要取消订单么?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder(borrowModel.getID());
                        }
                    });
                }else if (borrowModel.getLoanStatus() == LoanDetailStatus.Status_Passed.getVal()){
                    RepaymentActivity_.intent(getContext()).loanid(borrowModel.getID()).start();
                }

            }
        }, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel borrowModel) {
                WebActivity_.intent(getContext()).loanID(borrowModel.getID()).pagePolicyCode(WebActivity.PagePolicyCode.HT).start();
            }
        });

        listView.setAdapter(myadapter);
        myadapter.notifyDataSetChanged();
        // Pull-down resets to page 1 so the list is replaced; pull-up asks for the next page and
        // appends it. A failed load-more is rolled back in loadData's failure handler.
        initRefresh(refresh, true, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageIndex = 1;
                loadData( );
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                pageIndex++;
                loadData( );
            }
        });
    }

    /**
     * Retry handler given to BlankViewDisplay; it reloads the page pageIndex currently points at.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    /**
     * 取消订单
     * @param id
     */
    void cancelOrder(int id){
        APIManager.getInstance().loan_CancelLoan(getActivity(), id, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Only result 1 counts as success here. Failure also reloads page 1, so the list
                // matches the server's state either way.
                if (result == 1){
                    pageIndex = 1;
                    loadData();
                    myadapter.notifyDataSetChanged();
                }

                // Posted whatever the result. This fragment subscribes to CashOrderEvent too, so
                // its own onMessage starts another page-1 load.
                EventBus.getDefault().post(new LoanEvent.CashOrderEvent());
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                showButtomToast(response.optString("message"));
                pageIndex = 1;
                loadData();
            }
        });
    }
    public void loadData() {
        // Only a first-page load shows the loading dialog.
        if (pageIndex==1){
            showDialogLoading();
        }
        Log.e("loadData",orderStatus+"");
        // Keeps the requested page, so the callback decides replace or append by this value even
        // if pageIndex changed while the request was running.
        final int page = pageIndex;
        APIManager.getInstance().user_myLoanInfo(getContext(),pageIndex,pageSize,orderStatus,1, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                hideProgressDialog();
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // Page 1 replaces the list, while for example page 3 appends its rows after the
                // first two pages. A null list adds nothing but still updates the blank view.
                if (page ==1){
                    cashModels.clear();
                }
                if (list!=null){
                    cashModels.addAll(list);
                }
                myadapter.notifyDataSetChanged();
                BlankViewDisplay.setBlank(cashModels.size(), CashOrderFragment.this,true,blankLayout,onClickRetry);

            }

            @Override
            public void Failure(Context context, JSONObject jo) {
                hideProgressDialog();
                if (jo!=null){
                    try {
                        showButtomToast(jo.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // Undoes the increment made by onLoadMore, so the next pull-up asks for the same
                // page again. For example, a failure on page 3 leaves pageIndex at 2, and the next
                // load-more requests page 3. Page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                BlankViewDisplay.setBlank(cashModels.size(), CashOrderFragment.this,false,blankLayout,onClickRetry);
            }
        });

    }

    /**
     * A completed repayment event reloads the first page.
     */
    @Subscribe
    public void onMessage(LoanEvent.paymennted event){
        pageIndex = 1;
        loadData();
    }

    @Subscribe
    public void onMessage(LoanEvent.CashOrderEvent event){
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the whole
        // fragment lifetime, even while its views are not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
