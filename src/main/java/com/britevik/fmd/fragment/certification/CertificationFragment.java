/*
 * Shows two grids of certification items, gv_bb and gv_kx, and marks each item with the user's
 * current certification status. getCertInfo clears both lists, refreshes the header image and
 * fetches both item lists. On success, checkStatus fetches an AuthenModel and updateStatus applies
 * it to every item through Global.changeStatus. Tapping an item passes that AuthenModel to
 * Global.toCert, and a successful result re-fetches the status through an EventBus reloadEvent.
 * Login and register events also re-fetch the status, and the EventBus subscription lasts from
 * onCreate to onDestroy.
 */
package com.britevik.fmd.fragment.certification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.fmd.R;
import com.britevik.fmd.adapter.CertificationAdapter;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.customview.NoScrollGridView;
import com.britevik.fmd.event.CertificationEvent;
import com.britevik.fmd.event.UserEvent;
import com.britevik.fmd.fragment.common.BaseLazyFragment;
import com.britevik.fmd.model.AuthenModel;
import com.britevik.fmd.model.CertificationModel;
import com.britevik.fmd.utils.PrefsUtil;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_certification)
public class CertificationFragment extends BaseLazyFragment {
    @ViewById
    NoScrollGridView gv_bb;
    @ViewById
    NoScrollGridView gv_kx;
    /**
     * The click handlers index bbList and kxList directly, so each list must stay in the same
     * order as its adapter's rows. Both are refilled only in getCertInfo.
     */
    CertificationAdapter bbAdapter;
    List<CertificationModel> bbList = new ArrayList<>();
    CertificationAdapter kxAdapter;
    List<CertificationModel> kxList = new ArrayList<>();

    @ViewById
    TwinklingRefreshLayout refresh;
    /**
     * Null until a status fetch succeeds. While it is null, updateStatus does nothing, and a tap
     * passes null to Global.toCert.
     */
    AuthenModel authenModel;
    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ImageView img_top;

    @AfterViews
    void init() {
        mToolbarLeftIB.setVisibility(View.GONE);
        // A pull-to-refresh reruns the full load. The spinner is stopped later, in checkStatus or
        // in the list-fetch Failure callback.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getCertInfo();
            }
        });

        bbAdapter = new CertificationAdapter(getContext(), bbList,
                R.layout.item_certification);
        gv_bb.setAdapter(bbAdapter);
        gv_bb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // The grid position indexes the same list the adapter was built over. For example,
                // the third tile maps to bbList.get(2).
                CertificationModel model = bbList.get(index);
                Global.toCert(getContext(), authenModel, model.getCode(), model.getIsTiJiao(), new APIManager.APIManagerInterface.baseBlock() {
                    @Override
                    public void Success(Context context, JSONObject response, int result) {
                        try {
                            showButtomToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the status is re-fetched here. The item lists are kept, and the new
                        // AuthenModel arrives through the reloadEvent handled in onMessage.
                        reload();
                    }

                    @Override
                    public void Failure(Context context, JSONObject response, int result) {
                        try {
                            showButtomToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        kxAdapter = new CertificationAdapter(getContext(), kxList,
                R.layout.item_certification);
        gv_kx.setAdapter(kxAdapter);
        gv_kx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Same flow as the gv_bb handler, but it indexes kxList.
                CertificationModel model = kxList.get(index);
                Global.toCert(getContext(), authenModel, model.getCode(), model.getIsTiJiao(), new APIManager.APIManagerInterface.baseBlock() {
                    @Override
                    public void Success(Context context, JSONObject response, int result) {
                        try {
                            showButtomToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        reload();
                    }

                    @Override
                    public void Failure(Context context, JSONObject response, int result) {
                        try {
                            showButtomToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Initial load when the view is created. Later loads come only from pull-to-refresh.
        getCertInfo();
    }

    /**
     * Unlike checkStatus, this posts the result as a reloadEvent instead of applying it directly.
     * It leaves the refresh layout alone, and a failure is silently ignored.
     */
    void reload() {

        new APIManager().cert_CertStatus(getContext(),
                new APIManager.APIManagerInterface.common_object() {

                    @Override
                    public void Failure(Context context, JSONObject response) {

                    }

                    @Override
                    public void Success(Context context, Object model) {
                        EventBus.getDefault().post(
                                new CertificationEvent.reloadEvent((AuthenModel) model));

                    }
                });
    }

    /**
     * With the default thread mode, this runs on the thread that posted the event, which here is
     * the thread of the status callback in reload.
     */
    @Subscribe
    public void onMessage(CertificationEvent.reloadEvent event) {
        authenModel = event.authenModel;
        updateStatus();
    }

    void getCertInfo() {
        // The URL cached by an earlier getImage is shown at once, so the header is not blank while
        // the new URL is fetched.
        String img = PrefsUtil.getString(getContext(), "HOME_IMAGE2");
        if (img != null && !img.isEmpty()) {
            ImageLoader.getInstance().displayImage(img, img_top);
        }
        getImage();
        // Clearing before the fetch is what prevents duplicates, because the Success callback
        // appends with addAll. Notifying right away empties the grids while loading.
        bbList.clear();
        kxList.clear();
        bbAdapter.notifyDataSetChanged();
        kxAdapter.notifyDataSetChanged();
        showBlackLoading();
        new APIManager().cert_CertSetInfo(getContext(),
                new APIManager.APIManagerInterface.CertSetInfoList() {
                    @Override
                    public void Success(Context context, List biBeiList,
                                        List keXuanList, PageInfo info) {
                        // Only the dialog is hidden here. The refresh animation keeps running
                        // until checkStatus finishes.
                        hideProgressDialog();
                        bbList.addAll(biBeiList);
                        kxList.addAll(keXuanList);
                        bbAdapter.notifyDataSetChanged();
                        kxAdapter.notifyDataSetChanged();
                        // Status is fetched only after both lists are filled, so updateStatus has
                        // items to update.
                        checkStatus();
                    }

                    @Override
                    public void Failure(Context context, JSONObject response) {
                        // checkStatus never runs on this path, so the refresh must be finished
                        // here or the spinner would stay.
                        hideProgressDialog();
                        refresh.finishRefreshing();
                    }
                });
    }

    /**
     * Requests advertising slot 2. Its "data" field is itself a JSON string, so it is parsed a
     * second time to read ImgUrl.
     */
    void getImage() {
        APIManager.getInstance().tool_Advertising(getContext(), 2, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    String imgUrl = new JSONObject(response.getString("data")).getString("ImgUrl");
                    // Caching the URL lets the next getCertInfo show the image before this request
                    // returns.
                    PrefsUtil.setString(context, "HOME_IMAGE2", imgUrl);
                    ImageLoader.getInstance().displayImage(imgUrl, img_top);
                } catch (JSONException e) {

                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    /**
     * Mutates every item in both lists in place, then redraws both grids. If no status has been
     * loaded yet, the items keep whatever state the list fetch gave them.
     */
    void updateStatus() {
        if (authenModel != null) {
            for (CertificationModel mod : bbList) {
                Global.changeStatus(mod, authenModel);
            }

            for (CertificationModel mod : kxList) {
                Global.changeStatus(mod, authenModel);
            }
            bbAdapter.notifyDataSetChanged();
            kxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the fetched model and applies it to the items. It ends the pull-to-refresh on both
     * success and failure, because getCertInfo's success path relies on this call to stop the
     * spinner.
     */
    void checkStatus() {
        new APIManager().cert_CertStatus(getContext(),
                new APIManager.APIManagerInterface.common_object() {

                    @Override
                    public void Failure(Context context, JSONObject response) {
                        refresh.finishRefreshing();
                    }

                    @Override
                    public void Success(Context context, Object model) {
                        authenModel = (AuthenModel) model;
                        updateStatus();
                        refresh.finishRefreshing();
                    }
                });
    }

    boolean checkCer() {

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than on visibility lets reload, login and register events
        // reach the fragment even while it is hidden.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFirstUserVisible() {
        // The title is set only on the first visibility. Later visibility changes do nothing.
        mToolbarTitleTV.setText("我的认证");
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.loginEvent event) {
        // A login changes whose status applies, so only the status is re-fetched. The item lists
        // stay as loaded.
        checkStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.registerEvent event) {
        checkStatus();
    }

}
