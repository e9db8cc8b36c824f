// Stand-in for the SDK server's pay side: orders with their sku, Google Play purchase notifies, pre-registration rewards, SDK logs.
package com.valrovan.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Orders are kept with their goods and sku; a purchase token is credited once, to one order. A test
 * sets a goods name's sku with {@link #setSku} (else the sku is the goods name) and can make the next
 * notifies answer ret 1 ("send again later") with {@link #askResend}.
 */
public final class PayRoutes {
    public static final String ORDER = "/sdk/pay/order";
    public static final String NOTIFY = "/sdk/google/notify";
    public static final String REWARD = "/sdk/pay/notifyByPreRegistration";
    public static final String SDK_LOG = "/sdk/android/sdkLog";

    /** Order id to the order's data, as answered. */
    public static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** Purchase token to the order it was credited to. */
    public static final Map<String, String> credited = new ConcurrentHashMap<>();
    /** Purchase token to the reward form it was granted for. */
    public static final Map<String, Map<String, String>> rewards = new ConcurrentHashMap<>();
    /** Billing step logs, oldest first. */
    public static final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static final Map<String, String> skus = new ConcurrentHashMap<>();
    private static final AtomicInteger resends = new AtomicInteger();
    private static final AtomicInteger nextOrder = new AtomicInteger(1000);

    private PayRoutes() {
    }

    /** For tests: orders of goodsName buy sku. */
    public static void setSku(String goodsName, String sku) {
        skus.put(goodsName, sku);
    }

    /** For tests: the next times notifies (and rewards) answer ret 1 without crediting. */
    public static void askResend(int times) {
        resends.set(times);
    }

    static void register(SdkServer server) {
        server.route(ORDER, form -> {
            String goods = form.get("goods_name");
            String amount = form.get("amount");
            if (goods == null || goods.isEmpty() || amount == null || !amount.matches("[1-9][0-9]*")) {
                throw new SdkServer.Refusal(2001, "goods name and a positive amount are required");
            }
            String orderId = "LN" + System.currentTimeMillis() + nextOrder.incrementAndGet();
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("sku", skus.containsKey(goods) ? skus.get(goods) : goods);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cp_orderId", value(form, "cp_order_id"));
            data.put("cp_goodName", goods);
            data.put("cp_amount", amount);
            data.put("cp_roleName", value(form, "role_name"));
            data.put("cp_rolelevel", value(form, "level"));
            data.put("cp_isFixed", value(form, "flag"));
            data.put("cp_extension", value(form, "ext"));
            data.put("order_id", orderId);
            data.put("order_name", goods);
            data.put("pay_notice", "");
            data.put("gold", amount);
            data.put("notify_url", value(form, "notify_url"));
            data.put("ext", value(form, "ext"));
            data.put("ratio", "1");
            data.put("unit", "gold");
            data.put("cp_serverNo", value(form, "server_no"));
            data.put("config", config);
            orders.put(orderId, data);
            return data;
        });
        server.route(NOTIFY, form -> {
            String token = value(form, "pay_token");
            String orderId = value(form, "ext");
            Map<String, Object> order = orders.get(orderId);
            if (order == null || token.isEmpty()) {
                throw new SdkServer.Refusal(2002, "no such order or no token");
            }
            if (!((Map<?, ?>) order.get("config")).get("sku").equals(form.get("product_id"))) {
                throw new SdkServer.Refusal(2003, "product does not match the order");
            }
            synchronized (credited) {
                String creditedTo = credited.get(token);
                if (creditedTo != null && !creditedTo.equals(orderId)) {
                    throw new SdkServer.Refusal(2004, "token already credited to another order");
                }
                if (creditedTo == null) {
                    resendOnce();
                    credited.put(token, orderId);
                }
            }
            return null;
        });
        server.route(REWARD, form -> {
            String token = value(form, "pay_token");
            if (token.isEmpty()) {
                throw new SdkServer.Refusal(2002, "no token");
            }
            synchronized (rewards) {
                if (!rewards.containsKey(token)) {
                    resendOnce();
                    rewards.put(token, form);
                }
            }
            return null;
        });
        server.route(SDK_LOG, form -> {
            logs.add(form);
            return null;
        });
    }

    /** Answers ret 1 while a test asked for resends. */
    private static void resendOnce() throws SdkServer.Refusal {
        if (resends.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            throw new SdkServer.Refusal(1, "send again later");
        }
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }
}
