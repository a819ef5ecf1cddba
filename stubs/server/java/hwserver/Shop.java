/*
 * Part of the stand-in for the app's own server: the calls of the shop: goods, orders and payment that need more than the
 * generic table operations of StubServer.
 *
 * Payment is billing: /hw/alipay/... and /hw/wxapi/... stand in for the payment companies. preparePay opens a record of
 * the payment (table PayBill) that starts unpaid; queryPay answers from that record, which only turns paid when the
 * client reports Alipay's paid result (as the Alipay SDK stand-in gives only when a test sets it); WeChat's record never
 * turns paid here. ordersService/payed books an order paid only against a paid record or a member-card payment.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static hwserver.Tables.caller;
import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.money;
import static hwserver.Tables.where;

class Shop {
    private final StubServer server;
    private final Tables t;

    Shop(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("goodsService/findByNeedTopOrShow", p -> Tables.array(goods(g ->
                Tables.number(g, "needTop") == 1 || Tables.number(g, "needShow") == 1)).toString());
        server.on("goodsService/findByName", p -> Tables.array(goods(g ->
                Tables.text(g, "name").contains(p.getOrDefault("name", "")))).toString());
        server.on("goodsService/getWithChildrenAndDatums", this::goodsWithChildren);
        server.on("appPageService/getInfoOrder", this::infoOrder);
        server.on("ordersService/set", this::setOrder);
        server.on("ordersService/findWithDetailsByUserId", this::findOrders);
        server.on("ordersService/cancel", p -> change(p, 3, 5, o -> {
            o.addProperty("cancelRequest", 1);
            o.addProperty("cancelUserId", callerId(p));
            o.addProperty("cancelDate", Tables.now());
            o.addProperty("cancelDescription", p.getOrDefault("description", ""));
        }));
        server.on("ordersService/recv", p -> change(p, 4, 4, o -> {
            o.addProperty("stateId", 5);
            o.addProperty("recvUserId", callerId(p));
            o.addProperty("recvDate", Tables.now());
        }));
        server.on("ordersService/comment", p -> change(p, 5, 5, o -> {
            o.addProperty("stateId", 6);
            o.addProperty("commentContent", p.getOrDefault("content", ""));
            o.addProperty("commentScore", id(p, "score"));
            o.addProperty("commentDate", Tables.now());
        }));
        server.on("ordersService/del", this::delOrder);
        server.on("ordersService/payed", this::payed);
        server.on("memberCardService/doOperate", this::doOperate);
        server.on("alipay/preparePay", p -> {
            JsonObject bill = bill(p, 2);
            // A real Alipay app-pay order string carries the order number and amount inside a JSON
            // biz_content field and is signed with sign and sign_type; this one puts them as plain
            // top-level fields and has no signature.
            return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + Tables.text(bill, "billNo")
                    + "&total_amount=" + Tables.text(bill, "bizFee");
        });
        server.on("alipay/queryPay", this::queryAliPay);
        server.on("wxapi/preparePay", this::prepareWxPay);
        server.on("wxapi/queryPay", p -> queryAnswer(p.getOrDefault("bizNo", "")));
    }

    /** Goods that are not a model of another, kept by the filter. */
    private List<JsonObject> goods(java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : t.find("Goods", where())) {
            if (Tables.number(g, "parentId") == 0 && keep.test(g)) {
                list.add(g);
            }
        }
        return list;
    }

    private String goodsWithChildren(Map<String, String> p) {
        List<JsonObject> rows = t.find("Goods", where("id", String.valueOf(id(p, "goodsId"))));
        if (rows.isEmpty()) {
            return "";
        }
        JsonObject g = rows.get(0);
        g.add("children", Tables.array(t.find("Goods", where("parentId", Tables.text(g, "id")))));
        g.add("datums", Tables.array(t.find("GoodsDatum", where("goodsId", Tables.text(g, "id")))));
        g.add("clientHeadlines", Tables.array(t.find("ClientHeadline", where("tblName", "Goods"))));
        return g.toString();
    }

    private String infoOrder(Map<String, String> p) {
        String userId = String.valueOf(callerId(p));
        JsonObject info = new JsonObject();
        List<JsonObject> addresses = t.find("UserAddress", where("userId", userId, "defaultFlag", "1"));
        if (addresses.isEmpty()) {
            addresses = t.find("UserAddress", where("userId", userId));
        }
        if (!addresses.isEmpty()) {
            info.add("defaultAddress", addresses.get(0));
        }
        info.add("payModes", Tables.array(t.find("OrderPayMode", where("stateId", "1"))));
        info.add("recvModes", Tables.array(t.find("OrderRecvMode", where())));
        return info.toString();
    }

    /** An order as the app reads it: the state's and pay mode's names and the detail lines. */
    private JsonObject withDetails(JsonObject o) {
        JsonObject mode = t.byId("OrderPayMode", Tables.number(o, "payModeId"));
        o.addProperty("payModeName", mode == null ? "" : Tables.text(mode, "name"));
        o.add("details", Tables.array(t.find("OrderDetail", where("orderId", Tables.text(o, "id")))));
        return o;
    }

    /** Creates the order and its detail lines; the amount is the goods' price by the quantity. */
    private String setOrder(Map<String, String> p) {
        JsonArray lines = JsonParser.parseString(p.getOrDefault("detailsJson", "[]")).getAsJsonArray();
        if (callerId(p) <= 0 || lines.size() == 0) {
            return "";
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement e : lines) {
            JsonObject goods = t.byId("Goods", Tables.number(e.getAsJsonObject(), "goodsId"));
            if (goods == null) {
                return "";
            }
            amount = amount.add(money(Tables.text(goods, "price")).multiply(BigDecimal.valueOf(Tables.number(e.getAsJsonObject(), "quantity"))));
        }
        synchronized (t) {
            Map<String, String> values = new java.util.LinkedHashMap<>(p);
            values.keySet().removeAll(List.of("id", "token", "moduleId", "clientTypeId", "detailsJson", "orderNo"));
            values.put("amount", amount.toString());
            values.put("stateId", "2");
            values.put("payTransactionId", "");
            values.put("cancelRequest", "0");
            values.put("orderDate", Tables.now());
            JsonObject order = t.set("Orders", values);
            int orderId = Tables.number(order, "id");
            JsonObject row = t.byId("Orders", orderId);
            row.addProperty("orderNo", "R" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
                    + String.format("%04d", orderId));
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                line.remove("id");
                line.addProperty("orderId", orderId);
                Map<String, String> detail = new java.util.LinkedHashMap<>();
                line.entrySet().forEach(f -> detail.put(f.getKey(), f.getValue().getAsString()));
                t.set("OrderDetail", detail);
            }
            return withDetails(t.find("Orders", where("id", String.valueOf(orderId))).get(0)).toString();
        }
    }

    private String findOrders(Map<String, String> p) {
        int stateId = id(p, "stateId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : t.find("Orders", where("userId", String.valueOf(callerId(p))))) {
            if (stateId == 0 || Tables.number(o, "stateId") == stateId) {
                list.add(withDetails(o));
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> Tables.text(o, "orderDate"))
                .thenComparingInt(o -> Tables.number(o, "id")).reversed());
        return Tables.array(list).toString();
    }

    /** Applies the change to the user's order when its state lies in the range; answers the count changed. */
    private String change(Map<String, String> p, int fromState, int toState, java.util.function.Consumer<JsonObject> how) {
        synchronized (t) {
            JsonObject o = t.byId("Orders", id(p, "orderId"));
            if (o == null || Tables.number(o, "userId") != callerId(p)
                    || Tables.number(o, "stateId") < fromState || Tables.number(o, "stateId") > toState) {
                return "0";
            }
            how.accept(o);
            o.addProperty("lastModified", Tables.now());
            return "1";
        }
    }

    /** Only an unpaid order is removed, with its detail lines. */
    private String delOrder(Map<String, String> p) {
        synchronized (t) {
            JsonObject o = t.byId("Orders", id(p, "id"));
            if (o == null || Tables.number(o, "stateId") != 2) {
                return "0";
            }
            t.delete("OrderDetail", where("orderId", Tables.text(o, "id")));
            return String.valueOf(t.delete("Orders", where("id", Tables.text(o, "id"))));
        }
    }

    /** Pays from the user's member card (typeId 2): refused (0) when the balance is short; else the account line's id. */
    private String doOperate(Map<String, String> p) {
        synchronized (t) {
            List<JsonObject> cards = t.find("MemberCard", where("userId", String.valueOf(callerId(p))));
            BigDecimal fee = money(p.getOrDefault("bizFee", ""));
            if (cards.isEmpty() || id(p, "typeId") != 2 || fee.signum() <= 0) {
                return "0";
            }
            JsonObject card = t.byId("MemberCard", Tables.number(cards.get(0), "id"));
            BigDecimal balance = money(Tables.text(card, "balance"));
            if (balance.compareTo(fee) < 0) {
                return "0";
            }
            card.addProperty("balance", balance.subtract(fee));
            card.addProperty("lastModified", Tables.now());
            JsonObject line = t.set("MemberCardAccount", where("cardId", Tables.text(card, "id"), "operateId", "2",
                    "chargeValue", fee.toString(), "chargeDate", Tables.now(), "bizId", p.getOrDefault("bizId", ""),
                    "bizNo", p.getOrDefault("bizNo", ""), "description", "消费 " + p.getOrDefault("bizNo", "")));
            return Tables.text(line, "id");
        }
    }

    /** The record of a payment for the business number, opened unpaid on the first preparePay. */
    private JsonObject bill(Map<String, String> p, int payModeId) {
        synchronized (t) {
            String billNo = p.getOrDefault("bizNo", "");
            List<JsonObject> bills = t.find("PayBill", where("billNo", billNo, "payModeId", String.valueOf(payModeId)));
            if (!bills.isEmpty()) {
                return bills.get(0);
            }
            return t.set("PayBill", where("billNo", billNo, "payModeId", String.valueOf(payModeId),
                    "userId", caller(p), "bizId", p.getOrDefault("bizId", ""),
                    "bizFee", money(p.getOrDefault("bizFee", "")).toString(), "transactionId", ""));
        }
    }

    private String queryAnswer(String billNo) {
        JsonObject answer = new JsonObject();
        answer.addProperty("billNo", billNo);
        String transactionId = "";
        for (JsonObject b : t.find("PayBill", where("billNo", billNo))) {
            if (!Tables.text(b, "transactionId").isEmpty()) {
                transactionId = Tables.text(b, "transactionId");
            }
        }
        answer.addProperty("transactionId", transactionId);
        return answer.toString();
    }

    /** Records the payment paid only when the client hands on Alipay's paid result (code 10000). */
    private String queryAliPay(Map<String, String> p) {
        String billNo = p.getOrDefault("bizNo", "");
        String payRet = p.getOrDefault("payRet", "");
        boolean paid = false;
        try {
            JsonObject ret = JsonParser.parseString(payRet).getAsJsonObject();
            paid = "10000".equals(Tables.text(ret.getAsJsonObject("alipay_trade_app_pay_response"), "code"));
        } catch (RuntimeException notPaid) {
            // no result or not Alipay's: the record stays as it is
        }
        synchronized (t) {
            List<JsonObject> bills = t.find("PayBill", where("billNo", billNo, "payModeId", "2"));
            if (paid && !bills.isEmpty()) {
                JsonObject bill = t.byId("PayBill", Tables.number(bills.get(0), "id"));
                if (Tables.text(bill, "transactionId").isEmpty()) {
                    // Alipay issues the trade number itself; here it is made from the bill number
                    // without its first character.
                    bill.addProperty("transactionId", "ALI" + billNo.substring(1));
                }
            }
        }
        return queryAnswer(billNo);
    }

    private String prepareWxPay(Map<String, String> p) {
        JsonObject bill = bill(p, 3);
        JsonObject answer = new JsonObject();
        String transactionId = Tables.text(bill, "transactionId");
        if (!transactionId.isEmpty()) {
            answer.addProperty("payCode", 3);
            answer.addProperty("payDesc", "已支付");
            answer.addProperty("transactionId", transactionId);
            return answer.toString();
        }
        answer.addProperty("payCode", 1);
        answer.addProperty("payDesc", "准备就绪");
        answer.addProperty("appid", "YOUR_WX_APP_ID");
        answer.addProperty("partnerid", "1900000001");
        answer.addProperty("prepayid", "wx" + Tables.text(bill, "billNo"));
        answer.addProperty("package", "Sign=WXPay");
        // The nonce comes from the bill number's hash, so it is the same on each call for one
        // bill, whereas WeChat Pay expects a fresh random string.
        answer.addProperty("noncestr", Integer.toHexString(Tables.text(bill, "billNo").hashCode()));
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's APP payment expects a signature computed over these fields with the
        // merchant key; this one is fixed text built from the record's id.
        answer.addProperty("sign", "STUB" + Tables.text(bill, "id"));
        return answer.toString();
    }

    /**
     * Books the order paid when the payment is on record: a member-card line for the order's number (pay mode 1) or a
     * paid record of the payment company with that transaction id; answers the order's id, or 0.
     */
    private String payed(Map<String, String> p) {
        synchronized (t) {
            JsonObject o = t.byId("Orders", id(p, "bizId"));
            String tx = p.getOrDefault("payTransactionId", "");
            int payModeId = id(p, "payModeId");
            if (o == null || Tables.number(o, "stateId") != 2 || tx.isEmpty()) {
                return "0";
            }
            String orderNo = Tables.text(o, "orderNo");
            boolean onRecord;
            if (payModeId == 1) {
                JsonObject line = tx.matches("\\d{1,9}") ? t.byId("MemberCardAccount", Integer.parseInt(tx)) : null;
                onRecord = line != null && Tables.text(line, "bizNo").equals(orderNo)
                        && money(Tables.text(line, "chargeValue")).compareTo(money(Tables.text(o, "amount"))) == 0;
            } else {
                onRecord = !t.find("PayBill", where("billNo", orderNo, "payModeId", String.valueOf(payModeId),
                        "transactionId", tx)).isEmpty();
            }
            if (!onRecord) {
                return "0";
            }
            o.addProperty("stateId", 3);
            o.addProperty("payModeId", payModeId);
            o.addProperty("payTransactionId", tx);
            o.addProperty("lastModified", Tables.now());
            return Tables.text(o, "id");
        }
    }
}
