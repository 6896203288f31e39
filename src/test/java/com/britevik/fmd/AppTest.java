package com.britevik.fmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.britevik.fmd.activity.Login.LoginActivity_;
import com.britevik.fmd.utils.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import loanserver.LoanServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static LoanServer server;
    static int users;
    MainActivity main;

    @Before
    public void start() throws Exception {
        if (server == null) {
            server = LoanServer.start(8765);
        }
        main = Robolectric.setupActivity(MainActivity_.class);
        await(() -> list(0, R.id.JE_listView).getCount() == 2);
    }

    /** Waits, running the main looper, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    View view(int tab, int id) {
        return main.fragments[tab].getView().findViewById(id);
    }

    String text(int tab, int id) {
        return ((TextView) view(tab, id)).getText().toString();
    }

    AdapterView<?> list(int tab, int id) {
        return (AdapterView<?>) view(tab, id);
    }

    void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    Activity next(Class<?> activity) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    /** Logs in through LoginActivity; a new mobile is registered first. */
    String login(String mobile, String password, boolean register) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(register ? R.id.register : R.id.login).performClick();
        await(login::isFinishing);
        return PrefsUtil.getString(main, "token");
    }

    String newUser() throws Exception {
        return login("1390000" + String.format("%04d", ++users), "pw", true);
    }

    static JSONObject call(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        connection.setRequestProperty("token", token);
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabs() throws Exception {
        new File("target/screens").mkdirs();
        int[] tabs = {R.id.tab_main, R.id.tab_cert, R.id.tab_person};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, main.fragments[j].isVisible());
            }
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screens/tab" + i + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        assertEquals("我的认证", text(1, R.id.mToolbarTitleTV));
        assertEquals("请点击登录", text(2, R.id.phone_TV));
    }
}
