// Stand-in for the SDK server's account API (the paths of official UserManager): accounts, guests, e-mail codes, tokens.
package com.valrovan.stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts with their passwords, one guest account per device, e-mail codes (generated here, printed
 * in this log and readable by {@link #codeSentTo}, never in an answer; each is checked, and used up
 * by its first right use) and login tokens for token login. A login's data is the user: account, union_uid,
 * login_token, account_type (1 guest, 2 account, 4 e-mail, 5 Google, 6 Facebook).
 */
public final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        final String name;
        final String unionId = UUID.randomUUID().toString().replace("-", "");
        final int type;
        String password;

        Account(String name, String password, int type) {
            this.name = name;
            this.password = password;
            this.type = type;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> GUESTS = new ConcurrentHashMap<>();
    /** e-mail + "|" + purpose -> code waiting to be used. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> LAST_CODE = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private AccountRoutes() {
    }

    static void register(SdkServer server) {
        server.route("/sdk/user/login", form -> {
            Account account = ACCOUNTS.get(String.valueOf(form.get("account")));
            if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                throw new SdkServer.Refusal(2001, "wrong account or password");
            }
            return login(account);
        });
        server.route("/sdk/user/emailCodeLogin", form -> {
            String email = email(form);
            useCode(email, "1", form.get("code"));
            // A code login of an unknown e-mail opens its account.
            return login(ACCOUNTS.computeIfAbsent(email, e -> new Account(e, null, 4)));
        });
        server.route("/sdk/user/tokenLogin", form -> {
            String owner = form.get("login_token") == null ? null : TOKENS.get(form.get("login_token"));
            if (owner == null || !owner.equals(form.get("account"))) {
                throw new SdkServer.Refusal(2002, "login expired, please log in again");
            }
            return login(ACCOUNTS.get(owner));
        });
        server.route("/sdk/user/guestLogin", form -> {
            String device = form.get("device_id");
            if (device == null || device.isEmpty()) {
                throw new SdkServer.Refusal(2003, "no device id");
            }
            String name = GUESTS.computeIfAbsent(device, d -> "guest_" + SdkServer.md5(d).substring(0, 10));
            return login(ACCOUNTS.computeIfAbsent(name, n -> new Account(n, null, 1)));
        });
        server.route("/sdk/user/register", form -> {
            String name = String.valueOf(form.get("account"));
            String password = String.valueOf(form.get("password"));
            if (!name.matches("[A-Za-z0-9_]{6,20}")) {
                throw new SdkServer.Refusal(2004, "account must be 6-20 letters, digits or _");
            }
            checkPassword(password);
            if (ACCOUNTS.putIfAbsent(name, new Account(name, password, 2)) != null) {
                throw new SdkServer.Refusal(2005, "account already exists");
            }
            return new LinkedHashMap<>();
        });
        server.route("/sdk/user/sendEmailCode", form -> {
            String email = email(form);
            String type = String.valueOf(form.get("type"));
            if ("2".equals(type) && ACCOUNTS.containsKey(email)) {
                throw new SdkServer.Refusal(2006, "email already registered");
            } else if ("3".equals(type) && !ACCOUNTS.containsKey(email)) {
                throw new SdkServer.Refusal(2007, "email not registered");
            } else if (!type.matches("[123]")) {
                throw new SdkServer.Refusal(2008, "unknown code type");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(email + "|" + type, code);
            LAST_CODE.put(email, code);
            System.out.println("[AccountRoutes] e-mail code for " + email + " (type " + type + "): " + code);
            return new LinkedHashMap<>();
        });
        server.route("/sdk/user/emailRegister", form -> {
            String email = email(form);
            checkPassword(String.valueOf(form.get("password")));
            useCode(email, "2", form.get("code"));
            if (ACCOUNTS.putIfAbsent(email, new Account(email, form.get("password"), 4)) != null) {
                throw new SdkServer.Refusal(2006, "email already registered");
            }
            return new LinkedHashMap<>();
        });
        server.route("/sdk/user/resetPassword", form -> {
            String email = email(form);
            checkPassword(String.valueOf(form.get("password")));
            Account account = ACCOUNTS.get(email);
            if (account == null) {
                throw new SdkServer.Refusal(2007, "email not registered");
            }
            useCode(email, "3", form.get("code"));
            account.password = form.get("password");
            return new LinkedHashMap<>();
        });
    }

    /** The last code this server sent to the e-mail (what its owner would read), or null. */
    public static String codeSentTo(String email) {
        return LAST_CODE.get(email);
    }

    /**
     * An account made outside the account API (a test's own call: e.g. a Google/Facebook sign-in,
     * type 5/6, that happened earlier); returns the login token it holds.
     */
    public static String addAccount(String name, String password, int type) {
        Account account = new Account(name, password, type);
        ACCOUNTS.put(name, account);
        return token(account);
    }

    private static Map<String, Object> login(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("account", account.name);
        user.put("union_uid", account.unionId);
        user.put("login_token", token(account));
        user.put("account_type", account.type);
        return user;
    }

    private static String token(Account account) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, account.name);
        return token;
    }

    private static String email(Map<String, String> form) throws SdkServer.Refusal {
        String email = form.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new SdkServer.Refusal(2009, "invalid email");
        }
        return email;
    }

    private static void checkPassword(String password) throws SdkServer.Refusal {
        if (password.length() < 6 || password.length() > 20) {
            throw new SdkServer.Refusal(2010, "password must be 6-20 characters");
        }
    }

    /** The code must be the one sent for this purpose; a right one is used up. */
    private static void useCode(String email, String type, String code) throws SdkServer.Refusal {
        if (code == null || !CODES.remove(email + "|" + type, code)) {
            throw new SdkServer.Refusal(2011, "wrong or expired code");
        }
    }
}
