package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Store.*;

/**
 * Stands in for the backend's payment services: recording payments (/payment/processPayment),
 * signatures, tip batches, capture, settlement, refunds and cancellations, the house gift cards
 * (/giftcard/transaction), store credit (/store/credits, /managecustomer/credits), cash drawers and
 * their shifts (/cashdrawer) and the business shift (/store/shift/close). Payments keep the
 * client's paymentId as their id.
 */
final class PaymentRoutes {
    private final Backend b;
    private final Store db;

    PaymentRoutes(Backend backend) {
        b = backend;
        db = backend.db;
        b.route("/payment/processPayment", this::processPayment);
        b.route("/payment/savesignature", c -> {
            JsonObject p = db.get("payments", lng(c.body, "paymentId"), c.merchantId);
            if (p == null) return err(3030, "Payment not found");
            p.addProperty("signature", str(c.body, "signature"));
            return ok();
        });
        b.route("/payment/batchUpdateTIP", this::tips);
        b.route("/payment/capturePayment", this::capture);
        b.route("/payment/settle/all", this::settle);
        b.route("/payment/refund", c -> refund(c, false));
        b.route("/payment/cancel", c -> refund(c, true));
        b.route("/giftcard/transaction", this::giftCard);
        b.route("/store/credits", this::storeCredits);
        b.route("/managecustomer/credits", this::customerCredits);
        b.route("/cashdrawer/add", c -> {
            JsonObject d = obj(c.body, "cashDrawerInfo");
            return d == null ? err(400, "No cashDrawerInfo") : ok("id", new JsonPrimitive(lng(db.put("cashdrawers", d, c.merchantId), "id")));
        });
        b.route("/cashdrawer/edit", c -> db.merge("cashdrawers", obj(c.body, "cashDrawerInfo"), c.merchantId) == null ? err(9010, "No such cash drawer") : ok());
        b.route("/cashdrawer/delete", c -> db.delete("cashdrawers", lng(c.body, "cashDrawerId"), c.merchantId) ? ok() : err(9010, "No such cash drawer"));
        b.route("/cashdrawer/device/list", c -> {
            JsonArray drawers = outAll(db.list("cashdrawers", c.merchantId, o -> true));
            JsonObject r = drawers.size() == 0 ? err(9010, "No cash drawers") : ok();
            r.add("cashDrawerInfo", drawers);
            if (lng(b.device(c), "cashDrawerId") != 0) r.addProperty("assignedCashDrawerId", lng(b.device(c), "cashDrawerId"));
            return r;
        });
        b.route("/cashdrawer/assigndevice", c -> {
            if (db.get("cashdrawers", lng(c.body, "cashDrawerId"), c.merchantId) == null) return err(9010, "No such cash drawer");
            b.device(c).addProperty("cashDrawerId", lng(c.body, "cashDrawerId"));
            return ok();
        });
        b.route("/cashdrawer/enable", c -> drawerManagement(c, true));
        b.route("/cashdrawer/disable", c -> drawerManagement(c, false));
        b.route("/cashdrawer/shift/open", this::openShift);
        b.route("/cashdrawer/shift/close", this::closeShift);
        b.route("/cashdrawer/shift/save", c -> {
            JsonObject s = db.merge("shifts", obj(c.body, "cashDrawerShiftInfo"), c.merchantId);
            return s == null ? err(9021, "No such shift") : ok("closedShiftInfo", shift(db, s));
        });
        b.route("/cashdrawer/transaction", this::drawerTransaction);
        b.route("/cashdrawer/transaction/save", c -> {
            JsonObject t = db.merge("drawertxns", obj(c.body, "cashDrawerTransactionInfo"), c.merchantId);
            return t == null ? err(9021, "No such transaction") : ok("closedShiftInfo", shift(db, db.get("shifts", lng(t, "cashDrawerShiftId"), c.merchantId)));
        });
        b.route("/store/shift/close", this::closeBusinessShift);
    }

    // ---- payments ----

    private JsonObject processPayment(Backend.Call c) {
        JsonObject req = obj(c.body, "PaymentRequest"), resp = obj(c.body, "PaymentResponse");
        if (req == null) return err(400, "No PaymentRequest");
        String status = resp == null || str(resp, "status") == null ? "SUCCESS" : str(resp, "status");
        String type = str(req, "paymentType");
        BigDecimal amount = dec(req, "amount");
        if ("SUCCESS".equals(status) && "STORECRT".equals(type) && lng(req, "storeCreditPaymentMode") == 1) {
            // charged to the house account of the order's customer
            JsonObject order = db.get("orders", lng(req, "orderId"), c.merchantId);
            JsonObject holder = order == null ? null : db.get("customers", lng(order, "customerId"), c.merchantId);
            JsonObject account = obj(holder, "creditAccount");
            if (account == null) return err(3050, "No house account");
            if (dec(account, "balance").compareTo(amount) < 0 && !bool(account, "allowNegativeBalance")) return err(3050, "Insufficient house account balance");
            account.addProperty("balance", dec(account, "balance").subtract(amount));
            houseAccountTxn(c, holder, 1, amount, lng(order, "id"));
        } else if ("SUCCESS".equals(status) && "STORECRT".equals(type)) {
            JsonObject credit = creditByBarCode(c, str(req, "barCode"));
            if (credit == null || dec(credit, "balance").compareTo(amount) < 0) return err(3050, "Insufficient store credit");
            changeCredit(c, credit, amount.negate(), lng(req, "orderId"));
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", lng(req, "paymentId", "paymentInfoId"));
        p.addProperty("orderId", lng(req, "orderId"));
        p.addProperty("transactionType", "PREAUTH".equals(str(req, "authType")) ? "PREAUTH" : "SALE");
        p.addProperty("paymentDate", str(c.body, "paymentDate") == null ? c.now() : str(c.body, "paymentDate"));
        p.addProperty("paymentType", type);
        p.addProperty("paymentAmount", amount);
        p.addProperty("tipAmount", dec(req, "tipAmount"));
        p.addProperty("changeDue", dec(req, "changeDue"));
        p.addProperty("paymentChannel", str(c.body, "PaymentMode"));
        OrderRoutes.copy(req, p, "cardType", "cardHolderFirstName", "cardHolderLastName", "paymentNotes", "signature", "barCode", "cardData");
        if (has(req, "cardLast4Digit")) p.addProperty("cardNumber", "XXXXXXXXXXXX" + str(req, "cardLast4Digit"));
        if (resp != null) {
            OrderRoutes.copy(resp, p, "authCode", "errorCode", "errorMessage");
            if (has(resp, "extTxnId")) p.addProperty("processorTransactionCode", str(resp, "extTxnId"));
        }
        p.addProperty("paymentStatus", status);
        // a card sale awaits settling: captured, or only authorised (AUTHONLY, PREAUTH) until captured
        p.addProperty("settlementStatus", !"CCRD".equals(type) ? "SETTLED" : "SALE".equals(str(req, "authType")) ? "CAPTURED" : "AUTHORIZED");
        JsonObject order = db.get("orders", lng(req, "orderId"), c.merchantId);
        JsonObject user = order == null ? null : db.get("employees", lng(order, "ownedBy", "createdBy"), c.merchantId);
        if (user != null) OrderRoutes.copy(user, p, "userFirstName", "userLastName");
        p.addProperty("merchantId", c.merchantId);
        db.put("payments", p, c.merchantId);
        // the call's X-POS-USID is the payment's pending id, not a session: the order's employee takes the cash
        if ("SUCCESS".equals(status) && "CASH".equals(type)) cashInDrawer(c, "SALE", amount, user);
        if (order != null && "SUCCESS".equals(status) && "SALE".equals(str(p, "transactionType"))) {
            // the order is paid by its payments, and closed once they cover its amount
            BigDecimal paid = dec(order, "paidAmount").add(amount);
            order.addProperty("paidAmount", paid);
            if (paid.compareTo(dec(order, "orderAmount")) >= 0) {
                order.addProperty("orderStatus", "PAID");
                order.addProperty("orderClosedOn", str(p, "paymentDate"));
                OrderRoutes.sold(db, c, order);
            }
        }
        JsonObject customer = order == null || !has(req, "storeCreditBackAmt") ? null : db.get("customers", lng(order, "customerId"), c.merchantId);
        if (customer != null && "SUCCESS".equals(status)) {
            // a house-account order (value added, balance paid off) moves the customer's account by its amount
            if (obj(customer, "creditAccount") == null) customer.add("creditAccount", new JsonObject());
            obj(customer, "creditAccount").addProperty("balance", dec(obj(customer, "creditAccount"), "balance").add(dec(req, "storeCreditBackAmt")));
            // and is kept in the customer's credit history: value added as a credit, a pay-off as a payment
            houseAccountTxn(c, customer, dec(req, "storeCreditBackAmt").signum() >= 0 ? 0 : 2, dec(req, "storeCreditBackAmt").abs(), lng(order, "id"));
        }
        return ok("PaymentInfo", out(p));
    }

    /** A change of the customer's house account in their credit history (0 a credit, 1 a charge, 2 a payment). */
    private void houseAccountTxn(Backend.Call c, JsonObject customer, int type, BigDecimal amount, long orderId) {
        JsonObject t = new JsonObject();
        t.addProperty("customerId", lng(customer, "id"));
        t.addProperty("creditTxnType", type);
        t.addProperty("issuedAmount", amount);
        t.addProperty("balance", dec(obj(customer, "creditAccount"), "balance"));
        t.addProperty("orderId", orderId);
        t.addProperty("_date", c.now());
        db.put("storecredittxns", t, c.merchantId);
    }

    private JsonObject payment(Backend.Call c, JsonObject req) {
        return db.get("payments", lng(req, "paymentInfoId", "paymentId"), c.merchantId);
    }

    /** Tip adjustments: {orders:[PaymentRequest]} answers per payment; {orders:[Payment]} (queued) answers OK. */
    private JsonObject tips(Backend.Call c) {
        JsonArray answers = new JsonArray();
        for (JsonObject entry : objects(arr(c.body, "orders"))) {
            JsonObject req = has(entry, "PaymentRequest") ? obj(entry, "PaymentRequest") : entry;
            JsonObject p = payment(c, req);
            JsonObject a = new JsonObject();
            if (p == null) {
                a.addProperty("status", "FAILED");
                a.addProperty("errorMessage", "Payment not found");
            } else {
                p.addProperty("tipAmount", dec(req, "tipAmount"));
                if (has(req, "signature")) p.addProperty("signature", str(req, "signature"));
                p.addProperty("_t", db.now());
                a.addProperty("status", "SUCCESS");
                a.addProperty("extTxnId", str(p, "processorTransactionCode"));
            }
            answers.add(a);
        }
        return ok("PaymentResponse", answers);
    }

    /** Captures pre-authorised payments with their final amount and tip. */
    private JsonObject capture(Backend.Call c) {
        JsonArray done = new JsonArray();
        JsonArray entries = has(c.body, "captureRequests") ? arr(c.body, "captureRequests") : arr(c.body, "captureRequest");
        for (JsonObject entry : objects(entries)) {
            JsonObject req = has(entry, "PaymentRequest") ? obj(entry, "PaymentRequest") : entry;
            JsonObject p = payment(c, req);
            if (p == null) p = db.get("payments", lng(req, "preAuthPaymentInfoId"), c.merchantId);
            if (p == null) return err(3030, "Payment not found");
            p.addProperty("transactionType", "SALE");
            p.addProperty("settlementStatus", "CAPTURED");
            if (has(req, "amount")) p.addProperty("paymentAmount", dec(req, "amount"));
            if (has(req, "tipAmount")) p.addProperty("tipAmount", dec(req, "tipAmount"));
            p.addProperty("_t", db.now());
            done.add(out(p));
        }
        return ok("PaymentResponse", done);
    }

    /** Settles the listed payments, or every unsettled card payment of the merchant. */
    private JsonObject settle(Backend.Call c) {
        List<Long> listed = ids(arr(obj(c.body, "settleAllRequest"), "paymentToBeSettled"));
        int n = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject p : db.list("payments", c.merchantId, p -> ("AUTHORIZED".equals(str(p, "settlementStatus")) || "CAPTURED".equals(str(p, "settlementStatus")))
                && "SUCCESS".equals(str(p, "paymentStatus")) && (listed.isEmpty() || listed.contains(lng(p, "id"))))) {
            p.addProperty("settlementStatus", "SETTLED");
            n++;
            total = total.add(dec(p, "paymentAmount")).add(dec(p, "tipAmount"));
        }
        JsonObject r = ok();
        r.addProperty("noOfTxnsSettled", n);
        r.addProperty("totalSettlementAmount", total);
        return r;
    }

    /** Refund (new REFUND payments, store credit for refunds to credit) or cancellation of payments. */
    private JsonObject refund(Backend.Call c, boolean cancel) {
        JsonObject refund = obj(c.body, "refundRequest");
        JsonObject order = db.get("orders", lng(refund, "orderId"), c.merchantId);
        if (refund == null || order == null) return err(3010, "Order not found");
        JsonArray made = new JsonArray();
        JsonObject r = ok();
        BigDecimal total = BigDecimal.ZERO;
        List<JsonObject> entries = objects(arr(c.body, "refundedPayments"));
        if (entries.isEmpty()) {
            for (JsonObject rp : objects(arr(refund, "payments"))) {
                JsonObject wrap = new JsonObject();
                wrap.add("PaymentRequest", rp);
                entries.add(wrap);
            }
        }
        for (JsonObject entry : entries) {
            JsonObject req = obj(entry, "PaymentRequest"), resp = obj(entry, "PaymentResponse");
            String status = resp == null || str(resp, "status") == null ? "SUCCESS" : str(resp, "status");
            BigDecimal amount = has(req, "amountToBeRefunded") ? dec(req, "amountToBeRefunded") : dec(req, "amount");
            JsonObject parent = payment(c, req);
            if (cancel) {
                if (parent == null) return err(3030, "Payment not found");
                parent.addProperty("paymentStatus", "CANCELLED");
                parent.addProperty("cancelledAmount", dec(parent, "paymentAmount"));
                if ("SUCCESS".equals(status) && "CASH".equals(str(parent, "paymentType"))) cashInDrawer(c, "REFUND", dec(parent, "cancelledAmount"), b.accounts.user(c));
                parent.addProperty("_t", db.now());
                // the answer reports the cancellation against the payment, with the gateway's status
                JsonObject voided = out(parent);
                voided.addProperty("parentPaymentInfoId", lng(parent, "id"));
                voided.addProperty("paymentStatus", status);
                made.add(voided);
                continue;
            }
            JsonObject p = new JsonObject();
            p.addProperty("orderId", lng(order, "id"));
            p.addProperty("parentPaymentInfoId", parent == null ? 0 : lng(parent, "id"));
            p.addProperty("transactionType", "REFUND");
            p.addProperty("paymentDate", str(entry, "paymentDate") == null ? c.now() : str(entry, "paymentDate"));
            // a refund asked for by its payment is of that payment's type
            p.addProperty("paymentType", str(req, "paymentType") == null && parent != null ? str(parent, "paymentType") : str(req, "paymentType"));
            p.addProperty("paymentAmount", amount);
            p.addProperty("tipAmount", dec(req, "tipAmount"));
            p.addProperty("paymentStatus", status);
            p.addProperty("settlementStatus", "SETTLED");
            if (resp != null && has(resp, "extTxnId")) p.addProperty("processorTransactionCode", str(resp, "extTxnId"));
            if ("SUCCESS".equals(status)) {
                total = total.add(amount);
                if (parent != null) parent.addProperty("refundedAmount", dec(parent, "refundedAmount").add(amount));
                if ("STORECRT".equals(str(req, "paymentType"))) {
                    JsonObject credit = issueCredit(c, lng(order, "customerId"), amount, lng(order, "id"));
                    r.addProperty("exchangeSCBarCode", str(credit, "barCode"));
                    r.add("storeCredit", out(credit));
                    p.addProperty("barCode", str(credit, "barCode"));
                }
                if ("CASH".equals(str(p, "paymentType"))) cashInDrawer(c, "REFUND", amount, b.accounts.user(c));
            }
            made.add(out(db.put("payments", p, c.merchantId)));
        }
        if (!cancel) {
            order.addProperty("refundAmount", dec(order, "refundAmount").add(total));
            order.addProperty("refundedSubTotal", dec(order, "refundedSubTotal").add(dec(refund, "subTotalToBeRefunded")));
            order.addProperty("refundedTaxAmount", dec(order, "refundedTaxAmount").add(dec(refund, "taxToBeRefunded")));
            order.addProperty("refundStatus", dec(order, "refundAmount").compareTo(dec(order, "paidAmount")) >= 0 ? "FULL" : "PARTIAL");
            order.addProperty("_t", db.now());
            JsonObject details = new JsonObject();
            details.addProperty("refundTotal", total);
            details.addProperty("refundSubTotal", dec(refund, "subTotalToBeRefunded"));
            details.addProperty("refundTax", dec(refund, "taxToBeRefunded"));
            details.addProperty("refundDiscount", dec(refund, "discountToBeRefunded"));
            details.addProperty("creationTime", c.now());
            JsonArray items = new JsonArray();
            for (JsonObject i : objects(arr(refund, "orderDetails"))) {
                JsonObject item = i.deepCopy();
                if (!has(item, "orderDetailsId")) item.addProperty("orderDetailsId", lng(i, "id"));
                items.add(item);
            }
            details.add("refundHistoryDetails", items);
            JsonObject record = new JsonObject();
            record.addProperty("orderId", lng(order, "id"));
            record.add("refundOrderDetails", details);
            db.put("refunds", record, c.merchantId);
            // refunded items are back in stock: all of a whole refund ("REFUND" lists none), else those listed
            CatalogRoutes.moveStock(db, c, order, "RETURN", "REFUND".equals(str(refund, "refundType")) ? null : objects(arr(refund, "orderDetails")), lng(record, "id"));
            r.addProperty("refundNumber", lng(record, "id"));
        }
        r.add("paymentInfo", made);
        return r;
    }

    // ---- gift cards ----

    private JsonObject giftCard(Backend.Call c) {
        JsonObject t = obj(c.body, "gcRequest");
        if (t == null) return err(400, "No gcRequest");
        String number = str(obj(t, "cardData"), "cardNo", "cardNumberManual");
        if (number == null) number = str(t, "cardNo", "cardNumber");
        // a credit back to the card of an earlier gift-card transaction names only that transaction
        JsonObject earlier = number == null ? db.get("gifttxns", lng(t, "txnId"), c.merchantId) : null;
        if (earlier != null) number = str(earlier, "cardNo");
        String type = String.valueOf(str(t, "txnType", "transactionType")).toUpperCase();
        // a digital card (category 1) is numbered here and sent to its recipient's e-mail
        if (number == null && type.equals("ACTIVATE") && lng(t, "cardCategory") == 1) {
            number = String.format("6006%012d", db.newId());
            JsonObject mail = new JsonObject();
            for (String k : new String[]{"customerEmail", "senderEmail", "senderMessage", "amount"}) if (has(t, k)) mail.add(k, t.get(k));
            mail.addProperty("kind", "EGIFT");
            mail.addProperty("cardNo", number);
            mail.addProperty("to", str(t, "customerEmail"));
            mail.addProperty("sentOn", c.now());
            db.put("notifications", mail, c.merchantId);
        }
        BigDecimal amount = dec(t, "amount");
        final String cardNo = number;
        List<JsonObject> found = db.list("giftcardaccounts", c.merchantId, a -> cardNo != null && cardNo.equals(str(a, "cardNo")));
        JsonObject card = found.isEmpty() ? null : found.get(0);
        JsonObject resp = new JsonObject();
        String error = null;
        if (cardNo == null) error = "No card number";
        else if (type.equals("ACTIVATE")) {
            if (card != null) error = "Card is already active";
            else {
                card = new JsonObject();
                card.addProperty("cardNo", cardNo);
                card.addProperty("balance", amount);
                db.put("giftcardaccounts", card, c.merchantId);
            }
        } else if (card == null) error = "Card is not active";
        else if (type.equals("RELOAD") || type.equals("CREDIT")) card.addProperty("balance", dec(card, "balance").add(amount));
        else if (type.equals("SALE")) {
            if (dec(card, "balance").compareTo(amount) < 0) error = "Insufficient balance";
            else card.addProperty("balance", dec(card, "balance").subtract(amount));
        } else if (!type.equals("BALANCE")) error = "Unknown transaction " + type;
        if (error != null) {
            resp.addProperty("status", "FAILED");
            resp.addProperty("errorCode", "DECLINED");
            resp.addProperty("errorMessage", error);
        } else {
            JsonObject record = new JsonObject();
            record.addProperty("cardNo", cardNo);
            record.addProperty("txnType", type);
            record.addProperty("amount", amount);
            record.addProperty("balance", dec(card, "balance"));
            record.addProperty("orderId", lng(t, "orderId"));
            record.addProperty("transactionCode", str(t, "transactionCode"));
            record.addProperty("transactionDate", c.now());
            db.put("gifttxns", record, c.merchantId);
            resp.addProperty("status", "SUCCESS");
            resp.addProperty("balance", dec(card, "balance"));
            resp.addProperty("extTxnId", String.valueOf(lng(record, "id")));
            resp.addProperty("authCode", "GC" + lng(record, "id"));
            resp.addProperty("transactionTime", c.now());
        }
        resp.addProperty("cardNo", cardNo == null || cardNo.length() < 4 ? cardNo : "XXXX" + cardNo.substring(cardNo.length() - 4));
        return ok("PaymentResponse", resp);
    }

    // ---- store credit ----

    private JsonObject creditByBarCode(Backend.Call c, String barCode) {
        List<JsonObject> l = db.list("storecredits", c.merchantId, s -> barCode != null && barCode.equals(str(s, "barCode")));
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject issueCredit(Backend.Call c, long customerId, BigDecimal amount, long orderId) {
        JsonObject credit = new JsonObject();
        long id = db.newId();
        credit.addProperty("id", id);
        credit.addProperty("barCode", String.format("SC%010d", id));
        credit.addProperty("code128EncodedBarCodeImg", code128(str(credit, "barCode")));
        if (customerId != 0) credit.addProperty("customerId", customerId);
        credit.addProperty("issuedAmount", amount);
        credit.addProperty("balance", BigDecimal.ZERO);
        credit.addProperty("createdOn", c.now());
        db.put("storecredits", credit, c.merchantId);
        changeCredit(c, credit, amount, orderId);
        return credit;
    }

    /** The code as a Code 128 barcode, a PNG in Base64, as the receipt screen shows it. */
    static String code128(String code) {
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, 80);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) image.setRGB(x, y, bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private void changeCredit(Backend.Call c, JsonObject credit, BigDecimal change, long orderId) {
        credit.addProperty("balance", dec(credit, "balance").add(change));
        credit.addProperty("_t", db.now());
        JsonObject t = new JsonObject();
        t.addProperty("barCode", str(credit, "barCode"));
        t.addProperty("customerId", lng(credit, "customerId"));
        // as the customer's history shows it: 0 a credit issued, 1 a charge against it
        t.addProperty("creditTxnType", change.signum() >= 0 ? 0 : 1);
        t.addProperty("issuedAmount", change.abs());
        t.addProperty("balance", dec(credit, "balance"));
        t.addProperty("orderId", orderId);
        t.addProperty("_date", c.now());
        db.put("storecredittxns", t, c.merchantId);
    }

    private JsonObject storeCredits(Backend.Call c) {
        String search = str(c.body, "searchString"), barCode = str(c.body, "barCode");
        long customerId = lng(c.body, "customerId");
        JsonArray list = new JsonArray();
        JsonObject holder = customerId == 0 ? null : db.get("customers", customerId, c.merchantId);
        if (holder != null && obj(holder, "creditAccount") != null) {
            // the customer's house account comes first, as a credit without a code
            JsonObject house = new JsonObject();
            house.addProperty("barCode", "");
            house.addProperty("customerId", customerId);
            house.addProperty("balance", dec(obj(holder, "creditAccount"), "balance"));
            house.add("customer", out(holder));
            obj(house, "customer").addProperty("creditAccountBalance", dec(obj(holder, "creditAccount"), "balance"));
            list.add(house);
        }
        for (JsonObject s : db.list("storecredits", c.merchantId, o -> true)) {
            JsonObject customer = db.get("customers", lng(s, "customerId"), c.merchantId);
            String text = (str(s, "barCode") + " " + str(customer, "firstName") + " " + str(customer, "lastName") + " " + str(customer, "phoneNumber")).toLowerCase();
            boolean match = barCode != null ? barCode.equals(str(s, "barCode"))
                    : customerId != 0 ? lng(s, "customerId") == customerId : search != null && text.contains(search.toLowerCase());
            if (!match) continue;
            JsonObject o = out(s);
            if (customer != null) o.add("customer", out(customer));
            list.add(o);
        }
        return ok("storeCredits", list);
    }

    private JsonObject customerCredits(Backend.Call c) {
        long start = time(str(c.body, "startDate"), c.zone()), end = time(str(c.body, "endDate"), c.zone());
        JsonArray txns = new JsonArray();
        BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject t : db.list("storecredittxns", c.merchantId, t -> lng(t, "customerId") == lng(c.body, "customerId"))) {
            long when = time(str(t, "_date"), c.zone());
            // the dates come to the second, so the end second is still in the window
            if ((start >= 0 && when < start) || (end >= 0 && when > end)) continue;
            int type = (int) lng(t, "creditTxnType");
            totals[type] = totals[type].add(dec(t, "issuedAmount"));
            JsonObject o = out(t);
            JsonObject order = db.get("orders", lng(t, "orderId"), c.merchantId);
            if (order != null) o.add("order", out(order));
            txns.add(o);
        }
        JsonObject account = new JsonObject();
        account.addProperty("totalStoreCreditAmt", totals[0]);
        account.addProperty("totalChargesAmt", totals[1]);
        account.addProperty("totalPaymentAmt", totals[2]);
        account.add("txns", txns);
        return ok("accountDetails", account);
    }

    // ---- cash drawers and shifts ----

    private JsonObject drawerManagement(Backend.Call c, boolean on) {
        obj(b.merchant(c.merchantId), "settings").addProperty("cashDrawerEnabled", on);
        return ok();
    }

    /** The device's cash drawer (or the merchant's only one). */
    private JsonObject drawer(Backend.Call c) {
        JsonObject d = db.get("cashdrawers", lng(b.device(c), "cashDrawerId"), c.merchantId);
        if (d != null && !isDeleted(d)) return d;
        List<JsonObject> all = db.list("cashdrawers", c.merchantId, o -> true);
        return all.size() == 1 ? all.get(0) : null;
    }

    private JsonObject openShiftOf(Backend.Call c, JsonObject drawer) {
        List<JsonObject> open = db.list("shifts", c.merchantId, s -> lng(s, "cashDrawerId") == lng(drawer, "id") && !has(s, "shiftClosedTime"));
        return open.isEmpty() ? null : open.get(0);
    }

    /** A cash sale or refund, by the given employee, in the open shift of the device's drawer (none without one). */
    private void cashInDrawer(Backend.Call c, String type, BigDecimal amount, JsonObject employee) {
        JsonObject drawer = drawer(c), s = drawer == null ? null : openShiftOf(c, drawer);
        if (s == null) return;
        JsonObject t = new JsonObject();
        t.addProperty("cashDrawerShiftId", lng(s, "id"));
        t.addProperty("transactionType", type);
        t.addProperty("amount", amount);
        t.addProperty("createdOn", c.now());
        t.addProperty("createdUser", AccountRoutes.name(employee));
        db.put("drawertxns", t, c.merchantId);
    }

    private JsonObject openShift(Backend.Call c) {
        JsonObject drawer = drawer(c);
        if (drawer == null) return err(9010, "No cash drawer assigned");
        if (openShiftOf(c, drawer) != null) return err(9020, "A shift is already open");
        JsonObject s = obj(c.body, "cashDrawerShiftInfo") == null ? new JsonObject() : obj(c.body, "cashDrawerShiftInfo");
        s.remove("id");
        s.addProperty("cashDrawerId", lng(drawer, "id"));
        s.addProperty("shiftNo", db.list("shifts", c.merchantId, o -> lng(o, "cashDrawerId") == lng(drawer, "id")).size() + 1);
        s.addProperty("shiftOpenedTime", c.now());
        s.addProperty("shiftOpenUser", AccountRoutes.name(b.accounts.user(c)));
        db.put("shifts", s, c.merchantId);
        return ok("closedShiftInfo", shift(db, s));
    }

    private JsonObject closeShift(Backend.Call c) {
        JsonObject drawer = drawer(c);
        JsonObject s = drawer == null ? null : openShiftOf(c, drawer);
        if (s == null) return err(9021, "No open shift");
        JsonObject closing = obj(c.body, "cashDrawerShiftInfo");
        s.addProperty("shiftClosedTime", c.now());
        s.addProperty("shiftClosingBal", dec(closing, "shiftClosingBal"));
        s.addProperty("shiftClosedUser", AccountRoutes.name(b.accounts.user(c)));
        JsonObject shown = shift(db, s);
        s.addProperty("netComputedClosingBal", dec(shown, "netComputedClosingBal"));
        s.addProperty("balDifference", dec(s, "shiftClosingBal").subtract(dec(shown, "netComputedClosingBal")));
        s.addProperty("_t", db.now());
        return ok("closedShiftInfo", shift(db, s));
    }

    /** A shift for the wire: its transactions grouped by kind and its computed balance. */
    static JsonObject shift(Store db, JsonObject s) {
        JsonObject o = out(s);
        String[][] groups = {{"DROPS", "drops"}, {"PAYIN", "payIns"}, {"PAYOUT", "payOuts"}, {"REFUND", "refunds"}, {"SALE", "sales"}, {"NOSALE", "noSale"}};
        BigDecimal net = dec(s, "shiftOpeningBal");
        for (String[] g : groups) {
            JsonArray a = new JsonArray();
            for (JsonObject t : db.list("drawertxns", lng(s, "_m"), t -> lng(t, "cashDrawerShiftId") == lng(s, "id")
                    && String.valueOf(str(t, "transactionType")).startsWith(g[0]))) {
                a.add(out(t));
                BigDecimal amount = dec(t, "amount");
                if (g[0].equals("SALE") || g[0].equals("PAYIN")) net = net.add(amount);
                else if (!g[0].equals("NOSALE")) net = net.subtract(amount);
            }
            o.add(g[1], a);
        }
        o.addProperty("netComputedClosingBal", net);
        return o;
    }

    private JsonObject drawerTransaction(Backend.Call c) {
        JsonObject t = obj(c.body, "cashDrawerTransactionInfo");
        if (t == null) return err(400, "No cashDrawerTransactionInfo");
        JsonObject drawer = drawer(c);
        JsonObject s = lng(t, "cashDrawerShiftId") != 0 ? db.get("shifts", lng(t, "cashDrawerShiftId"), c.merchantId)
                : drawer == null ? null : openShiftOf(c, drawer);
        if (s == null) return err(9021, "No open shift");
        t.addProperty("cashDrawerShiftId", lng(s, "id"));
        if (!has(t, "createdOn")) t.addProperty("createdOn", c.now());
        db.put("drawertxns", t, c.merchantId);
        return ok("closedShiftInfo", shift(db, s));
    }

    private JsonObject closeBusinessShift(Backend.Call c) {
        List<JsonObject> shifts = db.list("businessshifts", c.merchantId, o -> true);
        JsonObject last = shifts.isEmpty() ? null : shifts.get(shifts.size() - 1);
        JsonObject s = new JsonObject();
        s.addProperty("shiftNo", shifts.size() + 1);
        s.addProperty("shiftOpenedTime", last == null ? Store.date(0, c.zone()) : str(last, "shiftClosedTime"));
        s.addProperty("shiftClosedTime", c.now());
        s.addProperty("storeId", lng(c.body, "storeId"));
        db.put("businessshifts", s, c.merchantId);
        return ok();
    }
}
