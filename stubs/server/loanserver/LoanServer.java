// Stand-in for the lender's loan server, which can't be had here: a small HTTP server keeping
// users, tokens, loans, certifications and messages in memory, loaded from loan-server.json beside it.
package loanserver;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoanServer {
    static final String[] TEXT = {"", "审核中", "审核通过", "待还款", "已还款", "已取消"};
    static final String LOGIN = "member/.*|loan/(?!getLoanInfo).*|cert/(?!CertSetInfo).*|message/.*";
    final List<JSONObject> users = new ArrayList<>();
    final List<Loan> loans = new ArrayList<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    JSONObject data;
    HttpServer http;
    int msgId;

    static class Loan {
        JSONObject user;
        int id, status = 1;
        int money;
        String note = "", time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public static LoanServer start(int port) throws IOException {
        LoanServer s = new LoanServer();
        try {
            JSONArray a = (s.data = new JSONObject(Files.readString(Path.of("stubs/server/loan-server.json")))).getJSONArray("users");
            for (int i = 0; i < a.length(); i++) s.add(a.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        URI uri = x.getRequestURI();
        String q = Objects.toString(uri.getRawQuery(), "") + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8);
        for (String kv : q.split("&")) {
            String[] f = kv.split("=", 2);
            p.put(URLDecoder.decode(f[0], UTF_8), f.length > 1 ? URLDecoder.decode(f[1], UTF_8) : "");
        }
        Object r;
        try {
            r = route(uri.getPath().substring(1), p, tokens.get(x.getRequestHeaders().getFirst("token")));
        } catch (Exception e) {
            r = no(e.toString());
        }
        byte[] b = String.valueOf(r).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", (r instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
        x.sendResponseHeaders(r == null ? 404 : 200, r == null ? -1 : b.length);
        if (r != null) x.getResponseBody().write(b);
        x.close();
    }

    Object route(String path, Map<String, String> p, JSONObject u) throws Exception {
        if (u == null && path.matches(LOGIN)) return no("请先登录");
        String mob = p.getOrDefault("mobile", ""), pw = p.getOrDefault("password", ""), id = p.get("id"), s;
        JSONArray a = new JSONArray(), ms = u == null ? null : u.getJSONArray("messages");
        JSONObject certs = u == null ? null : u.getJSONObject("certs");
        Loan open = null, l = null; // the user's open loan; loan `id` (the user's, or anyone's for admin)
        for (Loan v : loans) {
            if (v.user == u && v.status > 0 && v.status < 4) open = v;
            if (("" + v.id).equals(id) && (v.user == u || path.startsWith("admin/"))) l = v;
        }
        int n = 0;
        switch (path) {
            case "user/login":
                for (JSONObject v : users)
                    if (v.getString("mobile").equals(mob) && v.getString("password").equals(pw)) return login(v, "登录成功");
                return no("手机号或密码错误");
            case "user/register":
                for (JSONObject v : users) if (v.getString("mobile").equals(mob)) return no("该手机号已注册");
                return login(add(o("mobile", mob, "password", pw, "trueName", "", "headImg", "", "couponSum", 0,
                        "friendSum", 0, "messages", new JSONArray(data.getString("welcome")))), "注册成功");
            case "member/MemberInfo":
                for (int i = 0; i < ms.length(); i++) n += 1 - ms.getJSONObject(i).getInt("isRead");
                return ok("", new JSONObject(u, new String[] {"UID", "mobile", "trueName", "headImg", "couponSum", "friendSum"})
                        .put("status", n));
            case "loan/getLoanInfo":
                s = u == null ? "" : missing(u);
                for (int i = 0; i < data.getJSONArray("products").length(); i++)
                    a.put(new JSONObject(data.getJSONArray("products").getString(i)).put("status", u == null ? 2 : s.isEmpty() ? 0 : 1)
                            .put("certIDS", s.isEmpty() ? "" : "请先完成必备认证：" + s));
                return ok("", a);
            case "loan/applyLoanStatus":
                return ok(open == null ? "" : open.note, o("Status", "" + (open == null ? 0 : open.status),
                        "ApplyID", "" + (open == null ? 0 : open.id), "QQ", data.getString("serviceQQ")));
            case "loan/apply":
                if (!missing(u).isEmpty()) return no("请先完成必备认证");
                if (open != null) return no("您已有进行中的借款");
                loans.add(l = new Loan());
                l.user = u;
                l.id = loans.size();
                l.money = Integer.parseInt(p.get("money"));
                return ok("申请成功", o("ApplyID", l.id));
            case "loan/repay":
            case "loan/cancel":
                boolean repay = path.endsWith("repay");
                n = l == null ? 0 : l.status;
                if (repay ? n != 2 && n != 3 : n != 1) return no(repay ? "该借款无需还款" : "该借款不能取消");
                l.status = repay ? 4 : 5;
                return ok(repay ? "还款成功" : "取消成功", null);
            case "loan/myLoanInfo":
                int pi = num(p, "pageIndex", 1), ps = num(p, "pageSize", 10), os = num(p, "orderStatus", 0);
                List<JSONObject> mine = new ArrayList<>();
                for (int i = loans.size() - 1; i >= 0; i--)
                    if ((l = loans.get(i)).user == u && (os == 0 || os == l.status))
                        mine.add(o("ID", l.id, "loanStatus", l.status, "money", l.money, "addTime", l.time, "statusText", TEXT[l.status]));
                int from = Math.min((pi - 1) * ps, mine.size());
                return ok("", mine.subList(from, Math.min(from + ps, mine.size())))
                        .put("page", o("pageIndex", pi, "pageSize", ps, "total", mine.size()));
            case "cert/CertSetInfo":
                return ok("", o("required", data.get("required"), "optional", data.get("optional")));
            case "cert/CertStatus":
                JSONObject cs = new JSONObject();
                for (String c : names("required", "optional").keySet()) cs.put(c, certs.has(c) ? 1 : 0);
                return ok("", cs);
            case "cert/submit":
                s = p.getOrDefault("code", "");
                if (certs.has(s)) return no("该项已认证");
                certs.put(s, 1);
                return ok("认证提交成功", null);
            case "tool/Advertising":
                s = data.getJSONObject("banners").optString(p.get("type"), null);
                return s == null ? no("暂无广告") : ok("", o("ImgUrl", s));
            case "message/list":
                for (int i = ms.length() - 1; i >= 0; i--) a.put(ms.get(i));
                return ok("", a);
            case "message/read":
            case "message/readAll":
                boolean all = path.endsWith("All");
                for (int i = 0; i < ms.length(); i++) {
                    JSONObject v = ms.getJSONObject(i);
                    if (all || v.getString("ID").equals(id)) {
                        v.put("isRead", 1);
                        n++;
                    }
                }
                return all ? ok("全部已读", null) : n > 0 ? ok("已读", null) : no("消息不存在");
            case "page/policy":
                s = data.getJSONObject("pages").optString(p.get("code"), null);
                return s == null ? null : s.replace("%s", p.getOrDefault("loanID", ""));
            case "admin/loanStatus":
                if (l == null) return no("借款不存在");
                l.status = Integer.parseInt(p.get("status"));
                l.note = p.getOrDefault("note", l.note);
                return ok("已更新", null);
            default:
                return no("未知接口");
        }
    }

    JSONObject add(JSONObject u) throws JSONException {
        JSONArray c = u.optJSONArray("certs"), ms = u.getJSONArray("messages");
        JSONObject certs = new JSONObject();
        for (int i = 0; c != null && i < c.length(); i++) certs.put(c.getString(i), 1);
        for (int i = 0; i < ms.length(); i++) ms.getJSONObject(i).put("ID", ++msgId).put("isRead", 0);
        users.add(u.put("UID", users.size() + 1).put("certs", certs));
        return u;
    }

    JSONObject login(JSONObject u, String msg) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        return ok(msg, o("token", t));
    }

    String missing(JSONObject u) {
        StringJoiner j = new StringJoiner("、");
        names("required").forEach((c, name) -> {
            if (!u.optJSONObject("certs").has(c)) j.add(name);
        });
        return j.toString();
    }

    Map<String, String> names(String... keys) { // certification code -> name
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys)
            for (int i = 0; i < data.optJSONArray(k).length(); i++)
                m.put(data.optJSONArray(k).optJSONObject(i).optString("code"), data.optJSONArray(k).optJSONObject(i).optString("name"));
        return m;
    }

    static int num(Map<String, String> p, String k, int def) {
        return Integer.parseInt(p.getOrDefault(k, "" + def));
    }

    static JSONObject o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m);
    }

    static JSONObject ok(String msg, Object data) {
        return o("result", 1, "message", msg, "data", data);
    }

    static JSONObject no(String msg) {
        return o("result", 0, "message", msg, "data", null);
    }
}
