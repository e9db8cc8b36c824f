// Stand-in for the SDK server's Vietnam real-name certification API: per-role state and SMS codes in memory.
package com.valrovan.stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each role (server id + role id) starts not certified, with is_popup and is_force 0 unless a test
 * sets them. A sent SMS code is kept per phone and printed to this log, never answered; the right code
 * certifies the role once.
 */
public final class CertRoutes {
    public static final String CHECK = "/sdk/user/checkVnCert";
    public static final String SEND_SMS_CODE = "/sdk/user/sendVnSmsCode";
    public static final String CERTIFY = "/sdk/user/vnCertify";

    /** One role's certification state. */
    private static final class Role {
        volatile boolean certified;
        volatile int popup;
        volatile int force;
    }

    private static final Map<String, Role> ROLES = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CertRoutes() {
    }

    static void register(SdkServer server) {
        server.route(CHECK, form -> state(role(form), null));
        server.route(SEND_SMS_CODE, form -> {
            String phone = form.get("phone");
            if (phone == null || !phone.matches("\\+?\\d{9,12}")) {
                throw new SdkServer.Refusal(2001, "Invalid phone number");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS_CODES.put(phone, code);
            System.out.println("[CertRoutes] SMS code for " + phone + ": " + code);
            return null;
        });
        server.route(CERTIFY, form -> {
            for (String field : new String[]{"fullname", "birthday", "phone", "code"}) {
                if (form.get(field) == null || form.get(field).isEmpty()) {
                    throw new SdkServer.Refusal(2002, "Missing " + field);
                }
            }
            String phone = form.get("phone");
            if (!form.get("code").equals(SMS_CODES.get(phone))) {
                throw new SdkServer.Refusal(2003, "Wrong verification code");
            }
            SMS_CODES.remove(phone);
            Role role = role(form);
            role.certified = true;
            return state(role, "Verification successful");
        });
    }

    private static Role role(Map<String, String> form) {
        return ROLES.computeIfAbsent(form.get("server_id") + "/" + form.get("role_id"), key -> new Role());
    }

    private static Map<String, Object> state(Role role, String certMsg) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_cert", role.certified ? 1 : 0);
        data.put("is_popup", role.popup);
        data.put("is_force", role.force);
        data.put("cert_msg", certMsg);
        return data;
    }

    /** A test's own call: sets the role's is_popup and is_force flags. */
    public static void setFlags(String serverId, String roleId, int popup, int force) {
        Role role = ROLES.computeIfAbsent(serverId + "/" + roleId, key -> new Role());
        role.popup = popup;
        role.force = force;
    }

    /** A test's own call: the code last sent to the phone, or null. */
    public static String smsCode(String phone) {
        return SMS_CODES.get(phone);
    }
}
