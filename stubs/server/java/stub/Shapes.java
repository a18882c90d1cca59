/*
 * Stand-in for the outside backend (Api.IP), test scope only, not part of the app: the helpers the
 * route areas share — who is asking, how store documents are shaped into the JSON the app's models
 * parse, dates, numbers and Persian text matching.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stateless helpers; every piece of data lives in the Store. */
final class Shapes {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Order states, as lorvivan.model.Order numbers them. */
    static final int REGISTERED = 0, DECLINED = 3, ACCEPTED = 10, ASSIGNED = 20, ARRIVED = 25, DONE = 50, PAID = 60, RATED = 70;

    /** Fields of a customer or specialist document that never leave the server. */
    private static final String[] PRIVATE = {"password", "token", "read_messages", "categories"};

    private Shapes() {
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** {"data": data} — the wrapper every backend answer uses. */
    static Response data(JsonElement data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.json(out);
    }

    static Response unauthorized() {
        return Response.message(401, "لطفا دوباره وارد حساب کاربری خود شوید");
    }

    /** The signed-in customer (a users document), or null for no token or a specialist's token. */
    static JsonObject customer(Request request) {
        JsonObject user = request.user();
        return user != null && has(user, "user_id") && !has(user, "specialist_id") ? user : null;
    }

    /** The signed-in specialist (a specialists document), or null. */
    static JsonObject specialist(Request request) {
        JsonObject user = request.user();
        return user != null && has(user, "specialist_id") ? user : null;
    }

    static boolean has(JsonObject doc, String field) {
        JsonElement v = doc == null ? null : doc.get(field);
        return v != null && !v.isJsonNull() && !(v.isJsonPrimitive() && v.getAsString().isEmpty());
    }

    static String str(JsonObject doc, String field) {
        JsonElement v = doc == null ? null : doc.get(field);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static int integer(JsonObject doc, String field) {
        return (int) number(str(doc, field));
    }

    static double dbl(JsonObject doc, String field) {
        return number(str(doc, field));
    }

    static JsonObject object(JsonObject doc, String field) {
        JsonElement v = doc == null ? null : doc.get(field);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject doc, String field) {
        JsonElement v = doc == null ? null : doc.get(field);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    /**
     * A number typed by a person or sent by the app: Persian and Arabic digits are read as digits,
     * grouping commas, spaces and "تومان" are dropped. Anything else gives 0.
     */
    static double number(String text) {
        if (text == null) return 0;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') sb.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') sb.append((char) ('0' + c - '٠'));
            else if (c == '٫') sb.append('.');
            else if ((c >= '0' && c <= '9') || c == '.' || c == '-') sb.append(c);
        }
        try {
            return sb.length() == 0 ? 0 : Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text for matching: Arabic yeh/kaf as Persian, no half-spaces, lower case, single spaces. */
    static String normal(String text) {
        if (text == null) return "";
        return text.replace('ي', 'ی').replace('ك', 'ک').replace('\u200c', ' ')
                .toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** The page of a list that a Filter's page (1-based) and count ask for; all when unset. */
    static List<JsonObject> page(List<JsonObject> all, JsonObject filter) {
        int page = integer(filter, "page"), count = integer(filter, "count");
        if (page < 1 || count < 1) return all;
        int from = Math.min(all.size(), (page - 1) * count);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    /** An address the server hands out (images, uploads, pages), on the backend's public host. */
    static String address(Store store, String path) {
        JsonElement base = store.setting("public_base");
        return (base == null ? "https://server.service.example" : base.getAsString()) + path;
    }

    // ---- people ---------------------------------------------------------------------------

    /** Messages of one audience ("customer" or "specialist") that a person may read. */
    static List<JsonObject> messagesFor(Store store, JsonObject person, String audience, String idField) {
        String id = str(person, idField);
        List<JsonObject> out = new ArrayList<>();
        JsonArray read = array(person, "read_messages");
        for (JsonObject m : store.findAll("messages", m -> audience.equals(str(m, "audience")))) {
            if (has(m, "to") && !str(m, "to").equals(id)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("message_id", str(m, "message_id"));
            item.addProperty("title", str(m, "title"));
            item.addProperty("text", str(m, "text"));
            item.addProperty("create_date", str(m, "create_date"));
            item.addProperty("is_read", contains(read, str(m, "message_id")) ? 1 : 0);
            out.add(item);
        }
        out.sort((a, b) -> String.valueOf(str(b, "create_date")).compareTo(String.valueOf(str(a, "create_date"))));
        return out;
    }

    private static int unread(Store store, JsonObject person, String audience, String idField) {
        int n = 0;
        for (JsonObject m : messagesFor(store, person, audience, idField)) if (integer(m, "is_read") == 0) n++;
        return n;
    }

    /** A customer as the app's User reads it (user_information), without what stays private. */
    static JsonObject customerView(Store store, JsonObject user) {
        JsonObject out = user.deepCopy();
        for (String f : PRIVATE) out.remove(f);
        out.addProperty("new_messages", unread(store, user, "customer", "user_id"));
        return out;
    }

    /** {"user_information": customer} — the inside of getProfile's and sign-in's data. */
    static JsonObject customerData(Store store, JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("user_information", customerView(store, user));
        return data;
    }

    /** Average of the specialist's rates, one decimal; 0 when nobody rated yet. */
    static double rating(Store store, String specialistId) {
        List<JsonObject> rates = store.findAll("rates", r -> specialistId.equals(str(r, "specialist_id")));
        if (rates.isEmpty()) return 0;
        double sum = 0;
        for (JsonObject r : rates) sum += dbl(r, "rate");
        return Math.round(sum / rates.size() * 10) / 10.0;
    }

    /** The categories a specialist works in, as Service items (their skills). */
    static JsonArray skills(Store store, JsonObject specialist) {
        JsonArray out = new JsonArray();
        for (JsonElement id : array(specialist, "categories")) {
            JsonObject c = store.find("categories", "category_id", id.getAsString());
            if (c != null) out.add(categoryAsService(store, c));
        }
        return out;
    }

    /** A specialist as they see themselves (getProfile's and login's "specialist"). */
    static JsonObject specialistView(Store store, JsonObject specialist) {
        JsonObject out = specialist.deepCopy();
        for (String f : PRIVATE) out.remove(f);
        out.addProperty("specialist_rate", rating(store, str(specialist, "specialist_id")));
        out.addProperty("new_messages", unread(store, specialist, "specialist", "specialist_id"));
        out.add("categories", skills(store, specialist));
        return out;
    }

    /** {"specialist": specialist} — the inside of the specialist's getProfile and login data. */
    static JsonObject specialistData(Store store, JsonObject specialist) {
        JsonObject data = new JsonObject();
        data.add("specialist", specialistView(store, specialist));
        return data;
    }

    /** What a customer sees of a specialist (specialist_info, specialist_information). */
    static JsonObject specialistPublic(Store store, String specialistId) {
        JsonObject s = specialistId == null ? null : store.find("specialists", "specialist_id", specialistId);
        if (s == null) return null;
        JsonObject out = new JsonObject();
        out.addProperty("specialist_id", specialistId);
        out.addProperty("specialist_avatar", str(s, "specialist_avatar"));
        out.addProperty("added_time", str(s, "added_time"));
        out.addProperty("specialist_rate", rating(store, specialistId));
        out.addProperty("is_active", integer(s, "is_active"));
        JsonObject description = object(s, "specialist_description");
        if (description != null) out.add("specialist_description", description);
        return out;
    }

    /** What a specialist sees of a customer (user_info). */
    static JsonObject customerPublic(Store store, String userId) {
        JsonObject u = userId == null ? null : store.find("users", "user_id", userId);
        if (u == null) return null;
        JsonObject out = new JsonObject();
        out.addProperty("user_id", userId);
        out.addProperty("username", str(u, "username"));
        out.addProperty("phone_number", str(u, "phone_number"));
        out.addProperty("avatar", str(u, "avatar"));
        JsonObject profile = object(u, "profile");
        if (profile != null && has(profile, "name")) {
            JsonObject p = new JsonObject();
            p.addProperty("name", str(profile, "name"));
            out.add("profile", p);
        }
        return out;
    }

    // ---- catalogue ------------------------------------------------------------------------

    /** A main category as the app's Category reads it. */
    static JsonObject categoryView(Store store, JsonObject category) {
        JsonObject out = new JsonObject();
        out.addProperty("category_id", str(category, "category_id"));
        out.addProperty("category_title", str(category, "category_title"));
        out.add("category_info", categoryAsService(store, category).get("category_info"));
        return out;
    }

    /** A main category as a Service (skills, category_info): its title and picture. */
    static JsonObject categoryAsService(Store store, JsonObject category) {
        JsonObject info = new JsonObject();
        info.addProperty("avatar", image(store, str(category, "avatar")));
        info.addProperty("description", str(category, "description"));
        info.addProperty("brief", str(category, "brief"));
        JsonObject out = new JsonObject();
        out.addProperty("category_id", str(category, "category_id"));
        out.addProperty("sub_category_id", str(category, "category_id"));
        out.addProperty("category_title", str(category, "category_title"));
        out.add("category_info", info);
        return out;
    }

    /** A sub-category (service) as the app's Service reads it, with its order form. */
    static JsonObject serviceView(Store store, JsonObject service) {
        JsonObject out = service.deepCopy();
        out.remove("popularity");
        JsonObject info = object(out, "category_info");
        if (info != null) {
            info.addProperty("avatar", image(store, str(info, "avatar")));
            JsonArray avatars = array(info, "avatars");
            for (JsonElement a : avatars)
                if (a.isJsonObject()) a.getAsJsonObject().addProperty("src", image(store, str(a.getAsJsonObject(), "src")));
        }
        return out;
    }

    /** A seed picture name ("plumbing") as the address the server serves it at. */
    static String image(Store store, String name) {
        if (name == null || name.startsWith("http")) return name;
        return address(store, "/images/" + name + ".png");
    }

    // ---- orders ---------------------------------------------------------------------------

    static boolean open(JsonObject order) {
        int s = integer(order, "reserve_status");
        return s == REGISTERED || s == ACCEPTED;
    }

    /** An order as its customer sees it: the specialist, the applications, the state. */
    static JsonObject orderForCustomer(Store store, JsonObject order) {
        JsonObject out = orderBase(order);
        String id = str(order, "reserve_id");
        JsonArray applications = new JsonArray();
        for (JsonObject a : store.findAll("applications", a -> id.equals(str(a, "reserve_id"))))
            applications.add(applicationView(store, a));
        out.add("application_forms", applications);
        out.addProperty("is_applied", applications.size() > 0 ? 1 : 0);
        JsonObject specialist = specialistPublic(store, str(order, "specialist_id"));
        if (specialist != null) out.add("specialist_info", specialist);
        return out;
    }

    /** An order as a specialist sees it: the customer and their own application. */
    static JsonObject orderForSpecialist(Store store, JsonObject order, String specialistId) {
        JsonObject out = orderBase(order);
        String id = str(order, "reserve_id");
        JsonObject mine = store.find("applications", a -> id.equals(str(a, "reserve_id")) && specialistId.equals(str(a, "specialist_id")));
        out.addProperty("is_applied", mine != null ? 1 : 0);
        if (mine != null) {
            out.add("application_form", applicationView(store, mine));
            if (!has(out, "apply_price")) out.addProperty("apply_price", str(mine, "apply_price"));
        }
        JsonObject customer = customerPublic(store, str(order, "user_id"));
        if (customer != null) out.add("user_info", customer);
        return out;
    }

    private static JsonObject orderBase(JsonObject order) {
        JsonObject out = order.deepCopy();
        out.remove("declined_by");
        double price = dbl(order, "price");
        if (price > 0) out.addProperty("sp_price", (int) price);
        return out;
    }

    /** An application as the app's Skill reads it. */
    static JsonObject applicationView(Store store, JsonObject application) {
        JsonObject out = new JsonObject();
        out.addProperty("specialist_id", str(application, "specialist_id"));
        out.addProperty("reserve_id", str(application, "reserve_id"));
        out.addProperty("apply_price", str(application, "apply_price"));
        out.addProperty("apply_status", integer(application, "apply_status"));
        JsonObject specialist = specialistPublic(store, str(application, "specialist_id"));
        if (specialist != null) out.add("specialist_information", specialist);
        return out;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" field. */
    static void newestFirst(List<JsonObject> list, String field) {
        list.sort((a, b) -> String.valueOf(str(b, field)).compareTo(String.valueOf(str(a, field))));
    }

    /** A payment as the app's Payment reads it. */
    static JsonObject paymentView(JsonObject payment) {
        JsonObject out = payment.deepCopy();
        out.remove("user_id");
        out.remove("specialist_id");
        return out;
    }

    /** The platform's share of an order's price (seed setting commission_percent). */
    static double commission(Store store, double price) {
        JsonElement percent = store.setting("commission_percent");
        return Math.round(price * (percent == null ? 0 : percent.getAsDouble()) / 100);
    }

    /** A gateway payment that is not paid yet, with the link to the gateway page. */
    static JsonObject gatewayPayment(Store store, String type, double price) {
        JsonObject payment = new JsonObject();
        String id = store.newId();
        payment.addProperty("payment_id", id);
        payment.addProperty("payment_type", type);
        payment.addProperty("price", price);
        payment.addProperty("amount", price);
        payment.addProperty("paid", "0");
        payment.addProperty("payment_method", "gateway");
        payment.addProperty("payment_date", now());
        payment.addProperty("link", address(store, "/gateway/pay?payment_id=" + id));
        return payment;
    }
}
