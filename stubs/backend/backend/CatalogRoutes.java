package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Store.*;

/**
 * Stands in for the backend's catalog services: menu and its incremental updates (/managemenu),
 * modifiers, tags, taxes, gratuities, order types, printers, inventory, and the signed URLs of the
 * resource store (/manageresource/getpresigneds3url, answered with this server's /blob/ path).
 * Menu items live in tables products, discounts and giftcards; categories carry them on the wire.
 */
final class CatalogRoutes {
    private static final String[] ITEM_TABLES = {"products", "discounts", "giftcards"};
    private static final String[] ITEM_KEYS = {"productInfo", "discountInfo", "giftCardInfo"};
    private final Backend b;
    private final Store db;

    CatalogRoutes(Backend backend) {
        b = backend;
        db = backend.db;
        b.route("/managemenu/getMenuUpdates", this::menuUpdates);
        b.route("/managemenu/menuitem/addmenuitem", c -> saveItem(c, false));
        b.route("/managemenu/menuitem/editmenuitem", c -> saveItem(c, true));
        b.route("/managemenu/menuitem/deletemenuitem", c -> bool(c.body, "isDiscount")
                ? deleted(db.delete("discounts", lng(c.body, "id"), c.merchantId))
                : deleted(db.delete("products", lng(c.body, "id"), c.merchantId) || db.delete("giftcards", lng(c.body, "id"), c.merchantId)));
        b.route("/managemenu/category/addcategory", c -> saveSimple(c, "categories", "category", false));
        b.route("/managemenu/category/editcategory", c -> saveSimple(c, "categories", "category", true));
        b.route("/managemenu/category/deletecategory", c -> deleted(db.delete("categories", lng(c.body, "categoryId"), c.merchantId)));
        b.route("/managemenu/productCount", this::productCount);
        b.route("/modifier/addmodifier", c -> saveModifier(c, false));
        b.route("/modifier/editmodifier", c -> saveModifier(c, true));
        b.route("/modifier/deletemodifier", c -> deleted(db.delete("modifiers", lng(c.body, "modifierId"), c.merchantId)));
        b.route("/tags/add", c -> saveTag(c, false));
        b.route("/tags/edit", c -> saveTag(c, true));
        b.route("/tags/delete", c -> deleted(db.delete("tags", lng(c.body, "tagId"), c.merchantId)));
        b.route("/tags/apply", c -> applyTags(c, true));
        b.route("/tags/remove", c -> applyTags(c, false));
        b.route("/tax/createtax", this::saveTaxes);
        b.route("/tax/updatetax", this::saveTaxes);
        b.route("/tax/deletetax", c -> {
            for (long id : ids(arr(c.body, "taxes"))) db.delete("taxes", id, c.merchantId);
            return ok();
        });
        b.route("/gratuity/all", c -> ok("gratuityInfo", outAll(db.list("gratuities", c.merchantId, o -> true))));
        b.route("/gratuity/add", c -> saveSimple(c, "gratuities", "gratuityInfo", false));
        b.route("/gratuity/edit", c -> saveSimple(c, "gratuities", "gratuityInfo", true));
        b.route("/order/types/all", c -> ok("orderTypes", outAll(db.list("ordertypes", c.merchantId, o -> true))));
        b.route("/order/types/save", this::saveOrderType);
        b.route("/order/types/delete", c -> deleted(db.delete("ordertypes", lng(c.body, "id", "orderTypeId"), c.merchantId)));
        b.route("/printer/getallprinters", c -> printers(c));
        b.route("/printer/addprinters", c -> savePrinters(c, false));
        b.route("/printer/editprinters", c -> savePrinters(c, true));
        b.route("/printer/deleteprinters", c -> {
            for (long id : ids(arr(c.body, "printers"))) db.delete("printers", id, c.merchantId);
            return printers(c);
        });
        b.route("/printer/assignreceiptprinters", c -> assignPrinters(c, true));
        b.route("/printer/excludeorderprinters", c -> assignPrinters(c, false));
        b.route("/inventory/getproducts", this::inventory);
        b.route("/inventory/logs/all", this::inventoryLogs);
        b.route("/inventory/batch/editinventoryitem", this::editInventory);
        b.route("/manageresource/getpresigneds3url", c -> {
            String url = "http://" + c.header("Host") + "/blob/" + lng(c.body, "merchantId") + "/" + str(c.body, "folder") + "/" + str(c.body, "resourceKey");
            return ok("signedURL", new JsonPrimitive(url));
        });
    }

    private static JsonObject deleted(boolean done) {
        return done ? ok() : err(3010, "Not found");
    }

    // ---- menu ----

    private JsonObject menuUpdates(Backend.Call c) {
        long since = time(str(c.body, "modifiedSince"), c.zone());
        long mid = c.merchantId;
        List<List<JsonObject>> items = new ArrayList<>();
        Set<Long> touched = new HashSet<>();
        for (String table : ITEM_TABLES) {
            List<JsonObject> list = since < 0 ? db.list(table, mid, o -> true) : db.changedSince(table, mid, since);
            items.add(list);
            for (JsonObject i : list) touched.add(categoryOf(i));
        }
        List<JsonObject> categories = since < 0 ? db.list("categories", mid, o -> true)
                : db.list("categories", mid, cat -> touched.contains(lng(cat, "id")));
        if (since >= 0) {
            for (JsonObject cat : db.changedSince("categories", mid, since)) if (!categories.contains(cat)) categories.add(cat);
        }
        JsonArray cats = new JsonArray();
        for (JsonObject cat : categories) {
            JsonObject o = out(cat);
            // every category and item says whether it is deleted, and a product whose base it is (0: none):
            // the app's partial update reads both unchecked
            o.addProperty("isDeleted", isDeleted(cat));
            for (int t = 0; t < ITEM_TABLES.length; t++) {
                JsonArray a = new JsonArray();
                for (JsonObject i : items.get(t)) if (categoryOf(i) == lng(cat, "id")) a.add(flagged(i));
                o.add(ITEM_KEYS[t], a);
            }
            cats.add(o);
        }
        JsonObject r = ok();
        r.addProperty("isMenuUpdated", since < 0 ? 1 : cats.size() > 0 ? 2 : 0);
        r.add("categories", cats);
        r.add("tags", outAll(db.list("tags", mid, o -> true)));
        r.add("taxes", outAll(db.list("taxes", mid, o -> true)));
        r.add("printers", outAll(db.list("printers", mid, o -> true)));
        r.add("discounts", outAll(db.list("discounts", mid, o -> true)));
        r.add("gratuities", outAll(db.list("gratuities", mid, o -> true)));
        r.add("modifiers", outAll(db.list("modifiers", mid, o -> true)));
        r.add("orderTypes", outAll(db.list("ordertypes", mid, o -> true)));
        JsonArray inventories = new JsonArray();
        for (JsonObject p : items.get(0)) if (!isDeleted(p) && lng(p, "inventory") != 0) for (JsonObject s : stocked(p)) inventories.add(inventoryProduct(s));
        r.add("inventories", inventories);
        return r;
    }

    private static JsonObject flagged(JsonObject item) {
        JsonObject o = out(item);
        o.addProperty("isDeleted", isDeleted(item));
        if (!has(o, "baseProductId")) o.addProperty("baseProductId", 0);
        return o;
    }

    private static long categoryOf(JsonObject item) {
        return has(item, "categoryId") ? lng(item, "categoryId") : lng(item, "productCategoryId");
    }

    private JsonObject saveItem(Backend.Call c, boolean edit) {
        for (int t = 0; t < ITEM_TABLES.length; t++) {
            JsonObject item = obj(c.body, ITEM_KEYS[t]);
            if (item == null) continue;
            JsonObject stored = edit ? db.merge(ITEM_TABLES[t], item, c.merchantId) : db.put(ITEM_TABLES[t], item, c.merchantId);
            if (stored == null) return err(3010, "Menu item not found");
            for (JsonObject variant : objects(arr(stored, "productVariants"))) {
                if (lng(variant, "id") == 0) variant.addProperty("id", db.newId());
                variant.addProperty("baseProductId", lng(stored, "id"));
                // a variant's options carry their labels, as the modifiers hold them
                for (JsonObject option : objects(arr(variant, "modifierOptions"))) {
                    for (JsonObject modifier : db.list("modifiers", c.merchantId, m -> lng(m, "id") == lng(option, "modifierId"))) {
                        for (JsonObject held : objects(arr(modifier, "modifierOptions"))) {
                            if (lng(held, "id") == lng(option, "modifierOptionId") && !has(option, "label")) option.add("label", held.get("label"));
                        }
                    }
                }
            }
            JsonObject r = ok("id", new JsonPrimitive(lng(stored, "id")));
            r.add("item", out(stored));
            return r;
        }
        return err(400, "No menu item");
    }

    /** Add or edit of a record sent under one key; answers its id. */
    private JsonObject saveSimple(Backend.Call c, String table, String key, boolean edit) {
        JsonObject item = obj(c.body, key);
        if (item == null) return err(400, "No " + key);
        JsonObject stored = edit ? db.merge(table, item, c.merchantId) : db.put(table, item, c.merchantId);
        if (stored == null) return err(3010, "Not found");
        if (table.equals("gratuities")) stored.addProperty("gratuityId", lng(stored, "id"));
        return ok("id", new JsonPrimitive(lng(stored, "id")));
    }

    private JsonObject productCount(Backend.Call c) {
        long modifierId = lng(c.body, "modifierId"), optionId = lng(c.body, "modifierOptionId");
        long n = db.list("products", c.merchantId, p -> {
            for (JsonObject a : objects(arr(p, "modiferAssociations"))) {
                if (!isDeleted(a) && modifierId != 0 && lng(a, "modifierId") == modifierId) return true;
            }
            for (JsonObject o : objects(arr(p, "modifierOptions"))) {
                if (optionId != 0 && (lng(o, "id") == optionId || lng(o, "modifierOptionId") == optionId)) return true;
            }
            return false;
        }).size();
        return ok("productCount", new JsonPrimitive(n));
    }

    private JsonObject saveModifier(Backend.Call c, boolean edit) {
        JsonObject modifier = obj(c.body, "modifier");
        if (modifier == null) return err(400, "No modifier");
        JsonObject stored = edit ? db.merge("modifiers", modifier, c.merchantId) : db.put("modifiers", modifier, c.merchantId);
        if (stored == null) return err(3010, "Modifier not found");
        for (JsonObject option : objects(arr(stored, "modifierOptions"))) {
            boolean held = lng(option, "id") != 0;
            if (!held) option.addProperty("id", db.newId());
            option.addProperty("modifierOptionId", lng(option, "id"));
            option.addProperty("modifierId", lng(stored, "id"));
            // an option sells as a product: one held keeps the one it names; a new one, whose product id is the group's first
            // option's (the app sends it so), gets a hidden one of its label; a price sent with it goes to that product
            JsonObject product = held ? db.get("products", lng(option, "productId"), c.merchantId) : null;
            if (product == null) {
                product = new JsonObject();
                product.addProperty("name", str(option, "label"));
                product.addProperty("productType", "REGULAR");
                product.addProperty("price", 0);
                product.addProperty("displayStatus", 1);
                db.put("products", product, c.merchantId);
            }
            JsonObject sent = obj(option, "product");
            if (sent != null && has(sent, "price") && dec(sent, "price").compareTo(dec(product, "price")) != 0) {
                product.add("price", sent.get("price"));
                product.addProperty("_t", db.now());
            }
            option.addProperty("productId", lng(product, "id"));
            option.add("product", out(product));
        }
        return ok("modifier", out(stored));
    }

    private JsonObject saveTag(Backend.Call c, boolean edit) {
        JsonObject tag = obj(c.body, "tag");
        if (tag == null) return err(400, "No tag");
        tag.addProperty("id", lng(tag, "tagId"));
        JsonObject stored = edit ? db.merge("tags", tag, c.merchantId) : db.put("tags", tag, c.merchantId);
        if (stored == null) return err(3010, "Tag not found");
        stored.addProperty("tagId", lng(stored, "id"));
        return ok("tagId", new JsonPrimitive(lng(stored, "id")));
    }

    private JsonObject applyTags(Backend.Call c, boolean apply) {
        String[][] targets = {{"productid", "products"}, {"discountId", "discounts"}, {"categoryId", "categories"}, {"printerId", "printers"}};
        for (String[] t : targets) {
            JsonObject target = db.get(t[1], lng(c.body, t[0]), c.merchantId);
            if (target == null) continue;
            JsonArray tags = arr(target, "tags");
            for (JsonObject tag : objects(arr(c.body, "tag"))) {
                for (int i = tags.size() - 1; i >= 0; i--) {
                    if (lng(tags.get(i).getAsJsonObject(), "tagId") == lng(tag, "tagId")) tags.remove(i);
                }
                JsonObject stored = db.get("tags", lng(tag, "tagId"), c.merchantId);
                if (apply && stored != null) tags.add(out(stored));
            }
            target.add("tags", tags);
            target.addProperty("_t", db.now());
            return ok();
        }
        return err(3010, "Tag target not found");
    }

    private JsonObject saveTaxes(Backend.Call c) {
        JsonArray saved = new JsonArray();
        for (JsonObject tax : objects(arr(c.body, "taxes"))) {
            if (lng(tax, "id") == 0) tax.addProperty("id", lng(tax, "taxId"));
            JsonObject stored = db.get("taxes", lng(tax, "id"), c.merchantId) != null ? db.merge("taxes", tax, c.merchantId)
                    : db.put("taxes", tax, c.merchantId);
            stored.addProperty("taxId", lng(stored, "id"));
            saved.add(out(stored));
        }
        return ok("taxes", saved);
    }

    private JsonObject saveOrderType(Backend.Call c) {
        JsonObject type = obj(c.body, "orderType");
        if (type == null) return err(400, "No orderType");
        JsonObject stored = db.get("ordertypes", lng(type, "id"), c.merchantId) != null ? db.merge("ordertypes", type, c.merchantId)
                : db.put("ordertypes", type, c.merchantId);
        if (bool(stored, "isDefault")) {
            for (JsonObject other : db.list("ordertypes", c.merchantId, o -> o != stored && bool(o, "isDefault"))) {
                other.addProperty("isDefault", false);
                other.addProperty("_t", db.now());
            }
        }
        JsonObject r = ok("id", new JsonPrimitive(lng(stored, "id")));
        r.add("orderType", out(stored));
        return r;
    }

    // ---- printers ----

    private JsonObject printers(Backend.Call c) {
        return ok("printers", outAll(db.list("printers", c.merchantId, o -> true)));
    }

    private JsonObject savePrinters(Backend.Call c, boolean edit) {
        for (JsonObject p : objects(arr(c.body, "printers"))) {
            if (edit && db.merge("printers", p, c.merchantId) == null) return err(3010, "Printer not found");
            if (!edit) db.put("printers", p, c.merchantId);
        }
        return printers(c);
    }

    private JsonObject assignPrinters(Backend.Call c, boolean receipt) {
        Set<Long> listed = new HashSet<>();
        for (JsonObject entry : objects(arr(c.body, "printers"))) {
            listed.add(lng(entry, "id"));
            JsonObject p = db.get("printers", lng(entry, "id"), c.merchantId);
            if (p != null && !receipt) p.addProperty("excluded", bool(entry, "excluded"));
        }
        if (receipt) {
            for (JsonObject p : db.list("printers", c.merchantId, o -> true)) p.addProperty("defaultReceiptPrinter", listed.contains(lng(p, "id")));
        }
        return printers(c);
    }

    // ---- inventory ----

    private static JsonObject inventoryProduct(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "price", "cost", "quantity", "skuNumber", "partNo", "productType", "optionIds", "taxSettings"}) {
            if (has(p, k)) o.add(k, p.get(k).deepCopy());
        }
        JsonArray products = new JsonArray();
        products.add(out(p));
        o.add("merchantStoreProducts", products);
        return o;
    }

    /** What holds a tracked product's stock: its live variants where each keeps its own (inventory 1), else the product. */
    private static List<JsonObject> stocked(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        if (lng(p, "inventory") == 1) for (JsonObject v : objects(arr(p, "productVariants"))) if (!isDeleted(v)) list.add(v);
        if (list.isEmpty()) list.add(p);
        return list;
    }

    /** The product or variant of the id, with the product that carries it: {record, product}; null when none. */
    private static JsonObject[] stockRecord(Store db, long id, long merchantId) {
        for (JsonObject p : db.list("products", merchantId, o -> true)) {
            if (lng(p, "id") == id) return new JsonObject[] {p, p};
            for (JsonObject v : objects(arr(p, "productVariants"))) if (lng(v, "id") == id) return new JsonObject[] {v, p};
        }
        return null;
    }

    private JsonObject inventory(Backend.Call c) {
        String search = str(c.body, "searchString");
        JsonArray list = new JsonArray();
        for (JsonObject p : db.list("products", c.merchantId, o -> true)) {
            if (bool(c.body, "trackedInventoryOnly") && lng(p, "inventory") == 0) continue;
            if (bool(c.body, "isLowInventory") && !(bool(p, "needsLowInventoryAlert") && dec(p, "quantity").compareTo(dec(p, "alertThreshold")) <= 0)) continue;
            String text = (str(p, "name") + " " + str(p, "skuNumber")).toLowerCase();
            if (search != null && !search.isEmpty() && !text.contains(search.toLowerCase())) continue;
            for (JsonObject s : stocked(p)) list.add(inventoryProduct(s));
        }
        return ok("products", list);
    }

    private JsonObject inventoryLogs(Backend.Call c) {
        List<Long> products = ids(arr(c.body, "productId"));
        long start = time(str(c.body, "startDate"), c.zone()), end = time(str(c.body, "endDate"), c.zone());
        return ok("inventoryLogs", outAll(db.list("inventorylogs", c.merchantId, l -> {
            long t = time(str(l, "createdOn"), c.zone());
            return (products.isEmpty() || products.contains(lng(l, "productId"))) && (start < 0 || t >= start) && (end < 0 || t < end);
        })));
    }

    /** Sets product quantities from every {id|productId, quantity} in the request, logging each change. */
    private JsonObject editInventory(Backend.Call c) {
        List<JsonObject> entries = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            if (e.getValue().isJsonArray()) entries.addAll(objects(e.getValue().getAsJsonArray()));
        }
        for (JsonObject entry : entries) {
            JsonObject[] found = stockRecord(db, lng(entry, "productId", "id"), c.merchantId);
            if (found == null || !has(entry, "quantity")) return err(3010, "Product not found");
            BigDecimal before = dec(found[0], "quantity"), after = dec(entry, "quantity");
            // the app's log knows the actions ADD, REMOVE, SALE and RETURN: a count up adds, a count down removes
            setStock(db, c, found, after, after.compareTo(before) >= 0 ? "ADD" : "REMOVE").addProperty("subAction", str(entry, "reason", "action"));
        }
        return ok();
    }

    /** Sets the quantity of the record found ({record, product}), marks its product changed (the menu carries stock) and logs the change. */
    private static JsonObject setStock(Store db, Backend.Call c, JsonObject[] found, BigDecimal after, String action) {
        JsonObject p = found[0];
        BigDecimal before = dec(p, "quantity");
        p.addProperty("quantity", after);
        found[1].addProperty("_t", db.now());
        JsonObject log = new JsonObject();
        log.addProperty("productId", lng(p, "id"));
        log.addProperty("action", action);
        log.addProperty("beforeQty", before);
        log.addProperty("afterQty", after);
        log.addProperty("qtyChange", after.subtract(before));
        log.addProperty("createdOn", c.now());
        log.addProperty("modifiedOn", c.now());
        return db.put("inventorylogs", log, c.merchantId);
    }

    /**
     * Takes the order's sold lines from stock (SALE, logged against the order) or puts refunded ones back (RETURN, logged
     * against the refund's number): every line, or only the listed {id, quantity} ones. Each tracked product's stock moves,
     * its variant's where the variant keeps its own (stocked()).
     */
    static void moveStock(Store db, Backend.Call c, JsonObject order, String action, List<JsonObject> listed, long entityId) {
        for (JsonObject line : objects(arr(order, "orderDetails"))) {
            BigDecimal qty = listed == null && !isDeleted(line) ? dec(line, "quantity") : BigDecimal.ZERO;
            if (listed != null) for (JsonObject i : listed) if (lng(i, "id") == lng(line, "id")) qty = qty.add(dec(i, "quantity"));
            JsonObject[] found = stockRecord(db, lng(line, "productId"), c.merchantId);
            if (found == null || qty.signum() == 0 || lng(found[1], "inventory") == 0) continue;
            if (!stocked(found[1]).contains(found[0])) found[0] = found[1];
            JsonObject log = setStock(db, c, found, dec(found[0], "quantity").add(action.equals("SALE") ? qty.negate() : qty), action);
            log.addProperty("entityId", entityId);
            log.addProperty("entityType", action.equals("SALE") ? "ORDER" : "REFUND");
            log.addProperty("createdUsername", str(order, "closedUserName", "ownerName", "createdUserName"));
        }
    }
}
