package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static backend.Store.*;

/**
 * Stands in for the card payment service that the card-reader SDK's engine calls over HTTP (the
 * real host cannot be had). Its wire format is this project's own; every answer is a JSON object
 * with "code" (0 = done) and "message" on errors:
 * <pre>
 * POST /mcm/login {username, password}          -> {code, sessionToken, profile{username, merchantId, currency}}
 *      (username/password = a terminal id and its key from a merchant's gatewayInfo.processorConfig:
 *       deviceUsername/devicePassword or terminalID/transactionKey, comma-separated lists); 4904 if wrong
 * POST /mcm/session/refresh, /mcm/logoff       (session token in header "SessionToken" or body "sessionToken"; 2012 if unknown)
 * POST /mcm/firmware/check {deviceType, firmwareVersion}  -> {code:0, action:"None"} (no update)
 * POST /mcm/device/setup/check {deviceType, serialNumber} -> {code:0, setupRequired}
 * POST /mcm/device/setup {deviceType, serialNumber}       -> {code:0}
 * POST /mcm/transactions/sale|auth|keyed {amount{currency,total,tip} (minor units), pan|track2, expiry,
 *      entryMode, cardVerificationMethod, clientTransactionId}
 * POST /mcm/transactions/void|refund|capture {transactionId, amount{total,tip}}
 *      -> {code:0, transaction{transactionId, transactionGUID, transactionGroupId, responseCode:Approved|Declined,
 *          authorizedAmount, submittedAmount, authCode, redactedCardNumber, cardType, posEntryMode,
 *          cardVerificationMethod, originalTransactionId}}
 * POST /mcm/signature {transactionId, image}    -> {code:0}
 * </pre>
 * A card is declined when its number fails the Luhn check or the amount is not positive; a
 * refund beyond what is left of its sale, a second void or capture are declined too.
 */
final class CardServiceRoutes {
    private final Store db;

    CardServiceRoutes(Backend b) {
        db = b.db;
        b.route("/mcm/login", this::login);
        b.route("/mcm/session/refresh", c -> session(c) == null ? fail(2012, "Session expired") : login(c, session(c)));
        b.route("/mcm/logoff", c -> {
            JsonObject s = session(c);
            if (s != null) db.delete("cardsessions", lng(s, "id"), 0);
            return done();
        });
        b.route("/mcm/firmware/check", c -> session(c) == null ? fail(2012, "Session expired") : with(done(), "action", "None"));
        b.route("/mcm/device/setup/check", c -> {
            if (session(c) == null) return fail(2012, "Session expired");
            String serial = str(c.body, "serialNumber");
            JsonObject r = done();
            r.addProperty("setupRequired", db.list("carddevices", 0, d -> serial != null && serial.equals(str(d, "serialNumber"))).isEmpty());
            return r;
        });
        b.route("/mcm/device/setup", c -> {
            if (session(c) == null) return fail(2012, "Session expired");
            db.put("carddevices", c.body.deepCopy(), lng(session(c), "merchantId"));
            return done();
        });
        for (String kind : new String[]{"sale", "auth", "keyed", "void", "refund", "capture"}) {
            b.route("/mcm/transactions/" + kind, c -> transaction(c, kind));
        }
        b.route("/mcm/signature", c -> {
            JsonObject t = session(c) == null ? null : findTxn(str(c.body, "transactionId"));
            if (t == null) return fail(2012, "Unknown session or transaction");
            t.addProperty("signature", str(c.body, "image"));
            return done();
        });
    }

    private static JsonObject done() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject with(JsonObject o, String k, String v) {
        o.addProperty(k, v);
        return o;
    }

    private JsonObject login(Backend.Call c) {
        String user = str(c.body, "username"), pw = str(c.body, "password");
        for (JsonObject m : db.list("merchants", 0, o -> true)) {
            for (String[] keys : new String[][]{{"deviceUsername", "devicePassword"}, {"terminalID", "transactionKey"}}) {
                String[] ids = config(m, keys[0]).split(","), secrets = config(m, keys[1]).split(",");
                for (int i = 0; i < ids.length && i < secrets.length; i++) {
                    if (!ids[i].isEmpty() && ids[i].equals(user) && secrets[i].equals(pw)) {
                        JsonObject s = new JsonObject();
                        s.addProperty("username", user);
                        s.addProperty("merchantId", lng(m, "id"));
                        return login(c, db.put("cardsessions", s, lng(m, "id")));
                    }
                }
            }
        }
        return fail(4904, "Invalid credentials");
    }

    private JsonObject login(Backend.Call c, JsonObject session) {
        String token = UUID.randomUUID().toString();
        session.addProperty("token", token);
        JsonObject profile = new JsonObject();
        profile.addProperty("username", str(session, "username"));
        profile.addProperty("merchantId", lng(session, "merchantId"));
        JsonObject m = db.get("merchants", lng(session, "merchantId"), 0);
        for (JsonObject store : objects(arr(obj(m, "details"), "stores"))) profile.addProperty("currency", str(store, "currency"));
        JsonObject r = with(done(), "sessionToken", token);
        r.add("profile", profile);
        return r;
    }

    private static String config(JsonObject merchant, String name) {
        for (JsonObject p : objects(arr(obj(obj(merchant, "settings"), "gatewayInfo"), "processorConfig"))) {
            if (name.equals(str(p, "paramName"))) return String.valueOf(str(p, "paramValue"));
        }
        return "";
    }

    private JsonObject session(Backend.Call c) {
        String token = c.header("SessionToken") != null ? c.header("SessionToken") : str(c.body, "sessionToken");
        List<JsonObject> s = db.list("cardsessions", 0, o -> token != null && token.equals(str(o, "token")));
        return s.isEmpty() ? null : s.get(0);
    }

    private JsonObject findTxn(String id) {
        List<JsonObject> t = db.list("cardtxns", 0, o -> id != null && id.equals(str(o, "transactionId")));
        return t.isEmpty() ? null : t.get(0);
    }

    private static long minor(JsonObject body, String key) {
        JsonObject amount = obj(body, "amount");
        return amount != null ? lng(amount, key) : key.equals("total") ? lng(body, "amount") : 0;
    }

    static boolean luhn(String pan) {
        if (pan == null || !pan.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String brand(String pan) {
        if (pan.startsWith("4")) return "VISA";
        if (pan.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (pan.matches("^3[47].*")) return "AMEX";
        if (pan.matches("^(6011|65).*")) return "Discover";
        if (pan.startsWith("35")) return "JCB";
        if (pan.matches("^3[068].*")) return "Diners";
        return "Unknown";
    }

    private JsonObject transaction(Backend.Call c, String kind) {
        JsonObject session = session(c);
        if (session == null) return fail(2012, "Session expired");
        long total = minor(c.body, "total"), tip = minor(c.body, "tip");
        JsonObject t = new JsonObject();
        t.addProperty("transactionId", "TX" + db.newId());
        t.addProperty("transactionGUID", UUID.randomUUID().toString());
        t.addProperty("kind", kind);
        t.addProperty("submittedAmount", total);
        t.addProperty("clientTransactionId", str(c.body, "clientTransactionId"));
        boolean approved;
        if (kind.equals("sale") || kind.equals("auth") || kind.equals("keyed")) {
            String track = str(c.body, "track2");
            String pan = str(c.body, "pan") != null ? str(c.body, "pan") : track == null ? null : track.split("[=D]")[0];
            approved = luhn(pan) && total > 0;
            t.addProperty("transactionGroupId", str(t, "transactionId"));
            t.addProperty("cardType", pan == null ? "Unknown" : brand(pan));
            t.addProperty("redactedCardNumber", pan == null || pan.length() < 4 ? "" : "************" + pan.substring(pan.length() - 4));
            t.addProperty("posEntryMode", kind.equals("keyed") ? "Keyed" : str(c.body, "entryMode") == null ? "ContactEMV" : str(c.body, "entryMode"));
            t.addProperty("cardVerificationMethod", str(c.body, "cardVerificationMethod") != null ? str(c.body, "cardVerificationMethod")
                    : kind.equals("keyed") ? "None" : "Signature");
            t.addProperty("authorizedAmount", approved ? total : 0);
            t.addProperty("tipAmount", tip);
        } else {
            JsonObject original = findTxn(str(c.body, "transactionId"));
            if (original == null) return fail(3001, "Transaction not found");
            t.addProperty("originalTransactionId", str(original, "transactionId"));
            t.addProperty("transactionGroupId", str(original, "transactionGroupId"));
            for (String k : new String[]{"cardType", "redactedCardNumber", "posEntryMode", "cardVerificationMethod"}) {
                t.addProperty(k, str(original, k));
            }
            long left = lng(original, "authorizedAmount") - lng(original, "refunded");
            if (kind.equals("void")) {
                approved = !bool(original, "voided");
                total = approved ? left : 0;
                if (approved) original.addProperty("voided", true);
            } else if (kind.equals("refund")) {
                if (total == 0) total = left;
                approved = !bool(original, "voided") && total > 0 && total <= left;
                if (approved) original.addProperty("refunded", lng(original, "refunded") + total);
            } else {
                approved = "auth".equals(str(original, "kind")) && !bool(original, "captured") && !bool(original, "voided") && total > 0;
                if (approved) {
                    original.addProperty("captured", true);
                    original.addProperty("authorizedAmount", total);
                }
            }
            t.addProperty("authorizedAmount", approved ? total : 0);
            t.addProperty("tipAmount", tip);
        }
        t.addProperty("responseCode", approved ? "Approved" : "Declined");
        if (approved) t.addProperty("authCode", String.format("%06d", Math.abs(str(t, "transactionGUID").hashCode()) % 1_000_000));
        db.put("cardtxns", t, lng(session, "merchantId"));
        JsonObject r = done();
        r.add("transaction", out(t));
        return r;
    }
}
