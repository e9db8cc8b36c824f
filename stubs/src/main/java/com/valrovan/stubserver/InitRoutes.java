// Stand-in for the SDK server's init and role paths: issues access tokens and keeps the roles reported.
package com.valrovan.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /sdk/init gives a token and the game's settings; GET /page/protocol is the protocol page it names; /sdk/role
 * takes role events under a valid token.
 */
public final class InitRoutes {
    /** What the next init answers carry; a test's own call may change them. */
    public static volatile String payNotice = "";
    public static volatile int sdkLog = 0;
    public static volatile int onlineTimeInterval = 300;
    public static volatile String language = "en";

    /** Tokens issued by init. */
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Role events per "server_id/roleid", in arrival order. */
    public static final Map<String, StringBuilder> roles = new ConcurrentHashMap<>();
    /** Each role's create time, per "server_id/roleid". */
    public static final Map<String, String> createTimes = new ConcurrentHashMap<>();

    static void register(SdkServer server, String baseUrl) {
        server.route("/sdk/init", form -> {
            if (form.get("device_id") == null || form.get("device_id").isEmpty()) {
                throw new SdkServer.Refusal(1101, "device_id missing");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("access_token", token);
            data.put("pay_notice", payNotice);
            data.put("sdk_log", sdkLog);
            data.put("online_time_interval", onlineTimeInterval);
            // RebateManager appends "&fac=...&tk=..." to the rebate page address.
            data.put("rebate_url", baseUrl + "/sdk/rebate/page?from=sdk");
            data.put("protocalUrl", baseUrl + "/page/protocol");
            data.put("is_mail", "1");
            data.put("language", language);
            return data;
        });
        server.raw("/page/protocol", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            SdkServer.send(exchange, 200, "<!DOCTYPE html><html><body><h1>User agreement</h1>"
                    + "<p>Terms of use and privacy policy of the game's accounts.</p></body></html>");
        });
        server.route("/sdk/role", form -> {
            if (!tokens.contains(form.get("access_token"))) {
                throw new SdkServer.Refusal(1102, "access_token invalid");
            }
            String role = form.get("server_id") + "/" + form.get("roleid");
            roles.computeIfAbsent(role, k -> new StringBuilder()).append(form.get("type"));
            if (form.get("role_create_time") != null) {
                createTimes.put(role, form.get("role_create_time"));
            }
            return null;
        });
    }
}
