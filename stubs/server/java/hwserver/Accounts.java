/*
 * Part of the stand-in for the app's own server: the calls of accounts and settings: registering, the password, the profile, unregistering, feedback and notices that need more than the
 * generic table operations of StubServer.
 *
 * There is no SMS gateway here: getCodeByPhone keeps the code it issues for a phone in the table
 * PhoneCode (phone, code, createTime) and writes it to standard output; the calls that carry a
 * code check it against that table and use it up on success.
 */
package hwserver;

import static hwserver.Tables.caller;
import static hwserver.Tables.where;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Accounts {
    private static final String CODES = "PhoneCode";
    private final SecureRandom random = new SecureRandom();
    private final StubServer server;
    private final Tables t;

    Accounts(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("auditService/getCodeByPhone", this::getCode);
        server.on("auditService/registerByPhone", this::registerByPhone);
        server.on("auditService/forgetByPhone", this::forgetByPhone);
        server.on("auditService/unregisterUserByLoginName", this::unregister);
        server.on("auditService/getClientType", p -> {
            List<JsonObject> rows = t.find("ClientType", where("id", p.getOrDefault("id", "")));
            return rows.isEmpty() ? "" : rows.get(0).toString();
        });
        server.on("userService/changeName", p -> change(p, "name", p.get("name")));
        server.on("userService/changeNickName", p -> change(p, "nickName", p.get("nickName")));
        server.on("userService/changeCardId", p -> change(p, "cardId", p.get("cardId")));
        server.on("userService/changePhone", this::changePhone);
        server.on("userMsgService/findRecentMsgsByRecvUserId", this::recentMsgs);
        server.on("userMsgService/setRecvFlag", this::setRecvFlag);
    }

    private static String text(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private JsonObject user(String key, String value) {
        for (JsonObject row : t.rows("User")) {
            if (Tables.text(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Issues a six-digit code for the phone, replacing an earlier one; 1 when issued, 0 without a phone. */
    private String getCode(Map<String, String> p) {
        String phone = text(p, "phone");
        if (!phone.matches("\\d{11}")) {
            return "0";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (t) {
            t.rows(CODES).removeIf(row -> Tables.text(row, "phone").equals(phone));
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("code", code);
            row.addProperty("createTime", Tables.now());
            t.rows(CODES).add(row);
        }
        System.out.println("[hwserver] SMS code for " + phone + ": " + code);
        return "1";
    }

    /** 0 when the code is the one issued for the phone, -5 when none was issued, -6 when it differs. */
    private int checkCode(String phone, String code) {
        for (JsonObject row : t.rows(CODES)) {
            if (Tables.text(row, "phone").equals(phone)) {
                return Tables.text(row, "code").equals(code) ? 0 : -6;
            }
        }
        return -5;
    }

    private void useCode(String phone) {
        t.rows(CODES).removeIf(row -> Tables.text(row, "phone").equals(phone));
    }

    /** 1: registered, -2..-4: phone, password or code missing, -5: no code, -6: wrong code, -7: phone registered. */
    private String registerByPhone(Map<String, String> p) {
        String phone = text(p, "phone");
        String pass = p.getOrDefault("pass", "");
        String code = text(p, "code");
        int missing = phone.isEmpty() ? -2 : pass.isEmpty() ? -3 : code.isEmpty() ? -4 : 0;
        if (missing < 0) {
            return String.valueOf(missing);
        }
        synchronized (t) {
            if (user("loginName", phone) != null) {
                return "-7";
            }
            int check = checkCode(phone, code);
            if (check < 0) {
                return String.valueOf(check);
            }
            JsonObject row = t.set("User", where("name", "", "nickName", phone, "isTeacher", "0", "loginMode", "1",
                    "levelId", "1", "ouLevelId", "1", "createTime", Tables.now()));
            JsonObject stored = t.byId("User", Tables.number(row, "id"));
            stored.addProperty("loginName", phone);
            stored.addProperty("password", pass);
            useCode(phone);
            return "1";
        }
    }

    /** 1: password reset, -1: no user with that phone, -2..-6 as for registering. */
    private String forgetByPhone(Map<String, String> p) {
        String phone = text(p, "phone");
        String pass = p.getOrDefault("pass", "");
        String code = text(p, "code");
        int missing = phone.isEmpty() ? -2 : pass.isEmpty() ? -3 : code.isEmpty() ? -4 : 0;
        if (missing < 0) {
            return String.valueOf(missing);
        }
        synchronized (t) {
            JsonObject u = user("loginName", phone);
            if (u == null) {
                return "-1";
            }
            int check = checkCode(phone, code);
            if (check < 0) {
                return String.valueOf(check);
            }
            u.addProperty("password", pass);
            u.addProperty("lastModified", Tables.now());
            useCode(phone);
            return "1";
        }
    }

    /** Removes the user with that id and login name; gives back the id, or 0 when there is none. */
    private String unregister(Map<String, String> p) {
        String userId = caller(p);
        String loginName = text(p, "loginName");
        if (userId.isEmpty() || loginName.isEmpty()) {
            return "0";
        }
        int removed = t.delete("User", where("id", userId, "loginName", loginName));
        return removed > 0 ? userId : "0";
    }

    /** Sets one field of the user given by id; gives back the id, or 0. */
    private String change(Map<String, String> p, String field, String value) {
        synchronized (t) {
            JsonObject u = user("id", text(p, "id"));
            if (u == null || value == null || value.trim().isEmpty()) {
                return "0";
            }
            u.addProperty(field, value);
            u.addProperty("lastModified", Tables.now());
            return Tables.text(u, "id");
        }
    }

    /** Moves the user's login to a new phone with the code issued for it: the id, -5/-6 for the code, 0 otherwise. */
    private String changePhone(Map<String, String> p) {
        String phone = text(p, "phone");
        synchronized (t) {
            JsonObject other = user("loginName", phone);
            if (phone.isEmpty() || other != null) {
                return "0";
            }
            int check = checkCode(phone, text(p, "code"));
            if (check < 0) {
                return String.valueOf(check);
            }
            String answer = change(p, "loginName", phone);
            if (!answer.equals("0")) {
                useCode(phone);
            }
            return answer;
        }
    }

    /** The user's messages of the type, newest first. */
    private String recentMsgs(Map<String, String> p) {
        List<JsonObject> rows = t.find("UserMsg", where("recvUserId", text(p, "recvUserId"), "msgTypeId", text(p, "msgTypeId")));
        rows.sort(Comparator.comparing((JsonObject m) -> Tables.text(m, "sendTime")).reversed());
        return Tables.array(rows).toString();
    }

    /** Marks the user's message read; gives back how many were marked. */
    private String setRecvFlag(Map<String, String> p) {
        int count = 0;
        synchronized (t) {
            for (JsonObject m : t.rows("UserMsg")) {
                if (Tables.text(m, "id").equals(text(p, "id")) && Tables.text(m, "recvUserId").equals(caller(p))) {
                    m.addProperty("recvFlag", 1);
                    m.addProperty("recvTime", Tables.now());
                    count++;
                }
            }
        }
        return String.valueOf(count);
    }
}
