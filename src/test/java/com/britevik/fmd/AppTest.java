/*
 * Drives the app through Robolectric against a LoanServer on port 8765. Each test builds
 * MainActivity_ anew, acts on its three tab fragments as a user would, and polls with await until
 * server answers and looper tasks bring the screen to the expected state. The server lives in a
 * static field across tests and is restarted only after a test has stopped it, so accounts persist
 * between tests. newUser keeps users apart by giving each one a new phone number. call reaches the
 * server directly, including admin paths that set a loan's status, to prepare state without going
 * through the screens.
 */
package com.britevik.fmd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.britevik.fmd.activity.Login.LoginActivity_;
import com.britevik.fmd.activity.certification.NecessaryActivity_;
import com.britevik.fmd.activity.loan.RepaymentActivity_;
import com.britevik.fmd.activity.person.*;
import com.britevik.fmd.fragment.main.MainFragment;
import com.britevik.fmd.model.*;
import com.britevik.fmd.utils.PrefsUtil;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.lang.reflect.Field;
import java.net.*;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import loanserver.LoanServer;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The app's jobs, driven through its screens against the loan server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared by all tests; null means a test stopped it, and start then brings up a new one.
     */
    static LoanServer server;
    /**
     * Grows with every newUser call and is never reset, so phone numbers stay unique for the whole
     * run.
     */
    static int users;
    ActivityController<MainActivity_> controller;
    MainActivity main;

    @Before
    public void start() throws Exception {
        if (server == null) {
            server = LoanServer.start(8765);
        }
        // The activity is built only after the server is up, so the first screen loads can reach
        // it.
        launch();
    }

    void launch() {
        // setup runs create, start, resume and visible, so the tab fragments exist and their first
        // loads have begun.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
    }

    /** Lets the requests under way end. */
    static void settle() throws InterruptedException {
        // Takes a live thread named APIManager as a request still running, and requires an idle
        // main looper as well.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("APIManager"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @After
    public void stop() throws InterruptedException {
        // Waits out pending requests first, so that no answer lands on a destroyed activity or
        // spills into the next test.
        settle();
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about 5 seconds, and runs main-looper tasks each
        // round so that results posted from request threads reach the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never held, the test fails here.
        assertTrue(done.getAsBoolean());
    }

    View view(int tab, int id) {
        // tab indexes main.fragments: 0 is home, 1 certification and 2 profile, the order the tabs
        // test clicks them in.
        return main.fragments[tab].getView().findViewById(id);
    }

    String text(int tab, int id) {
        return ((TextView) view(tab, id)).getText().toString();
    }

    AdapterView<?> list(int tab, int id) {
        return (AdapterView<?>) view(tab, id);
    }

    int productStatus() {
        // The status of the first home product, the one these tests tap: 0, 1 or 2, as
        // LoanTermModel describes.
        return ((LoanTermModel) list(0, R.id.JE_listView).getItemAtPosition(0)).getStatus();
    }

    static void click(AdapterView<?> list, int position) {
        // With a null view, this still reaches the list's item click listener, using the position
        // as both position and id.
        list.performItemClick(null, position, position);
    }

    static String dialogMessage() {
        // Reads the standard message view of the newest dialog, so it works only for dialogs that
        // show a message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static Activity next(Activity from, Class<?> activity) {
        // Takes the next started Intent off the queue, checks that it names the expected class,
        // and starts that activity with it so its screen can be used.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    static Activity login(String mobile, String password, boolean register) {
        // Opens a fresh login screen on each call; register chooses which button submits the same
        // phone number and password.
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(register ? R.id.register : R.id.login).performClick();
        return login;
    }

    String newUser() throws Exception {
        // The first new user is 13900001, the next 13900002. The login screen finishing itself is
        // the sign of success.
        await(login("1390000" + ++users, "pw", true)::isFinishing);
        // Lets the requests set off by the login finish before the stored token is read.
        settle();
        return PrefsUtil.getString(main, "token");
    }

    static JSONObject call(String path, String token) throws Exception {
        // Talks to the server over HTTP with the token in a header, bypassing the screens.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        connection.setRequestProperty("token", token);
        // The delimiter \A matches only at the start of the input, so next returns the whole body,
        // which is then parsed as JSON.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    static int apply(String token) throws Exception {
        // Submits both required certifications first so the apply request succeeds, then returns
        // the new loan's ApplyID.
        call("cert/submit?code=idcard", token);
        call("cert/submit?code=bank", token);
        return call("loan/apply?money=1000", token).getJSONObject("data").getInt("ApplyID");
    }

    static Field home(String name) throws Exception {
        // Opens MainFragment's private fields by name so that tests can read or force home state
        // directly.
        Field field = MainFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void refresh(int tab, int id) {
        ((TwinklingRefreshLayout) view(tab, id)).startRefresh();
    }

    void refreshHome(String status) throws Exception {
        refresh(0, R.id.refresh_status);
        // Polls, because the refresh result arrives from another thread.
        await(() -> text(0, R.id.tv_status).equals(status));
    }

    @Test
    public void tabs() throws Exception {
        // Waits for the two home products, so the first load is done before any tab switch.
        await(() -> list(0, R.id.JE_listView).getCount() == 2);
        int[] tabs = {R.id.tab_main, R.id.tab_cert, R.id.tab_person};
        for (int i = 0; i < 3; i++) {
            // Each tab click must make the fragment at the same index visible, which ties the tab
            // order to main.fragments.
            main.findViewById(tabs[i]).performClick();
            await(main.fragments[i]::isVisible);
        }
        assertEquals("我的认证", text(1, R.id.mToolbarTitleTV));
        // After the last click only the profile fragment shows, so switching tabs hides home.
        assertTrue(main.fragments[2].isVisible() && !main.fragments[0].isVisible());
    }

    @Test
    public void homeLoggedOut() throws Exception {
        // Stops the server and relaunches, so the home load fails from its first try; server is
        // nulled so that, should the test fail before the restart, the next test starts a new one.
        server.stop();
        server = null;
        // Closes the activity that start built before launching one against the stopped server.
        stop();
        launch();
        await(() -> text(0, R.id.blankLayout).equals("加载失败，点击重试"));
        server = LoanServer.start(8765);
        // Tapping the failure text retries the load, which now reaches the restarted server.
        view(0, R.id.blankLayout).performClick();
        await(() -> list(0, R.id.JE_listView).getCount() == 2);
        // Without a login, the first product answers a tap with a login prompt instead of opening
        // a screen.
        click(list(0, R.id.JE_listView), 0);
        assertEquals("您还没有登录，请先登录", dialogMessage());
    }

    @Test
    public void homeApplies() throws Exception {
        String token = newUser();
        // A new user with no certifications sees the first product at status 1, and a tap shows
        // the certification prompt.
        await(() -> productStatus() == 1);
        click(list(0, R.id.JE_listView), 0);
        assertEquals("请先完成必备认证：身份认证、银行卡认证", dialogMessage());
        // Submits both certifications outside the screens; a pull refresh must then show status 0.
        call("cert/submit?code=idcard", token);
        call("cert/submit?code=bank", token);
        refresh(0, R.id.refresh);
        await(() -> productStatus() == 0);
        click(list(0, R.id.JE_listView), 0);
        // At status 0 the tap opens NecessaryActivity_, whose action button sends the application;
        // home then shows the review text.
        next(main, NecessaryActivity_.class).findViewById(R.id.action).performClick();
        await(() -> text(0, R.id.tv_status).equals("审核中"));
        view(0, R.id.btn_status).performClick();
        // In that state the status button starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeFollowsTheLoan() throws Exception {
        String token = newUser();
        int id = apply(token);
        // An admin call with no token moves the loan to 2, LoanStatus.Advanceing, which home must
        // show after a refresh.
        call("admin/loanStatus?status=2&id=" + id, null);
        refreshHome("恭喜您审核成功");
        view(0, R.id.btn_status).performClick();
        // In status 2 the status button opens a dialog whose QQ button starts a mqqwpa chat Intent
        // with the QQ number from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.qqBN).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(main).getNextStartedActivity().getDataString());
        // At status 3 with the note due, home must show the repayment text and put the note in
        // tv_remark.
        call("admin/loanStatus?status=3&note=due&id=" + id, null);
        refreshHome("待还款");
        assertEquals("due", text(0, R.id.tv_remark));
        view(0, R.id.btn_status).performClick();
        // The status button now opens RepaymentActivity_. After its action, home swaps the status
        // panel for the product list.
        next(main, RepaymentActivity_.class).findViewById(R.id.action).performClick();
        await(() -> view(0, R.id.refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(0, R.id.refresh_status).getVisibility());
    }

    @Test
    public void homeBadge() throws Exception {
        // While logged out, the message icon leads to the login screen.
        view(0, R.id.iv_message).performClick();
        next(main, LoginActivity_.class);
        newUser();
        // A new user starts with two unread messages on the server.
        await(() -> text(0, R.id.tv_num).equals("2"));
        view(0, R.id.iv_message).performClick();
        Activity messages = next(main, MessageActivity_.class);
        AdapterView<?> list = messages.findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        // Reading one message must lower the badge to 1.
        click(list, 0);
        await(() -> text(0, R.id.tv_num).equals("1"));
        ((UserModel) home("userModel").get(main.fragments[0])).setStatus(101);
        click(list, 1);
        await(() -> text(0, R.id.tv_num).equals("99"));
        // Marking all messages read hides the badge.
        messages.findViewById(R.id.allRead).performClick();
        await(() -> view(0, R.id.tv_num).getVisibility() == View.GONE);
        view(0, R.id.iv_wh).performClick();
        // The icon beside it opens WebActivity with the JieKuanGongLv page code.
        assertEquals(WebActivity.PagePolicyCode.JieKuanGongLv, shadowOf(main).getNextStartedActivity().getSerializableExtra("pagePolicyCode"));
    }

    @Test
    public void contactNeedsTheServiceQQ() throws Exception {
        // Puts home straight into status 2 through private fields, with no request.
        home("loanStatus").set(main.fragments[0], 2);
        // The text "null" counts as having no service QQ, so the button only shows a toast.
        home("kfQQ").set(main.fragments[0], "null");
        view(0, R.id.btn_status).performClick();
        assertEquals("获取客服QQ失败，请刷新尝试重新获取。", ShadowToast.getTextOfLatestToast());
        // A kfQQ that is not a QQ number reaches the started screen as its url extra.
        home("kfQQ").set(main.fragments[0], "http://kf");
        view(0, R.id.btn_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qqBN).performClick();
        assertEquals("http://kf", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void certificationTab() throws Exception {
        AdapterView<?> required = list(1, R.id.gv_bb);
        // Waits for two required certifications, one optional one, and the second banner URL that
        // the tab's load saves to preferences.
        await(() -> required.getCount() == 2 && list(1, R.id.gv_kx).getCount() == 1
                && "http://127.0.0.1/banner2.png".equals(PrefsUtil.getString(main, "HOME_IMAGE2")));
        // While logged out, tapping a certification asks for login.
        click(required, 0);
        assertEquals("您还没有登录，请先登录", dialogMessage());
        newUser();
        // Once logged in, a tap submits the item: the item becomes 1 in place and a success toast
        // shows.
        click(required, 0);
        await(() -> ((CertificationModel) required.getItemAtPosition(0)).getIsTiJiao() == 1);
        assertEquals("认证提交成功", ShadowToast.getTextOfLatestToast());
        // A second tap on a submitted item only shows a toast.
        click(required, 0);
        assertEquals("该项已认证", ShadowToast.getTextOfLatestToast());
        // With the server gone, a refresh empties the required list; server stays null, so the
        // next test starts a new one.
        server.stop();
        server = null;
        refresh(1, R.id.refresh);
        await(() -> required.getCount() == 0);
    }

    @Test
    public void profileTab() throws Exception {
        main.findViewById(R.id.tab_person).performClick();
        await(() -> text(2, R.id.phone_TV).equals("请点击登录"));
        assertEquals("当前版本号：1.0", text(2, R.id.banben_text));
        // A row that needs login sends the user to the login screen first; 13800000000 is an
        // account the server already holds, with a name, coupons and invites set.
        view(2, R.id.MyBorrowings_Rela).performClick();
        next(main, LoginActivity_.class);
        await(login("13800000000", "123456", false)::isFinishing);
        await(() -> text(2, R.id.phone_TV).equals("13800000000"));
        // Checks the name, coupon count and invite count for that account in one string.
        assertEquals("张三 2张 已邀请3位", text(2, R.id.name_TV) + " " + text(2, R.id.coupon_tv) + " " + text(2, R.id.yaoqing_tv));
        // Marks all messages read on the server; a profile refresh must then store 0 unread in the
        // local UserModel.
        call("message/readAll", PrefsUtil.getString(main, "token"));
        refresh(2, R.id.refresh);
        await(() -> DataSupport.findAll(UserModel.class).get(0).getStatus() == 0);
        // The refresh must replace the stored user rather than add a second row.
        assertEquals(1, DataSupport.findAll(UserModel.class).size());
        int[] rows = {R.id.MyBorrowings_Rela, R.id.law_Rela, R.id.help_Rela, R.id.set_Rela, R.id.coupon_linear, R.id.invite_Liner, R.id.login_Rela};
        Class<?>[] screens = {CashOrderActivity_.class, WebActivity_.class, HelpCentreActivity_.class, SettingActivity_.class,
                CouponActivity_.class, InviteFriendsActivity_.class, UserInfoActivity_.class};
        // With login done, each profile row must open its own screen, in this order.
        for (int i = 0; i < rows.length; i++) {
            view(2, rows[i]).performClick();
            next(main, screens[i]);
        }
    }

    @Test
    public void loansList() throws Exception {
        // Opened with no token, the list fails to load and asks for login.
        Activity orders = Robolectric.setupActivity(CashOrderActivity_.class);
        TextView blank = orders.findViewById(R.id.blankLayout);
        await(() -> blank.getText().toString().equals("加载失败，点击重试"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        String token = newUser();
        // Eleven cancelled loans plus one open loan make twelve, more than the first page of ten.
        for (int i = 0; i < 11; i++) {
            call("loan/cancel?id=" + apply(token), token);
        }
        int id = apply(token);
        AdapterView<?> list = orders.findViewById(R.id.listView);
        // Tapping the failure text retries the load, now with a token.
        blank.performClick();
        await(() -> list.getCount() == 10);
        TwinklingRefreshLayout refresh = orders.findViewById(R.id.refresh);
        // Load-more runs once with no token and once with it restored; afterwards the list must
        // hold all twelve.
        PrefsUtil.setString(orders, "token", null);
        refresh.startLoadMore();
        PrefsUtil.setString(orders, "token", token);
        settle();
        refresh.startLoadMore();
        await(() -> list.getCount() == 12);
        // A refresh returns to the first page of ten.
        refresh.startRefresh();
        await(() -> list.getCount() == 10);
        // The top row is the open loan. Its action button asks for confirmation, and confirming
        // must turn the row to status 5.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ((BorrowModel) list.getItemAtPosition(0)).getLoanStatus() == 5);
        // After the admin call sets the loan to 2, a refresh must show the new status on the same
        // top row.
        call("admin/loanStatus?status=2&id=" + id, null);
        refresh.startRefresh();
        await(() -> ((BorrowModel) list.getItemAtPosition(0)).getLoanStatus() == 2);
        // getView builds a new row view for the first item, so its buttons can be clicked outside
        // a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_action).performClick();
        // Each button passes the loan id on: repay as loanid, contract as loanID.
        assertEquals(id, next(orders, RepaymentActivity_.class).getIntent().getIntExtra("loanid", 0));
        row.findViewById(R.id.btn_contract).performClick();
        assertEquals(id, next(orders, WebActivity_.class).getIntent().getIntExtra("loanID", 0));
        row.findViewById(R.id.btn_detail).performClick();
        next(orders, CashOrderDetailActivity_.class);
    }

    @Test
    public void loginAndRegister() throws Exception {
        newUser();
        await(() -> text(2, R.id.phone_TV).equals("1390000" + users));
        // Clearing the token logs the user out as far as home is concerned: a refresh shows the
        // products at status 2.
        PrefsUtil.setString(main, "token", null);
        refresh(0, R.id.refresh);
        await(() -> productStatus() == 2);
        // A wrong password shows the error toast and stores no token.
        login("1390000" + users, "wrong", false);
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PrefsUtil.getString(main, "token"));
        // The right password logs the user in, and home shows status 1 again.
        await(login("1390000" + users, "pw", false)::isFinishing);
        await(() -> productStatus() == 1);
    }
}
