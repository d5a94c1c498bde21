package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Store.*;

/**
 * Stands in for the backend's order services (/order: save, void, history, by id, unpaid ids,
 * transfer, customer link, receipt notifications, refund receipts; online orders; ticket numbers
 * at /generalsettings/ticket) and its customer service (/managecustomer). Orders keep the client's
 * ids; their payments live in the payments table and are joined in on every read.
 */
final class OrderRoutes {
    private static final List<String> CLOSED = Arrays.asList("PAID", "CREDIT", "ONLINE_PAID");
    private final Backend b;
    private final Store db;

    OrderRoutes(Backend backend) {
        b = backend;
        db = backend.db;
        b.route("/order/saveorder", this::save);
        b.route("/order/deleteorder", this::voidOrder);
        b.route("/order/associateCustomer", this::associateCustomer);
        b.route("/order/getallunpaidorderids", this::unpaid);
        b.route("/order/getorderbyid", c -> {
            JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
            return o == null ? err(3010, "Order not found") : ok("Order", order(o));
        });
        b.route("/order/getorderhistory", this::history);
        b.route("/order/getorderbycustomer", c -> ok("searchResult", orders(db.list("orders", c.merchantId,
                o -> lng(o, "customerId") == lng(c.body, "customerId")))));
        b.route("/order/refundReceipt", this::refundReceipt);
        b.route("/order/notifyorderdetails", this::notify);
        b.route("/order/transfer", this::transfer);
        b.route("/generalsettings/ticket", c -> {
            JsonObject m = b.merchant(c.merchantId);
            m.addProperty("ticket", lng(m, "ticket") + 1);
            return ok("ticket", new JsonPrimitive(lng(m, "ticket")));
        });
        b.route("/order/online/list", this::onlineList);
        b.route("/order/online/approve", c -> online(c, o -> {
            o.addProperty("completionStatus", lng(c.body, "approveStatus"));
            o.addProperty("rejectReason", lng(c.body, "rejectReason"));
            o.addProperty("additionalRejectInfo", str(c.body, "additionalRejectInfo"));
        }));
        b.route("/order/online/ready", c -> online(c, o -> {
            o.addProperty("completionStatus", bool(c.body, "readyStatus") ? 4 : 2);
            if (bool(c.body, "notifyCustomer")) outbox(c, "READY", o, str(o, "customerEmail"));
        }));
        b.route("/order/online/adddelay", this::addDelay);
        b.route("/order/online/summary", this::summary);
        b.route("/managecustomer/getallcustomers", this::allCustomers);
        b.route("/managecustomer/addcustomer", c -> saveCustomer(c, false));
        b.route("/managecustomer/editcustomer", c -> saveCustomer(c, true));
        b.route("/managecustomer/deletecustomer", c -> db.delete("customers", lng(c.body, "customerId"), c.merchantId)
                ? ok() : err(3016, "Customer not found"));
        b.route("/managecustomer/getcustomerdetails", c -> {
            JsonObject cu = db.get("customers", lng(c.body, "id"), c.merchantId);
            return cu == null || isDeleted(cu) ? err(3016, "Customer not found") : ok("customer", customer(cu));
        });
        b.route("/managecustomer/searchcustomer", this::searchCustomers);
        b.route("/managecustomer/getCustomerByIdentity", this::customerByIdentity);
    }

    static boolean isOpen(JsonObject order) {
        return !isDeleted(order) && !CLOSED.contains(str(order, "orderStatus")) && !"ONLINE".equals(str(order, "orderCategory"));
    }

    /** An order for the wire, with its payments and customer joined in. */
    JsonObject order(JsonObject o) {
        JsonObject r = out(o);
        JsonArray paid = new JsonArray(), canceled = new JsonArray(), preAuth = new JsonArray();
        for (JsonObject p : db.list("payments", lng(o, "_m"), p -> lng(p, "orderId") == lng(o, "id"))) {
            String status = String.valueOf(str(p, "paymentStatus"));
            if (status.equals("CANCELLED")) canceled.add(out(p));
            else if ("PREAUTH".equals(str(p, "transactionType"))) preAuth.add(out(p));
            else if (!status.equals("FAILED")) paid.add(out(p));
        }
        r.add("paymentDetails", paid);
        r.add("canceledPayments", canceled);
        r.add("preAuthPayments", preAuth);
        JsonObject customer = db.get("customers", lng(o, "customerId"), lng(o, "_m"));
        if (customer != null) r.add("customer", customer(customer));
        return r;
    }

    JsonArray orders(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(order(o));
        return a;
    }

    private JsonObject save(Backend.Call c) {
        JsonObject o = obj(c.body, "Order");
        if (o == null) return err(400, "No Order");
        o.remove("paymentDetails");
        o.remove("canceledPayments");
        o.remove("preAuthPayments");
        o.remove("customer");
        JsonObject old = db.get("orders", lng(o, "id"), c.merchantId);
        if (old != null && isDeleted(old)) return err(3011, "Order was voided");
        if (old != null) {
            for (String k : old.keySet()) if (k.startsWith("_")) o.add(k, old.get(k));
        }
        o.addProperty("orderModificationTime", c.now());
        if (!has(o, "orderCreationTime")) o.addProperty("orderCreationTime", old != null && has(old, "orderCreationTime") ? str(old, "orderCreationTime") : c.now());
        // a closed order (a return's, CREDIT, closed with no sale payment) has its closed date, which the app's closed list sorts by
        if (CLOSED.contains(str(o, "orderStatus")) && !has(o, "orderClosedOn")) o.addProperty("orderClosedOn", old != null && has(old, "orderClosedOn") ? str(old, "orderClosedOn") : c.now());
        if (!has(o, "orderCategory")) o.addProperty("orderCategory", "REGULAR");
        // the app sends only the type's id; the order comes back with its type's name
        JsonObject type = db.get("ordertypes", lng(o, "orderTypeId"), c.merchantId);
        if (!has(o, "orderType") && type != null) o.addProperty("orderType", str(type, "name"));
        db.put("orders", o, c.merchantId);
        sold(db, c, o);
        return ok();
    }

    /** A paid order's items leave stock once, however often the order is saved again. */
    static void sold(Store db, Backend.Call c, JsonObject order) {
        if (!"PAID".equals(str(order, "orderStatus")) || bool(order, "_sold")) return;
        order.addProperty("_sold", true);
        CatalogRoutes.moveStock(db, c, order, "SALE", null, lng(order, "id"));
    }

    private JsonObject voidOrder(Backend.Call c) {
        JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
        if (o == null) return err(3010, "Order not found");
        o.add("voidInfo", obj(c.body, "voidInfo"));
        o.addProperty("_voidedOn", c.now());
        db.delete("orders", lng(o, "id"), c.merchantId);
        return ok();
    }

    private JsonObject associateCustomer(Backend.Call c) {
        JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
        if (o == null) return err(3010, "Order not found");
        if (bool(c.body, "delink")) {
            for (String k : new String[]{"customerId", "customerFirstName", "customerLastName", "customerEmail"}) o.remove(k);
        } else {
            JsonObject cu = db.get("customers", lng(c.body, "customerId"), c.merchantId);
            if (cu == null || isDeleted(cu)) return err(3016, "Customer not found");
            o.addProperty("customerId", lng(cu, "id"));
            o.addProperty("customerFirstName", str(cu, "firstName"));
            o.addProperty("customerLastName", str(cu, "lastName"));
            o.addProperty("customerEmail", str(cu, "email"));
        }
        o.addProperty("_t", db.now());
        return ok();
    }

    private JsonObject unpaid(Backend.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject o : db.list("orders", c.merchantId, OrderRoutes::isOpen)) {
            JsonObject i = new JsonObject();
            copy(o, i, "id", "numGuests", "orderAmount", "orderCategory", "orderNumber", "orderStatus", "orderType", "orderTypeId",
                    "tableNo", "transactionCode", "completionStatus", "customerFirstName", "customerLastName", "estimatedReadyTime");
            i.addProperty("note", str(o, "note") == null ? "" : str(o, "note"));
            i.addProperty("orderCreationDate", str(o, "orderCreationTime"));
            i.addProperty("orderModificationDate", str(o, "orderModificationTime"));
            i.addProperty("userId", lng(o, "ownedBy", "createdBy"));
            i.addProperty("hostName", str(o, "ownerName", "createdUserName"));
            list.add(i);
        }
        return list.size() == 0 ? with(Backend.err(6005, "No open orders"), "OrderIdList", list) : ok("OrderIdList", list);
    }

    private static JsonObject with(JsonObject o, String key, com.google.gson.JsonElement v) {
        o.add(key, v);
        return o;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (has(from, k)) to.add(k, from.get(k).deepCopy());
    }

    private JsonObject history(Backend.Call c) {
        JsonObject q = obj(c.body, "searchCriteria") == null ? c.body : obj(c.body, "searchCriteria");
        List<Long> wanted = ids(arr(q, "orderIds"));
        long start = time(str(q, "startDate"), c.zone()), end = time(str(q, "endDate"), c.zone());
        String search = str(q, "searchString") == null ? "" : str(q, "searchString").toLowerCase();
        long userId = lng(q, "userId");
        List<JsonObject> found = db.list("orders", c.merchantId, o -> {
            if (!wanted.isEmpty()) return wanted.contains(lng(o, "id"));
            long t = time(str(o, "orderClosedOn", "orderCreationTime"), c.zone());
            String text = (str(o, "transactionCode") + " " + lng(o, "orderNumber") + " " + str(o, "customerFirstName") + " "
                    + str(o, "customerLastName") + " " + str(o, "tableNo")).toLowerCase();
            return !isOpen(o) && (start < 0 || t >= start) && (end < 0 || t < end) && text.contains(search)
                    && (userId == 0 || lng(o, "ownedBy", "createdBy") == userId);
        });
        found.sort(Comparator.comparingLong((JsonObject o) -> time(str(o, "orderClosedOn", "orderCreationTime"), c.zone())).reversed());
        int offset = (int) lng(q, "offset"), limit = lng(q, "limit") > 0 ? (int) lng(q, "limit") : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (JsonObject o : found.subList(Math.min(offset, found.size()), (int) Math.min(found.size(), (long) offset + limit))) {
            list.add(closedInfo(o));
        }
        JsonObject result = new JsonObject();
        result.add("orders", list);
        return with(list.size() == 0 ? err(6005, "No orders found") : ok(), "searchResult", result);
    }

    private JsonObject closedInfo(JsonObject o) {
        JsonObject i = new JsonObject();
        i.addProperty("orderId", lng(o, "id"));
        copy(o, i, "completionStatus", "customerFirstName", "customerLastName", "note", "refundAmount", "numGuests", "orderCategory",
                "orderNumber", "orderStatus", "orderType", "orderTypeId", "tableNo", "transactionCode");
        // an order saved with no guests has none
        i.addProperty("numGuests", lng(o, "numGuests"));
        i.addProperty("amount", dec(o, "orderAmount"));
        i.addProperty("payAmount", dec(o, "paidAmount"));
        i.addProperty("tax", dec(o, "taxAmount"));
        i.addProperty("discount", dec(o, "totalDiscountAmt"));
        i.addProperty("itemDiscount", dec(o, "itemDiscountAmt"));
        i.addProperty("orderDate", str(o, "orderCreationTime"));
        i.addProperty("orderBusinessDate", str(o, "orderCreationTime"));
        i.addProperty("orderClosedDate", str(o, "orderClosedOn"));
        i.addProperty("orderModificationDate", str(o, "orderModificationTime"));
        i.addProperty("customerName", (str(o, "customerFirstName") + " " + str(o, "customerLastName")).replace("null", "").trim());
        long userId = lng(o, "ownedBy", "createdBy");
        i.addProperty("userId", userId);
        JsonObject user = db.get("employees", userId, lng(o, "_m"));
        if (user != null) {
            i.addProperty("userFirstName", str(user, "userFirstName"));
            i.addProperty("userLastName", str(user, "userLastName"));
        }
        List<JsonObject> payments = db.list("payments", lng(o, "_m"), p -> lng(p, "orderId") == lng(o, "id") && "SUCCESS".equals(str(p, "paymentStatus")));
        if (!payments.isEmpty()) {
            i.addProperty("paymentType", payments.size() > 1 ? "SPLIT" : str(payments.get(0), "paymentType"));
            i.addProperty("orderLastPaymentDate", str(payments.get(payments.size() - 1), "paymentDate"));
        }
        return i;
    }

    private JsonObject refundReceipt(Backend.Call c) {
        JsonObject refund = db.get("refunds", lng(c.body, "refundNumber"), c.merchantId);
        if (refund == null) return err(3010, "Refund not found");
        JsonObject r = ok("refundOrderDetails", obj(refund, "refundOrderDetails").deepCopy());
        JsonObject o = db.get("orders", lng(refund, "orderId"), c.merchantId);
        if (o != null) r.add("Order", order(o));
        return r;
    }

    private JsonObject notify(Backend.Call c) {
        JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
        if (o == null) return err(3010, "Order not found");
        JsonObject n = outbox(c, lng(c.body, "refundNumber") > 0 ? "REFUND_RECEIPT" : "RECEIPT", o, str(c.body, "email"));
        n.add("request", c.body.deepCopy());
        return ok();
    }

    /** Keeps a customer message (receipt e-mail or text, order ready) in the outbox table. */
    private JsonObject outbox(Backend.Call c, String kind, JsonObject order, String to) {
        JsonObject n = new JsonObject();
        n.addProperty("kind", kind);
        n.addProperty("orderId", lng(order, "id"));
        n.addProperty("to", to);
        n.addProperty("sentOn", c.now());
        return db.put("notifications", n, c.merchantId);
    }

    private JsonObject transfer(Backend.Call c) {
        JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
        JsonObject user = db.get("employees", lng(c.body, "ownedBy"), c.merchantId);
        if (o == null || user == null) return err(3010, "Order or employee not found");
        o.addProperty("ownedBy", lng(user, "id"));
        String last = String.valueOf(str(user, "userLastName"));
        o.addProperty("ownerName", str(user, "userFirstName") + (last.isEmpty() || last.equals("null") ? "" : " " + last.charAt(0) + "."));
        o.addProperty("_t", db.now());
        return ok();
    }

    // ---- online orders ----

    private List<JsonObject> onlineOrders(long merchantId) {
        return db.list("orders", merchantId, o -> "ONLINE".equals(str(o, "orderCategory")));
    }

    private JsonObject onlineList(Backend.Call c) {
        List<Long> statuses = ids(arr(c.body, "completionStatus"));
        if (statuses.isEmpty() || statuses.contains(0L)) statuses = Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L);
        JsonArray lists = new JsonArray();
        for (long s : statuses) {
            JsonObject l = new JsonObject();
            l.addProperty("completionStatus", s);
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject o : onlineOrders(c.merchantId)) if (lng(o, "completionStatus") == s) matching.add(o);
            l.add("orders", orders(matching));
            lists.add(l);
        }
        return ok("orders", lists);
    }

    private JsonObject online(Backend.Call c, java.util.function.Consumer<JsonObject> change) {
        JsonObject o = db.get("orders", lng(c.body, "orderId"), c.merchantId);
        if (o == null || !"ONLINE".equals(str(o, "orderCategory"))) return err(3010, "Online order not found");
        change.accept(o);
        o.addProperty("_t", db.now());
        return ok();
    }

    private JsonObject addDelay(Backend.Call c) {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", "delayTime");
        setting.addProperty("paramValue", str(c.body, "delayTime"));
        JsonObject online = obj(obj(b.merchant(c.merchantId), "settings"), "onlineOrderSettings");
        JsonArray list = arr(online, "settings");
        for (int i = list.size() - 1; i >= 0; i--) if ("delayTime".equals(str(list.get(i).getAsJsonObject(), "paramName"))) list.remove(i);
        list.add(setting);
        online.add("settings", list);
        return ok();
    }

    private JsonObject summary(Backend.Call c) {
        long since = time(str(c.body, "modifiedSince"), c.zone());
        int count = 0, fresh = 0;
        for (JsonObject o : onlineOrders(c.merchantId)) {
            long s = lng(o, "completionStatus");
            if (s == 1 || s == 2 || s == 4 || s == 6) count++;
            if (s == 1 && lng(o, "_t") > since) fresh++;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("count", count);
        summary.addProperty("newCount", fresh);
        JsonObject r = ok("summary", summary);
        r.addProperty("count", count);
        r.addProperty("newCount", fresh);
        return r;
    }

    // ---- customers ----

    /** A customer for the wire, with its store-credit and house-account balances. */
    JsonObject customer(JsonObject cu) {
        JsonObject r = out(cu);
        BigDecimal credit = BigDecimal.ZERO;
        for (JsonObject sc : db.list("storecredits", lng(cu, "_m"), s -> lng(s, "customerId") == lng(cu, "id"))) credit = credit.add(dec(sc, "balance"));
        r.addProperty("scBalance", credit);
        r.addProperty("creditAccountBalance", dec(obj(cu, "creditAccount"), "balance"));
        // a customer added without the choice (on the web) is subscribed
        if (!has(r, "isUnsubscribed")) r.addProperty("isUnsubscribed", 0);
        return r;
    }

    private static String customerName(JsonObject cu) {
        return (str(cu, "firstName") + " " + str(cu, "lastName")).replace("null", "").trim();
    }

    private JsonObject allCustomers(Backend.Call c) {
        List<JsonObject> all = db.list("customers", c.merchantId, o -> true);
        all.sort(Comparator.comparing(cu -> customerName(cu).toLowerCase()));
        int offset = (int) lng(c.body, "offset"), limit = lng(c.body, "limit") > 0 ? (int) lng(c.body, "limit") : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (JsonObject cu : all.subList(Math.min(offset, all.size()), (int) Math.min(all.size(), (long) offset + limit))) list.add(customer(cu));
        return list.size() == 0 ? with(err(3016, "No customers"), "customers", list) : ok("customers", list);
    }

    private JsonObject saveCustomer(Backend.Call c, boolean edit) {
        JsonObject cu = obj(c.body, "customer");
        if (cu == null) return err(400, "No customer");
        if (!has(cu, "id")) cu.addProperty("id", lng(cu, "customerId"));
        cu.remove("scBalance");
        cu.remove("creditAccountBalance");
        for (JsonObject identity : objects(arr(cu, "customerIdentityDetails"))) {
            if (lng(identity, "id") == 0) identity.addProperty("id", db.newId());
        }
        JsonObject stored = edit ? db.merge("customers", cu, c.merchantId) : db.put("customers", cu, c.merchantId);
        if (stored == null) return err(3016, "Customer not found");
        return ok("customerId", new JsonPrimitive(lng(stored, "id")));
    }

    private JsonObject searchCustomers(Backend.Call c) {
        String text = String.valueOf(str(c.body, "searchingCharacter")).toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject cu : db.list("customers", c.merchantId, o -> true)) {
            for (String value : new String[]{customerName(cu), str(cu, "phoneNumber"), str(cu, "email"), str(cu, "companyName")}) {
                if (value != null && value.toLowerCase().contains(text)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", lng(cu, "id"));
                    d.addProperty("value", value);
                    d.add("customer", customer(cu));
                    list.add(d);
                    break;
                }
            }
        }
        return ok("customers", list);
    }

    private JsonObject customerByIdentity(Backend.Call c) {
        String identity = str(c.body, "identity");
        for (JsonObject cu : db.list("customers", c.merchantId, o -> true)) {
            boolean match = identity != null && (identity.equals(str(cu, "identity")) || identity.equals(str(cu, "phoneNumber")) || identity.equalsIgnoreCase(str(cu, "email")));
            for (JsonObject id : objects(arr(cu, "customerIdentityDetails"))) match |= !isDeleted(id) && identity != null && identity.equals(str(id, "identity"));
            if (match) return ok("customer", customer(cu));
        }
        return err(3016, "Customer not found");
    }
}
