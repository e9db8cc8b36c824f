// Stand-in for the SDK server's report paths (method calls, online time) and for the game-log centre.
package com.valrovan.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /sdk/report/method keeps each method call, /sdk/report/onlineTime adds up the seconds per access
 * token, /log is the game-log centre: it checks a step's sign (MD5 of "time=<time>&key=<log key>")
 * and keeps the steps it accepted.
 */
public final class ReportRoutes {
    private static final Map<SdkServer, ReportRoutes> BY_SERVER = new ConcurrentHashMap<>();

    /** Total online seconds received, per access token. */
    private final Map<String, Long> onlineSeconds = new ConcurrentHashMap<>();
    /** Accepted game-log steps, oldest first. */
    public final List<Map<String, String>> logSteps = Collections.synchronizedList(new ArrayList<>());
    /** The log_key setting the game signs its steps with; steps are refused until it is set. */
    private volatile String logKey;

    static void register(SdkServer server) {
        ReportRoutes routes = new ReportRoutes();
        BY_SERVER.put(server, routes);
        server.route("/sdk/report/method", form -> {
            if (form.get("method") == null || form.get("method").isEmpty()) {
                throw new SdkServer.Refusal(1003, "method missing");
            }
            return null;
        });
        server.route("/sdk/report/onlineTime", form -> {
            long seconds;
            try {
                seconds = Long.parseLong(form.get("online_time"));
            } catch (NumberFormatException e) {
                throw new SdkServer.Refusal(1003, "bad online_time");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", routes.onlineSeconds.merge(String.valueOf(form.get("access_token")), seconds, Long::sum));
            return data;
        });
        server.raw("/log", routes::log);
    }

    /** The report state of a server started by SdkServer.start. */
    public static ReportRoutes of(SdkServer server) {
        return BY_SERVER.get(server);
    }

    public void setLogKey(String logKey) {
        this.logKey = logKey;
    }

    /** Seconds received so far for this access token. */
    public long onlineSeconds(String accessToken) {
        return onlineSeconds.getOrDefault(accessToken, 0L);
    }

    private void log(HttpExchange exchange) throws IOException {
        Map<String, String> form = SdkServer.parseForm(SdkServer.readBody(exchange));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (logKey == null || !SdkServer.md5("time=" + form.get("time") + "&key=" + logKey).equals(form.get("sign"))) {
            answer.put("ret", 1002);
            answer.put("msg", "sign error");
        } else {
            logSteps.add(form);
            answer.put("ret", 0);
            answer.put("msg", "success");
        }
        SdkServer.send(exchange, 200, new Gson().toJson(answer));
    }
}
