// Stand-in for the SDK server's picture pop-ups and rebate activity: campaigns a test's own call sets, reports kept, pictures and the activity page served.
package com.valrovan.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pop-ups: POST /sdk/popup/list answers {is_popup, list} without the rules the player closed "not
 * today" (until tomorrow) or "not this event" (until the campaign changes); POST /sdk/popup/behavior
 * keeps each report. Rebate: POST /sdk/rebate/act answers the campaign with a token for the role; GET
 * /sdk/rebate/page?tk=... is the activity page; GET /sdk/img/NAME serves a picture put by putImage.
 */
public final class PopupRoutes {
    private static volatile int isPopup;
    private static volatile List<Map<String, String>> popups = new ArrayList<>();
    /** access_token + "/" + rule_id -> the day it was closed "not today", or "event". */
    private static final Map<String, String> hidden = new ConcurrentHashMap<>();
    /** Every behaviour reported, as "behavior:rule_id", oldest first. */
    public static final List<String> behaviors = Collections.synchronizedList(new ArrayList<>());
    /** The rebate campaign, or null when none is open. */
    private static volatile Map<String, Object> rebate;
    /** Activity tokens handed out -> the role they were given to. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private PopupRoutes() {
    }

    static void register(SdkServer server) {
        server.route("/sdk/popup/list", form -> {
            List<Map<String, String>> shown = new ArrayList<>();
            for (Map<String, String> item : popups) {
                String closed = hidden.get(form.get("access_token") + "/" + item.get("rule_id"));
                if (closed == null || (!closed.equals("event") && !closed.equals(LocalDate.now().toString()))) {
                    shown.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_popup", shown.isEmpty() ? 0 : isPopup);
            data.put("list", shown);
            return data;
        });
        server.route("/sdk/popup/behavior", form -> {
            String behavior = form.get("behavior");
            String key = form.get("access_token") + "/" + form.get("rule_id");
            if ("1".equals(behavior)) {
                hidden.put(key, LocalDate.now().toString());
            } else if ("2".equals(behavior)) {
                hidden.put(key, "event");
            }
            behaviors.add(behavior + ":" + form.get("rule_id"));
            return null;
        });
        server.route("/sdk/rebate/act", form -> {
            if (form.get("role_id") == null) {
                throw new SdkServer.Refusal(1, "role_id missing");
            }
            Map<String, Object> campaign = rebate;
            Map<String, Object> data = new LinkedHashMap<>();
            if (campaign == null) {
                data.put("open", "0");
                return data;
            }
            String tk = UUID.randomUUID().toString().replace("-", "");
            tokens.put(tk, form.get("role_id"));
            data.putAll(campaign);
            data.put("open", "1");
            data.put("tk", tk);
            return data;
        });
        server.raw("/sdk/img/", exchange -> {
            byte[] png = images.get(exchange.getRequestURI().getPath().substring("/sdk/img/".length()));
            if (png == null) {
                SdkServer.send(exchange, 404, "no such picture");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.raw("/sdk/rebate/page", PopupRoutes::page);
    }

    /** The activity page: the role the token belongs to, and a button that calls the SDK bridge. */
    private static void page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String role = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("tk=")) {
                role = tokens.get(pair.substring(3));
            }
        }
        if (role == null) {
            SdkServer.send(exchange, 403, "unknown activity token");
            return;
        }
        String html = "<!DOCTYPE html><html><body><h1>Rebates of role " + role.replaceAll("[^\\w-]", "") + "</h1>"
                + "<p id='result'></p>"
                + "<button onclick='ValroVanBridge.invoke(\"openUrl\", JSON.stringify([\"https://example.com/rebate\"]))'>Details</button>"
                + "<script>function onSdkResult(r){document.getElementById('result').textContent='result '+r;}</script>"
                + "</body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        SdkServer.send(exchange, 200, html);
    }

    /** Sets the pop-up campaign: each item has push_node, pic_url_h, pic_url_v, rule_id, jump_url. */
    public static void setPopups(int popup, List<Map<String, String>> items) {
        isPopup = popup;
        popups = new ArrayList<>(items);
        hidden.values().removeIf("event"::equals);
    }

    /** Opens a rebate campaign (open false closes it); icons are picture URLs, any may be null. */
    public static void setRebate(boolean open, boolean autoPopup, boolean vertical, String full, String left, String right) {
        if (!open) {
            rebate = null;
            return;
        }
        Map<String, Object> campaign = new LinkedHashMap<>();
        campaign.put("auto_popup", autoPopup ? "1" : "0");
        campaign.put("is_vertical_open", vertical ? "1" : "0");
        Map<String, String> icon = new LinkedHashMap<>();
        icon.put("full", full);
        icon.put("left_side", left);
        icon.put("right_side", right);
        campaign.put("float_icon", icon);
        rebate = campaign;
    }

    /** Serves the picture at /sdk/img/name. */
    public static void putImage(String name, byte[] png) {
        images.put(name, png);
    }
}
