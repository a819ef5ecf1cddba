/*
 * Part of the stand-in for the app's own server: the calls of the member card and VIP membership that need more than the
 * generic table operations of StubServer.
 *
 * A top-up (MemberCardOperate) and a membership fee (UserVipFee) start unpaid; their payed calls book them only against
 * a paid record of the payment (Shop's PayBill, which turns paid only on Alipay's paid result) or, for a fee, a
 * member-card line for its number.
 */
package hwserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.money;
import static hwserver.Tables.where;

class Vip {
    private final StubServer server;
    private final Tables t;

    Vip(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("memberCardAccountService/findByCardAndOperateId", this::accounts);
        server.on("memberCardOperateService/addMoney", this::addMoney);
        server.on("memberCardOperateService/payed", this::topUpPayed);
        server.on("userVipService/findWithNameByUserId", p -> Tables.array(newest(
                withModule(t.find("UserVip", where("userId", String.valueOf(callerId(p))))), "expireDate")).toString());
        server.on("appPageService/getInfoVip", this::infoVip);
        server.on("userVipFeeService/set2", this::setFee);
        server.on("userVipFeeService/findWithNameByUserId", p -> Tables.array(newest(
                withModule(t.find("UserVipFee", where("userId", String.valueOf(callerId(p))))), "orderTime")).toString());
        server.on("userVipFeeService/payed", this::feePayed);
    }

    private static String number(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
    }

    private static List<JsonObject> newest(List<JsonObject> rows, String dateKey) {
        rows.sort(Comparator.comparing((JsonObject r) -> Tables.text(r, dateKey)).thenComparingInt(r -> Tables.number(r, "id")).reversed());
        return rows;
    }

    /** The module's and its type's names, as the membership lists show them. */
    private List<JsonObject> withModule(List<JsonObject> rows) {
        for (JsonObject r : rows) {
            JsonObject m = t.byId("Module", Tables.number(r, "moduleId"));
            r.addProperty("moduleName", m == null ? "" : Tables.text(m, "name"));
            r.addProperty("clientTypeName", m == null ? "" : Tables.text(m, "typeName"));
            JsonObject type = t.byId("UserVipType", Tables.number(r, "vipTypeId"));
            if (type != null) {
                r.addProperty("vipTypeName", Tables.text(type, "name"));
            }
        }
        return rows;
    }

    /** The account lines of the card of the user the app sends as cardId, of one kind (1 top-up, 2 payment). */
    private String accounts(Map<String, String> p) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject card : t.find("MemberCard", where("userId", String.valueOf(id(p, "cardId"))))) {
            lines.addAll(t.find("MemberCardAccount", where("cardId", Tables.text(card, "id"),
                    "operateId", String.valueOf(id(p, "operateId")))));
        }
        return Tables.array(newest(lines, "chargeDate")).toString();
    }

    /** Opens an unpaid top-up of the user's card; the bonus is at most the one listed for the amount (MemberCardMoney). */
    private String addMoney(Map<String, String> p) {
        synchronized (t) {
            List<JsonObject> cards = t.find("MemberCard", where("userId", String.valueOf(callerId(p))));
            BigDecimal pay = money(p.getOrDefault("payFee", ""));
            if (cards.isEmpty() || pay.signum() <= 0) {
                return "";
            }
            BigDecimal give = BigDecimal.ZERO.setScale(2);
            for (JsonObject m : t.find("MemberCardMoney", where())) {
                if (money(Tables.text(m, "chargeValue")).compareTo(pay) == 0) {
                    give = money(Tables.text(m, "giveValue")).min(money(p.getOrDefault("giveFee", ""))).max(give);
                }
            }
            JsonObject row = t.set("MemberCardOperate", where("userId", String.valueOf(callerId(p)),
                    "cardId", Tables.text(cards.get(0), "id"), "chargeNo", "", "payFee", pay.toString(), "giveFee", give.toString(),
                    "description", p.getOrDefault("desc", ""), "createTime", Tables.now(), "payStateId", "1",
                    "payStateName", "待支付", "payModeId", "0", "payTransactionId", ""));
            int id = Tables.number(row, "id");
            t.byId("MemberCardOperate", id).addProperty("chargeNo", number("M", id));
            return t.find("MemberCardOperate", where("id", String.valueOf(id))).get(0).toString();
        }
    }

    /** Whether the payment company's record of the business number shows it paid with that transaction and fee. */
    private boolean billPaid(String billNo, int payModeId, String tx, BigDecimal fee) {
        for (JsonObject b : t.find("PayBill", where("billNo", billNo, "payModeId", String.valueOf(payModeId), "transactionId", tx))) {
            if (money(Tables.text(b, "bizFee")).compareTo(fee) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Books a top-up paid against a paid record of the payment company: the card gets the amount and the bonus. */
    private String topUpPayed(Map<String, String> p) {
        synchronized (t) {
            JsonObject op = t.byId("MemberCardOperate", id(p, "bizId"));
            String tx = p.getOrDefault("payTransactionId", "");
            int payModeId = id(p, "payModeId");
            if (op == null || Tables.number(op, "payStateId") != 1 || tx.isEmpty() || payModeId == 1
                    || !billPaid(Tables.text(op, "chargeNo"), payModeId, tx, money(Tables.text(op, "payFee")))) {
                return "0";
            }
            JsonObject card = t.byId("MemberCard", Tables.number(op, "cardId"));
            BigDecimal value = money(Tables.text(op, "payFee")).add(money(Tables.text(op, "giveFee")));
            card.addProperty("balance", money(Tables.text(card, "balance")).add(value));
            card.addProperty("lastModified", Tables.now());
            op.addProperty("payStateId", 3);
            op.addProperty("payStateName", "已支付");
            op.addProperty("payModeId", payModeId);
            op.addProperty("payTransactionId", tx);
            op.addProperty("lastModified", Tables.now());
            t.set("MemberCardAccount", where("cardId", Tables.text(card, "id"), "operateId", "1", "chargeValue", value.toString(),
                    "chargeDate", Tables.now(), "bizId", Tables.text(op, "id"), "bizNo", Tables.text(op, "chargeNo"),
                    "description", Tables.text(op, "description")));
            return Tables.text(op, "id");
        }
    }

    /** The modules that have a membership price, with that price. */
    private List<JsonObject> vipModules() {
        List<JsonObject> list = t.find("Module", where());
        list.removeIf(m -> Tables.number(m, "vipPrice") <= 0);
        return list;
    }

    private String infoVip(Map<String, String> p) {
        JsonObject user = t.byId("User", callerId(p));
        JsonObject info = new JsonObject();
        info.addProperty("userName", user == null ? "" : Tables.text(user, "name"));
        info.add("modules", Tables.array(vipModules()));
        info.add("vipTypes", Tables.array(t.find("UserVipType", where())));
        info.add("payModes", Tables.array(t.find("OrderPayMode", where("stateId", "1"))));
        return info.toString();
    }

    private static String plusMonths(String from, int months) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(from));
            c.add(Calendar.MONTH, months);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Creates an unpaid fee order for a module's membership; its value is the module's price by the type's months and discount. */
    private String setFee(Map<String, String> p) {
        synchronized (t) {
            JsonObject user = t.byId("User", callerId(p));
            JsonObject type = t.byId("UserVipType", id(p, "vipTypeId"));
            JsonObject mode = t.byId("OrderPayMode", id(p, "payModeId"));
            JsonObject module = null;
            for (JsonObject m : vipModules()) {
                if (Tables.number(m, "id") == id(p, "vipModuleId")) {
                    module = m;
                }
            }
            if (user == null || type == null || mode == null || module == null) {
                return "";
            }
            int duration = Tables.number(type, "vipDuration");
            BigDecimal discount = money(Tables.text(type, "vipDiscount"));
            BigDecimal value = money(Tables.text(module, "vipPrice")).multiply(BigDecimal.valueOf(duration)).multiply(discount)
                    .setScale(2, RoundingMode.HALF_UP);
            String now = Tables.now();
            String description = Tables.text(module, "typeName") + Tables.text(module, "name") + Tables.text(type, "name");
            JsonObject row = t.set("UserVipFee", where("userId", Tables.text(user, "id"), "userName", Tables.text(user, "name"),
                    "clientTypeId", Tables.text(module, "typeId"), "moduleId", Tables.text(module, "id"), "vipId", "0",
                    "vipTypeId", Tables.text(type, "id"), "vipBeginDate", now, "vipEndDate", plusMonths(now, duration),
                    "vipPrice", Tables.text(module, "vipPrice"), "vipDuration", String.valueOf(duration), "vipDiscount", discount.toString(),
                    "orderNo", "", "orderValue", value.toString(), "orderTime", now, "stateId", "1", "stateName", "待付款",
                    "payModeId", Tables.text(mode, "id"), "payModeName", Tables.text(mode, "name"), "payValue", "0",
                    "payTransactionId", "", "description", description));
            int id = Tables.number(row, "id");
            t.byId("UserVipFee", id).addProperty("orderNo", number("V", id));
            return withModule(t.find("UserVipFee", where("id", String.valueOf(id)))).get(0).toString();
        }
    }

    /**
     * Books a fee paid when the payment is on record (a member-card line for its number, pay mode 1, or a paid record of the
     * payment company): the user's membership of the module runs the type's months longer, from today or its end.
     */
    private String feePayed(Map<String, String> p) {
        synchronized (t) {
            JsonObject fee = t.byId("UserVipFee", id(p, "bizId"));
            String tx = p.getOrDefault("payTransactionId", "");
            int payModeId = id(p, "payModeId");
            if (fee == null || Tables.number(fee, "stateId") != 1 || tx.isEmpty()) {
                return "0";
            }
            String orderNo = Tables.text(fee, "orderNo");
            BigDecimal value = money(Tables.text(fee, "orderValue"));
            boolean onRecord;
            if (payModeId == 1) {
                JsonObject line = tx.matches("\\d{1,9}") ? t.byId("MemberCardAccount", Integer.parseInt(tx)) : null;
                onRecord = line != null && Tables.text(line, "bizNo").equals(orderNo)
                        && money(Tables.text(line, "chargeValue")).compareTo(value) == 0;
            } else {
                onRecord = billPaid(orderNo, payModeId, tx, value);
            }
            JsonObject mode = t.byId("OrderPayMode", payModeId);
            if (!onRecord || mode == null) {
                return "0";
            }
            String now = Tables.now();
            List<JsonObject> vips = t.find("UserVip", where("userId", Tables.text(fee, "userId"), "moduleId", Tables.text(fee, "moduleId")));
            JsonObject vip = vips.isEmpty() ? null : t.byId("UserVip", Tables.number(vips.get(0), "id"));
            String begin = vip == null || Tables.text(vip, "expireDate").compareTo(now) < 0 ? now : Tables.text(vip, "expireDate");
            String end = plusMonths(begin, Tables.number(fee, "vipDuration"));
            if (vip == null) {
                vip = t.byId("UserVip", Tables.number(t.set("UserVip", where("userId", Tables.text(fee, "userId"),
                        "clientTypeId", Tables.text(fee, "clientTypeId"), "moduleId", Tables.text(fee, "moduleId"))), "id"));
            }
            vip.addProperty("description", Tables.text(fee, "description"));
            vip.addProperty("feeState", 1);
            vip.addProperty("expireDate", end);
            vip.addProperty("lastModified", now);
            fee.addProperty("vipId", Tables.number(vip, "id"));
            fee.addProperty("vipBeginDate", begin);
            fee.addProperty("vipEndDate", end);
            fee.addProperty("stateId", 2);
            fee.addProperty("stateName", "已付款");
            fee.addProperty("payModeId", payModeId);
            fee.addProperty("payModeName", Tables.text(mode, "name"));
            fee.addProperty("payValue", value);
            fee.addProperty("payTransactionId", tx);
            fee.addProperty("payTransactionTime", now);
            fee.addProperty("lastModified", now);
            return Tables.text(fee, "id");
        }
    }
}
