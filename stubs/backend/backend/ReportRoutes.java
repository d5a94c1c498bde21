/*
 * Answers report requests by summing stored records into Gson objects, returning each result
 * through ok. The constructor binds each report path to a handler. Each handler builds a Range
 * from the request: the store comes from pmerchantIds when the backend knows that merchant,
 * otherwise the caller's. The range also holds the zone, start and end bounds, where a negative
 * bound leaves that side open, and a user filter, where 0 means all users. Range selects closed
 * orders and SUCCESS payments, and copies of it with new bounds or a new user serve shifts,
 * employees, hourly or daily slots and time-sheet entries. Amounts build up through add, which
 * sums into a key that starts at zero. The final add of zero for a list of keys makes sure each
 * key exists without changing any sum already there.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.ok;
import static backend.Store.*;

/**
 * Stands in for the backend's report service (/reports/...): every report is summed from the
 * stored orders, payments, time sheets, cash-drawer shifts and gift-card transactions whose date
 * lies in [startDate, endDate) of the request's searchCriteria.
 */
final class ReportRoutes {
    private static final String[][] TENDERS = {{"CASH", "cash"}, {"CCRD", "card"}, {"GCRD", "gift"}, {"STORECRT", "storeCredit"},
            {"CHECK", "check"}, {"OTHER", "other"}};
    private static final String[] BRANDS = {"visa", "mastercard", "amex", "discover"};
    private final Backend b;
    private final Store db;

    /** One report request: its merchant, range, user filter and zone. */
    private final class Range {
        final long mid, start, end, userId;
        final String zone;

        Range(Backend.Call c) {
            JsonObject q = obj(c.body, "searchCriteria") == null ? c.body : obj(c.body, "searchCriteria");
            // the store the report is asked for (the reports' store filter), else the caller's
            JsonArray stores = arr(q, "pmerchantIds");
            mid = stores.size() > 0 && b.merchant(stores.get(0).getAsLong()) != null ? stores.get(0).getAsLong() : c.merchantId;
            zone = c.zone();
            start = time(str(q, "startDate"), zone);
            end = time(str(q, "endDate"), zone);
            userId = lng(q, "userId", "employeeUserId");
        }

        Range(Range r, long start, long end) {
            this(r, start, end, r.userId);
        }

        Range(Range r, long start, long end, long userId) {
            mid = r.mid;
            zone = r.zone;
            this.userId = userId;
            this.start = start;
            this.end = end;
        }

        boolean in(String date) {
            long t = time(date, zone);
            return t >= 0 && (start < 0 || t >= start) && (end < 0 || t < end);
        }

        List<JsonObject> orders() {
            return db.list("orders", mid, o -> !OrderRoutes.isOpen(o) && in(str(o, "orderClosedOn", "orderCreationTime"))
                    && (userId == 0 || lng(o, "ownedBy", "createdBy") == userId));
        }

        List<JsonObject> payments() {
            return db.list("payments", mid, p -> "SUCCESS".equals(str(p, "paymentStatus")) && in(str(p, "paymentDate")) && (userId == 0
                    || lng(db.get("orders", lng(p, "orderId"), mid), "ownedBy", "createdBy") == userId));
        }
    }

    ReportRoutes(Backend backend) {
        b = backend;
        db = backend.db;
        b.route("/reports/receiptssummaryreport", this::receiptsSummary);
        b.route("/reports/productsummaryreport", this::productSummary);
        b.route("/reports/payments", this::payments);
        b.route("/reports/giftcard/purchase", this::giftCards);
        b.route("/reports/timesheet", this::timeSheet);
        b.route("/reports/revenuebyordertypereport", this::revenueByOrderType);
        b.route("/reports/laborcostreport", this::laborCost);
        b.route("/reports/voidreport", this::voids);
        b.route("/reports/cashdrawer/shifts", this::shifts);
    }

    private static BigDecimal add(JsonObject o, String key, BigDecimal v) {
        BigDecimal sum = dec(o, key).add(v);
        o.addProperty(key, sum);
        return sum;
    }

    /** Totals of a period (SummaryTotalsData). */
    private JsonObject totals(Range r) {
        JsonObject all = new JsonObject();
        long receipts = 0, guests = 0, refundReceipts = 0;
        BigDecimal refundedSub = BigDecimal.ZERO;
        for (JsonObject o : r.orders()) {
            receipts++;
            guests += lng(o, "numGuests");
            add(all, "subTotal", dec(o, "orderSubTotal"));
            add(all, "discount", dec(o, "totalDiscountAmt"));
            add(all, "tax", dec(o, "taxAmount"));
            add(all, "gratuity", dec(o, "totalGratuity"));
            refundedSub = refundedSub.add(dec(o, "refundedSubTotal"));
            BigDecimal net = dec(o, "orderSubTotal").subtract(dec(o, "totalDiscountAmt"));
            add(all, dec(o, "taxAmount").signum() != 0 ? "taxableRevenue" : "noneTaxableRevenue", net);
        }
        for (JsonObject p : r.payments()) {
            boolean refund = "REFUND".equals(str(p, "transactionType"));
            BigDecimal amount = dec(p, "paymentAmount").add(dec(p, "tipAmount"));
            if (refund) {
                refundReceipts++;
                add(all, "refundAmount", dec(p, "paymentAmount"));
            } else {
                add(all, "tip", dec(p, "tipAmount"));
            }
            add(all, "totalCollected", refund ? amount.negate() : amount);
        }
        all.addProperty("receipts", receipts);
        all.addProperty("totalCustomers", guests);
        all.addProperty("refundReceipts", refundReceipts);
        all.addProperty("grossRevenue", dec(all, "subTotal"));
        all.addProperty("grossRevenueIncludingTax", dec(all, "subTotal").add(dec(all, "tax")));
        all.addProperty("reportedTax", dec(all, "tax"));
        all.addProperty("netRevenue", dec(all, "subTotal").subtract(dec(all, "discount")).subtract(refundedSub));
        for (String k : new String[]{"tip", "discount", "tax", "gratuity", "refundAmount", "totalCollected", "subTotal", "taxableRevenue",
                "noneTaxableRevenue", "discountIncludingTax", "refundsIncludingTax", "loyaltyIncludingTax", "loyalty", "refundDiscountAmount",
                "employeeGratuity", "storeCreditGranted", "netGiftCardsRevenue", "netGiftCardsSold", "storeCreditBalance", "refundTaxAmount"}) add(all, k, BigDecimal.ZERO);
        return all;
    }

    /** A period's TimePeriodSummary: totals, each tender, the taxes and the cash drawers. */
    private JsonObject period(Range r) {
        JsonObject s = new JsonObject();
        s.add("all", totals(r));
        JsonObject total = tender();
        for (String[] t : TENDERS) s.add(t[1], tender());
        for (String brand : BRANDS) s.add(brand, tender());
        s.add("other_card", tender());
        for (JsonObject p : r.payments()) {
            String slot = "other";
            for (String[] t : TENDERS) if (t[0].equals(str(p, "paymentType"))) slot = t[1];
            List<JsonObject> targets = new ArrayList<>();
            targets.add(total);
            targets.add(s.getAsJsonObject(slot));
            if (slot.equals("card")) {
                String brand = String.valueOf(str(p, "cardType")).toLowerCase();
                targets.add(s.getAsJsonObject(java.util.Arrays.asList(BRANDS).contains(brand) ? brand : "other_card"));
            }
            boolean refund = "REFUND".equals(str(p, "transactionType"));
            for (JsonObject t : targets) {
                t.addProperty(refund ? "refund_transactions" : "sales_transactions", lng(t, refund ? "refund_transactions" : "sales_transactions") + 1);
                add(t, refund ? "refundAmount" : "salesAmount", dec(p, "paymentAmount"));
                add(t, refund ? "refundTips" : "salesTips", dec(p, "tipAmount"));
                BigDecimal v = dec(p, "paymentAmount").add(dec(p, "tipAmount"));
                add(t, "totalCollected", refund ? v.negate() : v);
            }
        }
        s.add("total", total);
        JsonObject sale = new JsonObject(), taxable = new JsonObject();
        JsonArray names = new JsonArray();
        for (JsonObject o : r.orders()) {
            for (JsonObject t : objects(arr(o, "orderTaxes"))) {
                String name = str(t, "taxName", "name");
                if (name == null) continue;
                if (!sale.has(name)) names.add(name);
                add(sale, name, has(t, "tax") ? dec(t, "tax") : dec(t, "price"));
                add(taxable, name, dec(o, "orderSubTotal").subtract(dec(o, "totalDiscountAmt")));
            }
        }
        JsonObject taxData = new JsonObject(), taxableData = new JsonObject();
        taxData.add("sale", sale);
        taxData.add("refund", new JsonObject());
        taxableData.add("sale", taxable);
        taxableData.add("refund", new JsonObject());
        JsonObject taxSummary = new JsonObject();
        taxSummary.add("taxNames", names);
        taxSummary.add("multiTaxSummary", taxData);
        taxSummary.add("multiTaxableRevenue", taxableData);
        s.add("taxSummary", taxSummary);
        JsonObject cash = new JsonObject();
        for (String k : new String[]{"saleAmount", "refundAmount", "dropAmount", "payInAmount", "payOutAmount", "netBalance"}) add(cash, k, BigDecimal.ZERO);
        for (JsonObject t : db.list("drawertxns", r.mid, t -> r.in(str(t, "createdOn")))) {
            String type = String.valueOf(str(t, "transactionType"));
            String key = type.startsWith("PAYOUT") ? "payOutAmount" : type.equals("PAYIN") ? "payInAmount" : type.equals("DROPS") ? "dropAmount"
                    : type.equals("SALE") ? "saleAmount" : type.equals("REFUND") ? "refundAmount" : null;
            if (key == null) continue;
            add(cash, key, dec(t, "amount"));
            boolean in = key.equals("saleAmount") || key.equals("payInAmount");
            add(cash, "netBalance", in ? dec(t, "amount") : dec(t, "amount").negate());
        }
        s.add("cashDrawerSummary", cash);
        return s;
    }

    private static JsonObject tender() {
        JsonObject t = new JsonObject();
        t.addProperty("sales_transactions", 0);
        t.addProperty("refund_transactions", 0);
        for (String k : new String[]{"salesAmount", "refundAmount", "salesTips", "refundTips", "totalCollected", "salesRoundingAmount"}) add(t, k, BigDecimal.ZERO);
        return t;
    }

    private JsonObject receiptsSummary(Backend.Call c) {
        Range r = new Range(c);
        JsonObject data = new JsonObject();
        data.add("rangeSummary", period(r));
        JsonArray shifts = new JsonArray();
        List<Range> shiftRanges = new ArrayList<>();
        for (JsonObject s : db.list("businessshifts", r.mid, s -> r.in(str(s, "shiftClosedTime")))) {
            JsonObject shift = new JsonObject();
            shift.add("shiftInfo", out(s));
            shiftRanges.add(new Range(r, time(str(s, "shiftOpenedTime"), r.zone), time(str(s, "shiftClosedTime"), r.zone)));
            shift.add("rangeSummary", period(shiftRanges.get(shiftRanges.size() - 1)));
            shifts.add(shift);
        }
        data.add("shifts", shifts);
        data.add("includedReports", included(r, shiftRanges));
        return ok("summaryData", data);
    }

    /** The category, employee, tag and service-charge reports of the range, with one entry a shift for the first three. */
    private JsonObject included(Range r, List<Range> shiftRanges) {
        String[] names = {"categoryReport", "employeeReport", "tagReport"};
        JsonObject included = new JsonObject();
        for (int k = 0; k < names.length; k++) {
            JsonObject report = itemsReport(r, k);
            JsonArray shifts = new JsonArray();
            for (Range s : shiftRanges) shifts.add(itemsReport(s, k));
            report.add("shifts", shifts);
            included.add(names[k], report);
        }
        JsonObject charges = new JsonObject();
        for (JsonObject o : r.orders()) {
            for (JsonObject g : objects(arr(o, "orderGratuities"))) {
                String key = String.valueOf(lng(g, "gratuityId", "id"));
                if (!charges.has(key)) charges.add(key, new JsonObject());
                JsonObject c = charges.getAsJsonObject(key);
                c.addProperty("entityId", lng(g, "gratuityId", "id"));
                c.addProperty("entityName", str(g, "name", "gratuityName"));
                add(c, "entityValue", dec(g, "amount"));
                add(c, "taxAmount", dec(g, "tax"));
                add(c, "refundEntityValue", BigDecimal.ZERO);
                add(c, "refundedTaxAmount", BigDecimal.ZERO);
            }
        }
        JsonObject service = new JsonObject();
        service.add("ServiceCharge", charges);
        included.add("serviceChargeReport", service);
        return included;
    }

    /** Guests, receipts and amounts of the range's orders (OrderSummary), sales only. */
    private JsonObject orderSummary(Range r) {
        JsonObject sale = new JsonObject();
        for (JsonObject o : r.orders()) {
            sale.addProperty("numberOfGuests", lng(sale, "numberOfGuests") + lng(o, "numGuests"));
            sale.addProperty("receipts", lng(sale, "receipts") + 1);
            add(sale, "orderAmount", dec(o, "orderAmount"));
            add(sale, "orderSubtotal", dec(o, "orderSubTotal"));
            add(sale, "discountAmount", dec(o, "totalDiscountAmt"));
            add(sale, "taxAmount", dec(o, "taxAmount"));
            add(sale, "revenue", dec(o, "orderSubTotal").subtract(dec(o, "totalDiscountAmt")));
        }
        sale.addProperty("numberOfGuests", lng(sale, "numberOfGuests"));
        sale.addProperty("receipts", lng(sale, "receipts"));
        JsonObject summary = new JsonObject();
        summary.add("sale", sale);
        summary.add("refund", new JsonObject());
        return summary;
    }

    /** Kind 0: sales by category; 1: a period summary by employee, and their total; 2: sales by the products' tags. */
    private JsonObject itemsReport(Range r, int kind) {
        JsonObject report = new JsonObject();
        if (kind == 1) {
            JsonArray employees = new JsonArray();
            for (JsonObject e : db.list("employees", r.mid, e -> true)) {
                Range mine = new Range(r, r.start, r.end, lng(e, "id"));
                if (r.userId != 0 && r.userId != mine.userId || mine.orders().isEmpty() && mine.payments().isEmpty()) continue;
                JsonObject info = new JsonObject();
                info.addProperty("employeeId", String.valueOf(mine.userId));
                info.addProperty("employeeName", AccountRoutes.name(e));
                JsonObject summary = new JsonObject();
                summary.add("extraInfo", info);
                summary.add("timePeriodSummary", period(mine));
                summary.add("orderSummary", orderSummary(mine));
                employees.add(summary);
            }
            JsonObject total = new JsonObject();
            total.add("timePeriodSummary", period(r));
            total.add("orderSummary", orderSummary(r));
            report.add("employeeSummary", employees);
            report.add("employeeTotal", total);
            return report;
        }
        JsonObject rows = new JsonObject();
        for (JsonObject o : r.orders()) {
            for (JsonObject item : objects(arr(o, "orderDetails"))) {
                if (bool(item, "isDeleted")) continue;
                JsonObject product = db.get("products", lng(item, "productId"), r.mid);
                List<JsonObject> groups = new ArrayList<>();
                if (kind == 0) {
                    JsonObject category = db.get("categories", lng(item, "categoryId"), r.mid);
                    JsonObject g = new JsonObject();
                    g.addProperty("categoryId", lng(item, "categoryId"));
                    g.addProperty("categoryName", category == null ? "" : str(category, "name"));
                    groups.add(g);
                } else if (product != null) {
                    for (JsonObject t : objects(arr(product, "tags"))) {
                        JsonObject g = new JsonObject();
                        g.addProperty("tagId", lng(t, "id", "tagId"));
                        g.addProperty("tagName", str(t, "name", "tagName"));
                        groups.add(g);
                    }
                }
                BigDecimal qty = has(item, "quantity") ? dec(item, "quantity") : BigDecimal.ONE;
                for (JsonObject g : groups) {
                    String key = String.valueOf(g.has("categoryId") ? g.get("categoryId") : g.get("tagId"));
                    if (!rows.has(key)) rows.add(key, g);
                    JsonObject row = rows.getAsJsonObject(key);
                    BigDecimal sale = add(row, "saleAmount", dec(item, "price").multiply(qty));
                    BigDecimal discount = add(row, "discountTotal", dec(item, "discountAmt"));
                    add(row, "soldQuantity", qty);
                    add(row, "refundQuantity", dec(item, "refundedQuantity"));
                    BigDecimal refund = add(row, "refundAmount", dec(item, "refundedPrice"));
                    add(row, "taxAmnt", dec(item, "tax"));
                    add(row, "refundTaxAmnt", BigDecimal.ZERO);
                    row.addProperty("subTotal", sale.subtract(discount));
                    row.addProperty("netRevenue", sale.subtract(discount).subtract(refund));
                }
            }
        }
        report.add(kind == 0 ? "categorySummary" : "tagSummary", rows);
        report.add("taxNames", new JsonArray());
        return report;
    }

    private JsonObject productSummary(Backend.Call c) {
        Range r = new Range(c);
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonObject o : r.orders()) {
            for (JsonObject item : objects(arr(o, "orderDetails"))) {
                if (bool(item, "isDeleted")) continue;
                String name = str(item, "productName", "name");
                JsonObject p = products.computeIfAbsent(String.valueOf(lng(item, "productId") != 0 ? lng(item, "productId") : name), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("productName", name);
                    n.addProperty("soldQuantity", 0);
                    return n;
                });
                BigDecimal qty = has(item, "quantity") ? dec(item, "quantity") : BigDecimal.ONE;
                p.addProperty("soldQuantity", lng(p, "soldQuantity") + qty.longValue());
                BigDecimal sale = add(p, "saleAmount", dec(item, "price").multiply(qty));
                BigDecimal discount = add(p, "discountTotal", dec(item, "discountAmt"));
                p.addProperty("subTotal", sale.subtract(discount));
                p.addProperty("netRevenue", sale.subtract(discount).subtract(dec(item, "refundedPrice")));
            }
        }
        JsonObject summary = new JsonObject();
        for (Map.Entry<String, JsonObject> e : products.entrySet()) summary.add(e.getKey(), e.getValue());
        JsonObject data = new JsonObject();
        data.add("ProductSummary", summary);
        data.add("taxNames", new JsonArray());
        return ok("summaryData", data);
    }

    private JsonObject payments(Backend.Call c) {
        Range r = new Range(c);
        JsonObject q = obj(c.body, "searchCriteria");
        List<String> types = strings(arr(q, "transactionTypes")), tenders = strings(arr(q, "paymentTypes")), settled = strings(arr(q, "settlementStatus"));
        JsonArray results = new JsonArray();
        for (JsonObject p : r.payments()) {
            if ((!types.isEmpty() && !types.contains(str(p, "transactionType"))) || (!tenders.isEmpty() && !tenders.contains(str(p, "paymentType")))
                    || (!settled.isEmpty() && !settled.contains(str(p, "settlementStatus")))) continue;
            JsonObject t = new JsonObject();
            OrderRoutes.copy(p, t, "orderId", "paymentDate", "processorTransactionCode", "authCode", "transactionType", "paymentType", "cardType",
                    "cardNumber", "settlementStatus", "paymentAmount", "cancelledAmount", "tipAmount", "cardData");
            t.addProperty("paymentInfoId", lng(p, "id"));
            JsonObject order = db.get("orders", lng(p, "orderId"), r.mid);
            if (order != null) {
                OrderRoutes.copy(order, t, "transactionCode", "refundStatus");
                t.addProperty("userId", lng(order, "ownedBy", "createdBy"));
            }
            if ("AUTHORIZED".equals(str(p, "settlementStatus"))) t.addProperty("amountToBeCaptured", dec(p, "paymentAmount").add(dec(p, "tipAmount")));
            results.add(t);
        }
        JsonObject result = new JsonObject();
        result.addProperty("numResults", results.size());
        result.add("results", results);
        return ok("searchResult", result);
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private JsonObject giftCards(Backend.Call c) {
        Range r = new Range(c);
        JsonArray list = new JsonArray();
        BigDecimal value = BigDecimal.ZERO;
        for (JsonObject t : db.list("gifttxns", r.mid, t -> r.in(str(t, "transactionDate"))
                && ("ACTIVATE".equals(str(t, "txnType")) || "RELOAD".equals(str(t, "txnType"))))) {
            list.add(out(t));
            value = value.add(dec(t, "amount"));
        }
        JsonObject result = new JsonObject();
        result.add("transactions", list);
        result.addProperty("totalCount", list.size());
        result.addProperty("totalValue", value);
        return ok("searchResult", result);
    }

    private List<JsonObject> entries(Range r) {
        return db.list("timesheets", r.mid, t -> r.in(str(t, "clockInTime")) && (r.userId == 0 || lng(t, "userId") == r.userId));
    }

    private JsonObject timeSheet(Backend.Call c) {
        Range r = new Range(c);
        Map<Long, JsonObject> users = new LinkedHashMap<>();
        for (JsonObject t : entries(r)) {
            long userId = lng(t, "userId");
            JsonObject user = users.computeIfAbsent(userId, k -> {
                JsonObject u = new JsonObject();
                u.addProperty("userId", k);
                u.addProperty("userName", AccountRoutes.name(db.get("employees", k, r.mid)));
                u.add("userRoleData", new JsonArray());
                return u;
            });
            JsonObject role = null;
            for (JsonObject rd : objects(arr(user, "userRoleData"))) if (lng(rd, "roleId") == lng(t, "roleId")) role = rd;
            if (role == null) {
                role = new JsonObject();
                role.addProperty("roleId", lng(t, "roleId"));
                role.addProperty("roleName", str(db.get("roles", lng(t, "roleId"), r.mid), "name"));
                role.add("entries", new JsonArray());
                user.getAsJsonArray("userRoleData").add(role);
            }
            JsonObject entry = out(t);
            if (has(t, "clockOutTime")) entry.addProperty("hoursWorked", AccountRoutes.worked(t, r.zone));
            // the shift's sales and tips: the user's payments from clock-in to clock-out (its second included)
            Range shift = new Range(r, time(str(t, "clockInTime"), r.zone), has(t, "clockOutTime") ? time(str(t, "clockOutTime"), r.zone) + 1000 : -1, userId);
            BigDecimal sales = BigDecimal.ZERO, tips = BigDecimal.ZERO;
            for (JsonObject p : shift.payments()) {
                sales = sales.add(dec(p, "paymentAmount"));
                tips = tips.add(dec(p, "tipAmount"));
            }
            entry.addProperty("totalSalesCost", sales);
            entry.addProperty("totalTip", tips);
            role.getAsJsonArray("entries").add(entry);
            add(role, "totalHours", new BigDecimal(has(t, "clockOutTime") ? AccountRoutes.hours(t, r.zone) : "0"));
            add(role, "declaredTip", dec(t, "declaredTip"));
        }
        JsonArray summary = new JsonArray();
        for (JsonObject u : users.values()) summary.add(u);
        JsonObject report = new JsonObject();
        report.add("userSummary", summary);
        JsonObject resp = ok("timeSheetReport", report);
        resp.add("userSummary", summary);
        return resp;
    }

    private JsonObject revenueByOrderType(Backend.Call c) {
        Range r = new Range(c);
        JsonObject aggregated = new JsonObject();
        for (JsonObject o : r.orders()) {
            String type = str(o, "orderType") == null ? "none" : str(o, "orderType");
            if (!aggregated.has(type)) {
                JsonObject a = new JsonObject();
                a.addProperty("reportOrderType", type);
                aggregated.add(type, a);
            }
            String source = "ONLINE".equals(str(o, "orderCategory")) ? "Online" : "Regular";
            JsonObject a = aggregated.getAsJsonObject(type);
            if (!a.has(source)) a.add(source, new JsonObject());
            JsonObject d = a.getAsJsonObject(source);
            d.addProperty("receipts", lng(d, "receipts") + 1);
            d.addProperty("numberOfGuests", lng(d, "numberOfGuests") + lng(o, "numGuests"));
            add(d, "netRevenue", dec(o, "orderSubTotal").subtract(dec(o, "totalDiscountAmt")).subtract(dec(o, "refundedSubTotal")));
            add(d, "totalCollected", dec(o, "paidAmount").subtract(dec(o, "refundAmount")));
        }
        JsonObject net = new JsonObject();
        net.add("all", totals(r));
        net.add("aggregated", aggregated);
        JsonObject range = new JsonObject();
        range.add("netSummary", net);
        JsonObject data = new JsonObject();
        data.add("rangeSummary", range);
        return ok("summaryData", data);
    }

    /** Hours and estimated wages of time-sheet entries, at their role's (or access's) rates. */
    private JsonObject labor(Range r, BigDecimal sales) {
        JsonObject l = new JsonObject();
        for (JsonObject t : entries(r)) {
            if (!has(t, "clockOutTime")) continue;
            BigDecimal hours = new BigDecimal(AccountRoutes.hours(t, r.zone));
            BigDecimal rate = dec(db.get("roles", lng(t, "roleId"), r.mid), "regularRate");
            add(l, "regularHours", hours);
            add(l, "totalHours", hours);
            add(l, "estimatedRegularWage", hours.multiply(rate).setScale(2, RoundingMode.HALF_UP));
            add(l, "totalEstimatedWage", hours.multiply(rate).setScale(2, RoundingMode.HALF_UP));
            add(l, "declaredTip", dec(t, "declaredTip"));
        }
        for (String k : new String[]{"regularHours", "totalHours", "overTimeHours", "doubleTimeHours", "estimatedRegularWage", "estimatedOverTimeWage",
                "estimatedDoubleTimeWage", "totalEstimatedWage", "declaredTip", "totalTip", "gratuity"}) add(l, k, BigDecimal.ZERO);
        l.addProperty("totalSales", sales);
        l.addProperty("saleAmount", sales);
        l.addProperty("isProjected", false);
        return l;
    }

    private JsonObject laborCost(Backend.Call c) {
        Range r = new Range(c);
        boolean hourly = lng(obj(c.body, "searchCriteria"), "granularity") == 2;
        long step = hourly ? 3600_000L : 86400_000L;
        SimpleDateFormat key = format(r.zone);
        key.applyPattern(hourly ? "yyyy-MM-dd-HH" : "yyyy-MM-dd");
        JsonObject daily = new JsonObject();
        long from = r.start < 0 ? System.currentTimeMillis() - 86400_000L : r.start;
        long to = r.end < 0 ? System.currentTimeMillis() : r.end;
        for (long t = from; t < to && daily.size() < 800; t += step) {
            Range slot = new Range(r, t, Math.min(t + step, to));
            JsonObject period = new JsonObject();
            period.add("all", totals(slot));
            JsonObject day = new JsonObject();
            day.addProperty("calendarDay", key.format(new Date(t)));
            day.add("timePeriodSummary", period);
            day.add("laborCost", labor(slot, dec(period.getAsJsonObject("all"), "netRevenue")));
            daily.add(key.format(new Date(t)), day);
        }
        JsonObject all = totals(r);
        JsonObject range = new JsonObject();
        range.add("all", all);
        range.add("laborCost", labor(r, dec(all, "netRevenue")));
        JsonObject data = new JsonObject();
        data.add("rangeSummary", range);
        data.add("dailySummary", daily);
        return ok("summaryData", data);
    }

    private JsonObject voids(Backend.Call c) {
        Range r = new Range(c);
        JsonArray list = new JsonArray();
        for (JsonObject o : db.changedSince("orders", r.mid, -1)) {
            if (!isDeleted(o) || !r.in(str(o, "_voidedOn")) || (r.userId != 0 && lng(o, "ownedBy", "createdBy") != r.userId)) continue;
            JsonObject v = new JsonObject();
            JsonObject info = obj(o, "voidInfo");
            v.addProperty("reason", str(info, "voidReason"));
            v.addProperty("createdUserName", str(o, "createdUserName", "ownerName"));
            String pin = str(info, "adminPin");
            List<JsonObject> admins = db.list("employees", r.mid, e -> pin != null && pin.equals(str(e, "_pin")));
            if (!admins.isEmpty()) v.addProperty("authorizedUserName", AccountRoutes.name(admins.get(0)));
            v.addProperty("transactionCode", str(o, "transactionCode"));
            v.addProperty("creationTime", str(o, "_voidedOn"));
            v.addProperty("refundSubTotal", dec(o, "orderSubTotal"));
            v.add("refundHistoryDetails", arr(o, "orderDetails").deepCopy());
            list.add(v);
        }
        return ok("searchResult", list);
    }

    private JsonObject shifts(Backend.Call c) {
        Range asked = new Range(c);
        // the end is the app's "now" to the second: a shift opened in that second is found
        Range r = new Range(asked, asked.start, asked.end < 0 ? -1 : asked.end + 1000);
        JsonObject q = obj(c.body, "searchCriteria");
        List<JsonObject> found = db.list("shifts", r.mid, s -> r.in(str(s, "shiftOpenedTime")));
        if ("TRUE".equalsIgnoreCase(str(q, "lastShiftOnly")) && found.size() > 1) found = found.subList(found.size() - 1, found.size());
        JsonArray list = new JsonArray();
        for (JsonObject s : found) list.add(PaymentRoutes.shift(db, s));
        return ok("searchResult", list);
    }
}
