/*
 * Client for the loan server. Each public method names an endpoint and its form fields and hands
 * them to call, which posts them on a new thread with the stored token and passes the parsed JSON
 * back on the main thread. deliver picks the handler by the block's interface: baseBlock gets the
 * raw JSON, while common_object, common_list and CertSetInfoList get models built by reflection in
 * parse. A network error, unreadable data or any result other than 1 ends in the block's Failure.
 */
package com.britevik.fmd.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.britevik.common.model.PageInfo;
import com.britevik.fmd.R;
import com.britevik.fmd.model.AuthenModel;
import com.britevik.fmd.model.BorrowModel;
import com.britevik.fmd.model.CertificationModel;
import com.britevik.fmd.model.LoanTermModel;
import com.britevik.fmd.model.UserModel;
import com.britevik.fmd.utils.PrefsUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loan server (R.string.server_url). Calls post with the stored token off the main thread; on
 * the main thread a reply goes to Success when its result is 1, else to Failure.
 */
public class APIManager {
    /**
     * A shared instance; the screens shown create their own with new, and calls keep no state
     * between them, so either works.
     */
    private static final APIManager instance = new APIManager();

    public static APIManager getInstance() {
        return instance;
    }

    public interface APIManagerInterface {
        interface baseBlock {
            /**
             * Gets the whole reply, so callers read data themselves.
             */
            void Success(Context context, JSONObject response, int result);

            void Failure(Context context, JSONObject response, int result);
        }

        /** The failure of the calls whose replies are read as models. */
        interface modelBlock {
            /**
             * Model replies fail with the JSON only, without the result value that baseBlock
             * receives.
             */
            void Failure(Context context, JSONObject response);
        }

        interface common_object extends modelBlock {
            /**
             * Receives one model built from data.
             */
            void Success(Context context, Object model);
        }

        interface common_list extends modelBlock {
            /**
             * Receives data as a list of models plus the page object, which is null when the reply
             * has none.
             */
            void Success(Context context, List list, PageInfo pageInfo);
        }

        interface CertSetInfoList extends modelBlock {
            /**
             * Receives data.required and data.optional as two model lists; pageInfo is always
             * null.
             */
            void Success(Context context, List required, List optional, PageInfo pageInfo);
        }
    }

    /** Logs in, or registers the mobile first; data: {token}. */
    public void user_Login(Context context, boolean register, String mobile, String password, APIManagerInterface.baseBlock block) {
        // Both paths send the same two fields; only the path differs.
        call(context, register ? "user/register" : "user/login", block, null, "mobile", mobile, "password", password);
    }

    public void member_MemberInfo(Context context, APIManagerInterface.common_object block) {
        // data is read into a UserModel.
        call(context, "member/MemberInfo", block, UserModel.class);
    }

    public void member_MessageList(Context context, APIManagerInterface.baseBlock block) {
        call(context, "message/list", block, null);
    }

    public void member_ReadMessage(Context context, int id, APIManagerInterface.baseBlock block) {
        call(context, "message/read", block, null, "id", "" + id);
    }

    public void member_ReadAllMessage(Context context, APIManagerInterface.baseBlock block) {
        call(context, "message/readAll", block, null);
    }

    public void load_getLoanInfo(Context context, APIManagerInterface.common_list block) {
        // data must be an array; each item becomes a LoanTermModel.
        call(context, "loan/getLoanInfo", block, LoanTermModel.class);
    }

    public void loan_applyLoanStatus(Context context, APIManagerInterface.baseBlock block) {
        call(context, "loan/applyLoanStatus", block, null);
    }

    public void loan_ApplyLoan(Context context, int money, APIManagerInterface.baseBlock block) {
        call(context, "loan/apply", block, null, "money", "" + money);
    }

    public void loan_Repayment(Context context, int id, APIManagerInterface.baseBlock block) {
        call(context, "loan/repay", block, null, "id", "" + id);
    }

    public void loan_CancelLoan(Context context, int id, APIManagerInterface.baseBlock block) {
        call(context, "loan/cancel", block, null, "id", "" + id);
    }

    public void user_myLoanInfo(Context context, int pageIndex, int pageSize, int orderStatus, int type, APIManagerInterface.common_list block) {
        // All four numbers are sent as decimal strings, for example pageIndex=1&pageSize=10.
        call(context, "loan/myLoanInfo", block, BorrowModel.class, "pageIndex", "" + pageIndex,
                "pageSize", "" + pageSize, "orderStatus", "" + orderStatus, "type", "" + type);
    }

    public void cert_CertStatus(Context context, APIManagerInterface.common_object block) {
        // deliver builds AuthenModel with its own JSONObject constructor rather than with parse.
        call(context, "cert/CertStatus", block, AuthenModel.class);
    }

    public void cert_CertSetInfo(Context context, APIManagerInterface.CertSetInfoList block) {
        call(context, "cert/CertSetInfo", block, CertificationModel.class);
    }

    public void cert_SubmitCert(Context context, String code, APIManagerInterface.baseBlock block) {
        call(context, "cert/submit", block, null, "code", code);
    }

    public void tool_Advertising(Context context, int type, APIManagerInterface.baseBlock block) {
        call(context, "tool/Advertising", block, null, "type", "" + type);
    }

    /** Posts params (name, value, ...) to path and hands the reply, read as model, to block. */
    private void call(final Context context, final String path, final Object block, final Class<?> model, final String... params) {
        // Read on the calling thread before the worker starts, so the worker touches no Context.
        final String server = context.getString(R.string.server_url);
        // Read once per call, so a token stored afterwards applies only to later calls.
        final String token = PrefsUtil.getString(context, "token");
        // Replies are posted to the main looper so blocks may touch views.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response;
                try {
                    StringBuilder body = new StringBuilder();
                    // params alternate name and value: ("id", "7") gives id=7, later pairs are
                    // joined with &, and only values are URL-encoded, so a space becomes +. An odd
                    // count makes params[i + 1] throw inside the try, ending as a failure reply.
                    for (int i = 0; i < params.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // setDoOutput makes the request a POST that carries the form body.
                    connection.setDoOutput(true);
                    // The token travels as a request header named token rather than as a form
                    // field.
                    connection.setRequestProperty("token", token);
                    connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    try (InputStream in = connection.getInputStream()) {
                        // The \A delimiter makes next return the whole body as one string; an
                        // empty body throws and becomes a failure reply, as does an HTTP error
                        // status from getInputStream.
                        response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    }
                } catch (Exception e) {
                    // Every error, whether a timeout, an HTTP error or bad JSON, becomes a reply
                    // with result 0 and a fixed network message, so blocks see it as an ordinary
                    // failure.
                    response = new JSONObject();
                    try {
                        response.put("result", 0).put("message", "网络连接失败，请稍后重试");
                    } catch (JSONException ignored) {
                    }
                }
                // Copied to a final local for the posted Runnable.
                final JSONObject reply = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(context, reply, block, model);
                    }
                });
            }
        }, "APIManager").start();
    }

    private static void deliver(Context context, JSONObject response, Object block, Class<?> model) {
        // A missing or non-numeric result reads as 0 and goes to Failure.
        int result = response.optInt("result");
        if (result == 1) {
            try {
                // The checks run in this order, so a block that is a baseBlock always gets the raw
                // reply.
                if (block instanceof APIManagerInterface.baseBlock) {
                    ((APIManagerInterface.baseBlock) block).Success(context, response, result);
                } else if (block instanceof APIManagerInterface.common_object) {
                    // getJSONObject throws when data is missing or not an object, which drops to
                    // the Failure branch below.
                    JSONObject data = response.getJSONObject("data");
                    ((APIManagerInterface.common_object) block).Success(context, model == AuthenModel.class ? new AuthenModel(data) : parse(data, model));
                } else if (block instanceof APIManagerInterface.common_list) {
                    ((APIManagerInterface.common_list) block).Success(context, parse(response.getJSONArray("data"), model),
                            parse(response.optJSONObject("page"), PageInfo.class));
                } else {
                    // Any block that is none of the first three is cast to CertSetInfoList.
                    JSONObject data = response.getJSONObject("data");
                    ((APIManagerInterface.CertSetInfoList) block).Success(context, parse(data.getJSONArray("required"), model),
                            parse(data.getJSONArray("optional"), model), null);
                }
                // Returning here keeps a handled success from also reaching Failure.
                return;
            } catch (JSONException | ReflectiveOperationException e) {
                // A reply with result 1 but unreadable data is logged, then reported as a failure
                // still carrying result 1.
                e.printStackTrace();
            }
        }
        // baseBlock also receives the result value; model blocks receive only the JSON.
        if (block instanceof APIManagerInterface.baseBlock) {
            ((APIManagerInterface.baseBlock) block).Failure(context, response, result);
        } else {
            ((APIManagerInterface.modelBlock) block).Failure(context, response);
        }
    }

    private static List<Object> parse(JSONArray array, Class<?> model) throws JSONException, ReflectiveOperationException {
        // Keeps the array's order; an empty array gives an empty list, and one bad item throws and
        // fails the whole reply.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parse(array.getJSONObject(i), model));
        }
        return list;
    }

    /** A model whose int and String fields are read from the keys of the same names; null for null. */
    private static <T> T parse(JSONObject object, Class<T> model) throws JSONException, ReflectiveOperationException {
        // A null object gives null, so a reply without a page object gives a null PageInfo.
        if (object == null) {
            return null;
        }
        // newInstance needs a reachable no-argument constructor.
        T instance = model.newInstance();
        // Only fields declared by the class itself are filled; inherited fields are skipped.
        for (Field field : model.getDeclaredFields()) {
            // Keys absent from the JSON leave the field at its default, such as 0 or null.
            if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
                field.setAccessible(true);
                // int fields use getInt, which in org.json also accepts numeric strings such as
                // "5"; every other field is set from getString.
                field.set(instance, field.getType() == int.class ? object.getInt(field.getName()) : object.getString(field.getName()));
            }
        }
        return instance;
    }
}
