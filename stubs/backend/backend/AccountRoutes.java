/*
 * Registers its handlers on the Backend's path table after moving each seeded employee's password
 * and PIN into _pw and _pin. The handlers read the call's body and headers, work on the shared
 * Store under the call's merchant and answer through ok or err. Email sign-in counts wrong
 * passwords in _fails and locks at five. On success it ties the device record to the merchant and
 * keeps a UUID token, with its employee, merchant and twelve-hour expiry, in Backend.tokens.
 * Clock-in adds a session and, unless an entry is already open, a time-sheet entry; clock-out,
 * found by PIN, refuses while that user owns open orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Store.*;

/**
 * Stands in for the backend's authentication, account, employee, role, time-sheet and settings
 * services (/authentication, /account, /reseller, /loyalty, /manageemployee, /generalsettings,
 * /onlineordersettings), and the help centre's article list (/api/v2/help_center) from the seed.
 *
 * Request shapes for the calls whose client class is missing (AuthenticationApi):
 * signin/merchants {email, password}; getSecurityToken: headers securityToken + LastCGID, answers
 * {securityToken, lastCGID}; getMerchantStoreInfo: BaseRequest, answers MerchantSettings;
 * recordUserSession: ClockInRequest, answers {usid, lastCGID} (+ warning 3129 when already clocked
 * in); signin/usingpin {userId} (else the X-POS-USID session's user), answers EmployeeStatus;
 * clockout {pin, tipAmount}; setpin {pin, userId?}; changepassword {password, confirmPassword} or
 * {oldPassword, newPassword} (2037 on a wrong old one), user from the token or {userId}.
 */
final class AccountRoutes {
    private static final long TOKEN_MS = 12 * 3600_000L;
    private final Backend b;
    private final Store db;

    AccountRoutes(Backend backend) {
        b = backend;
        db = backend.db;
        for (JsonObject e : db.list("employees", 0, o -> true)) {
            // the seed gives them in the clear; the server keeps them to itself
            if (has(e, "password")) e.add("_pw", e.remove("password"));
            if (has(e, "accessPin")) e.add("_pin", e.remove("accessPin"));
        }
        b.route("/authentication/signin/merchants", this::signIn);
        b.route("/authentication/getSecurityToken", this::securityToken);
        b.route("/authentication/getMerchantStoreInfo", this::storeInfo);
        b.route("/authentication/recordUserSession", this::recordUserSession);
        b.route("/authentication/signin/usingpin", this::sessionInfo);
        b.route("/authentication/clockout", this::clockOut);
        b.route("/authentication/setpin", this::setPin);
        b.route("/authentication/changepassword", this::changePassword);
        b.route("/reseller/tosaccepted", this::acceptTos);
        b.route("/loyalty/getLoyalties", c -> ok("loyaltyInfo", arr(b.merchant(c.merchantId), "loyalty")));
        b.route("/account/signup", this::signup);
        // the help centre's article list, which the app reaches on the custom server in place of its fixed host
        b.route("/api/v2/help_center/en-us/sections/360000074763/articles.json", c -> helpArticles());
        b.route("/manageemployee/getallemployees", c -> ok("users", employees(db.list("employees", c.merchantId, o -> true))));
        b.route("/manageemployee/getEmployeeUpdates", c -> ok("users", employees(db.changedSince("employees", c.merchantId,
                time(str(obj(c.body, "searchCriteria"), "lastUpdatedTime"), c.zone())))));
        b.route("/manageemployee/addemployee", c -> saveEmployee(c, false));
        b.route("/manageemployee/editemployee", c -> saveEmployee(c, true));
        b.route("/manageemployee/deleteemployee", c -> db.delete("employees", lng(c.body, "id"), c.merchantId) ? ok() : err(2040, "Employee not found"));
        b.route("/manageemployee/role/getall", c -> ok("userRoles", roles(c.merchantId)));
        b.route("/manageemployee/addTimeSheetEntry", c -> saveTimeSheet(c, false));
        b.route("/manageemployee/editTimeSheetEntry", c -> saveTimeSheet(c, true));
        b.route("/manageemployee/deleteTimeSheetEntry", c -> db.delete("timesheets", lng(c.body, "userTimeSheetId"), c.merchantId)
                ? ok() : err(3080, "Time sheet entry not found"));
        b.route("/generalsettings/editgeneralsettings", this::editSettings);
        b.route("/onlineordersettings/editonlineordersettings", this::editOnlineSettings);
    }

    // ---- sign-in and tokens ----

    private JsonObject signIn(Backend.Call c) {
        String email = str(c.body, "email", "userName", "emailAddress");
        List<JsonObject> found = db.list("employees", 0, e -> email != null && email.equalsIgnoreCase(str(e, "email")));
        if (found.isEmpty()) return err(2005, "Invalid email or password");
        JsonObject user = found.get(0);
        if (lng(user, "_fails") >= 5) return err(2049, "Account locked");
        if (!String.valueOf(str(c.body, "password")).equals(str(user, "_pw"))) {
            long fails = lng(user, "_fails") + 1;
            user.addProperty("_fails", fails);
            return fails >= 5 ? err(2049, "Account locked") : err(2005, "Invalid email or password - " + (5 - fails));
        }
        user.addProperty("_fails", 0);
        long mid = lng(user, "_m");
        b.device(c).addProperty("merchantId", mid);
        JsonObject r = ok();
        // an owner of several merchants (the same email and password in each) gets all of them to choose from
        List<JsonObject> merchants = new java.util.ArrayList<>();
        for (JsonObject e : found) {
            if (String.valueOf(str(c.body, "password")).equals(str(e, "_pw"))) merchants.add(obj(b.merchant(lng(e, "_m")), "details"));
        }
        r.add("merchantDetails", array(merchants));
        r.addProperty("securityToken", newToken(lng(user, "id"), mid));
        r.add("user", employee(user));
        return r;
    }

    private String newToken(long employeeId, long merchantId) {
        String token = UUID.randomUUID().toString();
        JsonObject t = new JsonObject();
        t.addProperty("employeeId", employeeId);
        t.addProperty("merchantId", merchantId);
        t.addProperty("expires", System.currentTimeMillis() + TOKEN_MS);
        b.tokens.put(token, t);
        return token;
    }

    private JsonObject securityToken(Backend.Call c) {
        JsonObject old = c.header("securityToken") == null ? null : b.tokens.get(c.header("securityToken"));
        if (old == null) return err(6001, "Invalid security token");
        b.device(c).addProperty("merchantId", lng(old, "merchantId"));
        JsonObject r = ok();
        r.addProperty("securityToken", newToken(lng(old, "employeeId"), lng(old, "merchantId")));
        r.addProperty("lastCGID", lastCgid(c));
        return r;
    }

    /** The device's id block (10,000,000 wide, one per device) and the highest id it reported. */
    private long lastCgid(Backend.Call c) {
        JsonObject d = b.device(c);
        if (!has(d, "lastCGID")) d.addProperty("lastCGID", Store.CGID_BASE + b.devices.size() * 10_000_000L);
        d.addProperty("lastCGID", Math.max(lng(d, "lastCGID"), num(c.header("LastCGID"))));
        return lng(d, "lastCGID");
    }

    private JsonObject storeInfo(Backend.Call c) {
        JsonObject m = b.merchant(c.merchantId);
        JsonObject r = ok();
        JsonObject settings = obj(m, "settings");
        for (String k : settings.keySet()) r.add(k, settings.get(k).deepCopy());
        JsonArray general = new JsonArray();
        for (JsonObject s : objects(arr(settings, "generalSettings"))) {
            if (!has(s, "_device") || c.device().equals(str(s, "_device"))) general.add(out(s));
        }
        r.add("generalSettings", general);
        long storeId = lng(c.body, "storeId");
        JsonObject store = null;
        for (JsonObject s : objects(arr(obj(m, "details"), "stores"))) {
            if (store == null || lng(s, "storeId") == storeId) store = s;
        }
        r.add("currentStoreInfo", store);
        r.addProperty("merchantId", c.merchantId);
        r.addProperty("updateClientVersion", false);
        r.add("allRoles", roles(c.merchantId));
        r.addProperty("lastCGID", lastCgid(c));
        return r;
    }

    // ---- user sessions, clock in and out ----

    private JsonObject recordUserSession(Backend.Call c) {
        long userId = lng(c.body, "userId");
        if (lng(c.body, "signOutTime") > 0) {
            JsonObject s = db.get("sessions", lng(c.body, "usid"), c.merchantId);
            if (s != null) s.addProperty("signOutTime", lng(c.body, "signOutTime"));
            return ok();
        }
        JsonObject user = db.get("employees", userId, c.merchantId);
        if (user == null) return err(2040, "Employee not found");
        JsonObject session = new JsonObject();
        session.addProperty("userId", userId);
        session.addProperty("roleId", lng(c.body, "roleId"));
        session.addProperty("device", c.device());
        session.addProperty("signInTime", System.currentTimeMillis() / 1000);
        db.put("sessions", session, c.merchantId);
        JsonObject r = ok();
        if (bool(c.body, "isClockInReq")) {
            JsonObject open = openTimeSheet(userId, c.merchantId);
            if (open != null) {
                Backend.warn(r, 3129, name(user) + " is already clocked in since " + str(open, "clockInTime"));
            } else {
                JsonObject entry = new JsonObject();
                entry.addProperty("userId", userId);
                entry.addProperty("roleId", lng(c.body, "roleId"));
                entry.addProperty("userName", name(user));
                entry.addProperty("clockInTime", c.now());
                db.put("timesheets", entry, c.merchantId);
            }
        }
        r.addProperty("usid", lng(session, "id"));
        r.addProperty("lastCGID", lastCgid(c));
        return r;
    }

    private JsonObject openTimeSheet(long userId, long merchantId) {
        List<JsonObject> open = db.list("timesheets", merchantId, t -> lng(t, "userId") == userId && !has(t, "clockOutTime"));
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The user a call is about: {userId}, else the user of the X-POS-USID session or the token. */
    JsonObject user(Backend.Call c) {
        long id = lng(c.body, "userId");
        if (id == 0 && c.header("X-POS-USID") != null) {
            JsonObject s = db.get("sessions", num(c.header("X-POS-USID")), c.merchantId);
            id = lng(s, "userId");
        }
        JsonObject t = c.header("securityToken") == null ? null : b.tokens.get(c.header("securityToken"));
        if (id == 0 && t != null) id = lng(t, "employeeId");
        return db.get("employees", id, c.merchantId);
    }

    private JsonObject sessionInfo(Backend.Call c) {
        JsonObject user = user(c);
        if (user == null) return err(2040, "Employee not found");
        JsonObject open = openTimeSheet(lng(user, "id"), c.merchantId);
        JsonObject r = ok();
        r.addProperty("isClockedIn", open != null ? 1 : 0);
        if (open != null) r.addProperty("clockedInRoleId", lng(open, "roleId"));
        JsonObject settings = obj(b.merchant(c.merchantId), "settings");
        r.addProperty("isCashDrawerMgmtEnable", bool(settings, "cashDrawerEnabled"));
        JsonObject drawer = db.get("cashdrawers", lng(b.device(c), "cashDrawerId"), c.merchantId);
        if (drawer != null && !isDeleted(drawer)) r.add("cashDrawerInfo", out(drawer));
        r.addProperty("isCashDrawerShiftOpened", drawer != null && !db.list("shifts", c.merchantId,
                s -> lng(s, "cashDrawerId") == lng(drawer, "id") && !has(s, "shiftClosedTime")).isEmpty());
        r.addProperty("userFirstName", str(user, "userFirstName"));
        r.addProperty("userLastName", str(user, "userLastName"));
        r.addProperty("lastCGID", lastCgid(c));
        return r;
    }

    private JsonObject clockOut(Backend.Call c) {
        String pin = str(c.body, "pin", "accessPin");
        List<JsonObject> users = db.list("employees", c.merchantId, e -> pin != null && pin.equals(str(e, "_pin")));
        if (users.isEmpty()) return err(2005, "Invalid PIN");
        long userId = lng(users.get(0), "id");
        JsonObject entry = openTimeSheet(userId, c.merchantId);
        if (entry == null) return err(3076, "Employee is not clocked in");
        List<JsonObject> open = db.list("orders", c.merchantId, o -> OrderRoutes.isOpen(o)
                && (lng(o, "ownedBy") == userId || (lng(o, "ownedBy") == 0 && lng(o, "createdBy") == userId)));
        if (!open.isEmpty()) {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject o : open) total = total.add(dec(o, "orderAmount"));
            return err(3075, "Open orders:" + open.size() + "," + total.setScale(2, RoundingMode.HALF_UP));
        }
        entry.addProperty("clockOutTime", c.now());
        entry.addProperty("declaredTip", dec(c.body, "tipAmount"));
        entry.addProperty("hoursWorked", worked(entry, c.zone()));
        entry.addProperty("_t", db.now());
        return ok();
    }

    static String hours(JsonObject entry, String zone) {
        long in = time(str(entry, "clockInTime"), zone), out = time(str(entry, "clockOutTime"), zone);
        if (in < 0 || out < in) return "0.00";
        return BigDecimal.valueOf(out - in).divide(BigDecimal.valueOf(3600_000L), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The time worked as the app reads an entry's hoursWorked: hours and minutes, "7:05". */
    static String worked(JsonObject entry, String zone) {
        long in = time(str(entry, "clockInTime"), zone), out = time(str(entry, "clockOutTime"), zone);
        long minutes = in < 0 || out < in ? 0 : (out - in) / 60_000;
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    // ---- PIN, password, terms, sign-up ----

    private JsonObject setPin(Backend.Call c) {
        JsonObject user = user(c);
        String pin = str(c.body, "pin", "accessPin");
        if (user == null || pin == null) return err(2040, "Employee not found");
        if (pinTaken(pin, lng(user, "id"), c.merchantId)) return err(2010, "PIN already in use");
        user.addProperty("_pin", pin);
        user.addProperty("_t", db.now());
        return ok("user", employee(user));
    }

    private boolean pinTaken(String pin, long exceptId, long merchantId) {
        return !db.list("employees", merchantId, e -> pin.equals(str(e, "_pin")) && lng(e, "id") != exceptId).isEmpty();
    }

    private JsonObject changePassword(Backend.Call c) {
        JsonObject user = user(c);
        if (user == null) return err(2040, "Employee not found");
        String old = str(c.body, "oldPassword", "currentPassword");
        String pw = str(c.body, "newPassword", "password");
        String confirm = str(c.body, "confirmPassword");
        if (old != null && !old.equals(str(user, "_pw"))) return err(2037, "Old password is wrong");
        if (pw == null || pw.isEmpty() || (confirm != null && !confirm.equals(pw))) return err(2036, "Passwords do not match");
        user.addProperty("_pw", pw);
        user.addProperty("changePasswordOnLogin", false);
        user.addProperty("_t", db.now());
        return ok();
    }

    private JsonObject acceptTos(Backend.Call c) {
        JsonObject details = obj(b.merchant(c.merchantId), "details");
        details.addProperty("tosAccepted", str(c.body, "tosAcceptedStatus"));
        b.merchant(c.merchantId).addProperty("_tosSignature", str(c.body, "signature"));
        return ok();
    }

    private JsonObject helpArticles() {
        JsonArray articles = outAll(db.list("helpArticles", 0, o -> true));
        JsonObject page = ok("articles", articles);
        page.addProperty("count", articles.size());
        page.addProperty("page", 1);
        page.addProperty("pageCount", 1);
        page.addProperty("perPage", articles.size());
        page.addProperty("sortBy", "position");
        page.addProperty("sortOrder", "asc");
        return page;
    }

    private JsonObject signup(Backend.Call c) {
        String first = str(c.body, "firstName"), last = str(c.body, "lastName"), email = str(c.body, "email");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) return err(2017, "First and last name are required");
        if (email == null || !email.contains("@") || !db.list("employees", 0, e -> email.equalsIgnoreCase(str(e, "email"))).isEmpty()) {
            return err(2018, "Email address taken");
        }
        JsonObject defaults = db.list("defaults", 0, o -> true).get(0);
        long mid = db.newId();
        JsonObject store = new JsonObject();
        store.addProperty("storeId", db.newId());
        store.addProperty("businessName", str(c.body, "businessName"));
        store.addProperty("businessPhone", str(c.body, "phoneNumber"));
        store.addProperty("mid", str(c.body, "mid"));
        store.add("address", obj(c.body, "address"));
        store.addProperty("currency", "USD");
        JsonObject details = new JsonObject();
        details.addProperty("merchantIdentification", mid);
        details.addProperty("industryTypeCode", str(c.body, "businessType"));
        details.addProperty("tosAccepted", str(c.body, "tosAccepted"));
        details.add("stores", array(java.util.Collections.singletonList(store)));
        JsonObject merchant = new JsonObject();
        merchant.addProperty("id", mid);
        merchant.add("details", details);
        JsonObject settings = obj(defaults, "settings").deepCopy();
        settings.addProperty("businessType", str(c.body, "businessType"));
        merchant.add("settings", settings);
        merchant.addProperty("plan", str(c.body, "plan"));
        db.put("merchants", merchant, mid);
        JsonObject adminAccess = null;
        for (JsonObject role : objects(arr(defaults, "roles"))) {
            JsonObject r = role.deepCopy();
            r.remove("id");
            db.put("roles", r, mid);
            if (adminAccess == null) {
                adminAccess = new JsonObject();
                adminAccess.addProperty("id", db.newId());
                adminAccess.addProperty("roleId", lng(r, "id"));
                adminAccess.addProperty("isDefault", 1);
                adminAccess.add("role", out(r));
            }
        }
        String password = "T" + Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()), 36).substring(0, 8);
        JsonObject user = new JsonObject();
        user.addProperty("userFirstName", first);
        user.addProperty("userLastName", last);
        user.addProperty("email", email);
        user.addProperty("phoneNumber", str(c.body, "phoneNumber"));
        user.addProperty("changePasswordOnLogin", true);
        user.addProperty("isActive", 1);
        user.add("merchantStoreAccess", array(java.util.Collections.singletonList(adminAccess)));
        user.addProperty("_pw", password);
        db.put("employees", user, mid);
        JsonObject shown = employee(user);
        shown.addProperty("password", password);
        return ok("user", shown);
    }

    // ---- employees and time sheets ----

    /** An employee for the wire: no password or PIN, but the app's PIN hash and hasPin. */
    static JsonObject employee(JsonObject e) {
        JsonObject o = out(e);
        o.remove("password");
        o.remove("accessPin");
        String pin = str(e, "_pin");
        o.addProperty("hasPin", pin == null ? 0 : 1);
        if (pin != null) o.addProperty("hPin", hashPin(pin));
        for (JsonObject access : objects(arr(o, "merchantStoreAccess"))) withServices(obj(access, "role"));
        return o;
    }

    /** The store's roles for the wire, each with its services and how many employees hold it. */
    private JsonArray roles(long merchantId) {
        JsonArray a = new JsonArray();
        for (JsonObject role : db.list("roles", merchantId, o -> true)) {
            JsonObject o = withServices(out(role));
            JsonObject summary = new JsonObject();
            summary.addProperty("roleId", lng(role, "id"));
            summary.addProperty("numEmployees", db.list("employees", merchantId, e -> objects(arr(e, "merchantStoreAccess")).stream()
                    .anyMatch(s -> lng(s, "roleId") == lng(role, "id") && !isDeleted(s))).size());
            o.add("roleSummary", summary);
            a.add(o);
        }
        return a;
    }

    /** A role offers no services until some are set. */
    static JsonObject withServices(JsonObject role) {
        if (role != null && !has(role, "offeredServices")) role.add("offeredServices", new JsonArray());
        return role;
    }

    static JsonArray employees(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject e : list) a.add(employee(e));
        return a;
    }

    static String name(JsonObject user) {
        return (String.valueOf(str(user, "userFirstName")) + " " + String.valueOf(str(user, "userLastName"))).replace("null", "").trim();
    }

    private JsonObject saveEmployee(Backend.Call c, boolean edit) {
        JsonObject user = obj(c.body, "user");
        if (user == null) return err(400, "No user");
        long id = edit ? lng(user, "id") : 0;
        if (edit && db.get("employees", id, c.merchantId) == null) return err(2040, "Employee not found");
        String number = str(user, "employeeNumber");
        if (number != null && !number.isEmpty() && !db.list("employees", c.merchantId,
                e -> number.equals(str(e, "employeeNumber")) && lng(e, "id") != id).isEmpty()) {
            return err(2041, "Employee number already exists");
        }
        String pin = str(user, "accessPin");
        if (pin != null && !pin.isEmpty() && pinTaken(pin, id, c.merchantId)) return err(2010, "PIN already in use");
        String pw = str(user, "password");
        for (String k : new String[]{"accessPin", "password", "hPin", "hasPin"}) user.remove(k);
        for (JsonObject access : objects(arr(user, "merchantStoreAccess"))) {
            if (lng(access, "id") == 0) access.addProperty("id", db.newId());
        }
        JsonObject stored = edit ? db.merge("employees", user, c.merchantId) : db.put("employees", user, c.merchantId);
        if (pin != null && !pin.isEmpty()) stored.addProperty("_pin", pin);
        if (pw != null && !pw.isEmpty()) stored.addProperty("_pw", pw);
        return ok("id", new com.google.gson.JsonPrimitive(lng(stored, "id")));
    }

    private JsonObject saveTimeSheet(Backend.Call c, boolean edit) {
        JsonObject entry = obj(c.body, "timeSheetInfo");
        if (entry == null) return err(400, "No timeSheetInfo");
        JsonObject user = db.get("employees", lng(entry, "userId"), c.merchantId);
        if (user == null) return err(2040, "Employee not found");
        if (!has(entry, "userName")) entry.addProperty("userName", name(user));
        JsonObject stored = edit ? db.merge("timesheets", entry, c.merchantId) : db.put("timesheets", entry, c.merchantId);
        if (stored == null) return err(3080, "Time sheet entry not found");
        if (has(stored, "clockOutTime")) stored.addProperty("hoursWorked", worked(stored, c.zone()));
        return ok("timeSheetInfo", out(stored));
    }

    // ---- settings ----

    private JsonObject editSettings(Backend.Call c) {
        JsonArray settings = arr(obj(b.merchant(c.merchantId), "settings"), "generalSettings");
        for (JsonObject s : objects(arr(c.body, "generalSettings"))) {
            if (!has(s, "settingType")) s.addProperty("settingType", str(c.body, "settingType"));
            if (bool(s, "isDeviceSpecific")) s.addProperty("_device", c.device());
            for (int i = settings.size() - 1; i >= 0; i--) {
                JsonObject old = settings.get(i).getAsJsonObject();
                if (String.valueOf(str(old, "paramName")).equals(str(s, "paramName"))
                        && String.valueOf(str(old, "settingType")).equals(str(s, "settingType"))
                        && String.valueOf(str(old, "_device")).equals(String.valueOf(str(s, "_device")))) {
                    settings.remove(i);
                }
            }
            settings.add(s);
        }
        return ok();
    }

    private JsonObject editOnlineSettings(Backend.Call c) {
        JsonObject online = obj(obj(b.merchant(c.merchantId), "settings"), "onlineOrderSettings");
        if (has(c.body, "onlineOrderEnabled")) online.addProperty("onlineOrderEnabled", bool(c.body, "onlineOrderEnabled"));
        JsonArray list = arr(online, "settings");
        for (JsonObject s : objects(arr(c.body, "onlineOrderSettings"))) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (String.valueOf(str(list.get(i).getAsJsonObject(), "paramName")).equals(str(s, "paramName"))) list.remove(i);
            }
            list.add(s);
        }
        online.add("settings", list);
        return ok("onlineOrderSettings", online.deepCopy());
    }

    /** Value of a merchant setting (general settings list), or null. */
    static String setting(JsonObject merchant, String name) {
        for (JsonElement e : arr(obj(merchant, "settings"), "generalSettings")) {
            if (name.equals(str(e.getAsJsonObject(), "paramName"))) return str(e.getAsJsonObject(), "paramValue");
        }
        return null;
    }
}
