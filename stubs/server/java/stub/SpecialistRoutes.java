/*
 * Stand-in for the outside backend (Api.IP), test scope only, not part of the app: the specialist's
 * order routes — new orders of their categories, applying with a price or declining, the applied
 * and confirmed lists, arriving, finishing with the final price (cash or credit), the done orders,
 * their transactions and the credit charge (through the gateway page, which leaves it unpaid).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import static stub.Shapes.*;

public class SpecialistRoutes implements Routes {

    @Override
    public void register(StandInServer s) {
        s.post("/reserves/specialist/getNew", r -> list(r, false, this::isNew));
        s.post("/v2/getApplied", r -> list(r, true, this::isApplied));
        s.post("/reserves/specialist/getTodo", r -> list(r, false, this::isTodo));
        s.post("/reserves/specialist/getDone", r -> list(r, false, this::isDone));
        s.post("/reserves/specialist/apply", this::apply);
        s.post("/reserves/specialist/decline", this::decline);
        s.post("/v2/ReachTO", this::reach);
        s.post("/v2/WorkFinish", this::finish);
        s.post("/v2/specialists_getallpayment", this::payments);
    }

    /** Which orders one list holds, for the asking specialist. */
    private interface Rule {
        boolean holds(Store store, JsonObject specialist, JsonObject order);
    }

    /**
     * Orders of the specialist's list, newest first: {"data": [...]} for the applied list (the
     * app reads it as OrderList), {"data": {"reserves": [...]}} for the others.
     */
    private Response list(Request r, boolean plain, Rule rule) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        if (integer(specialist, "is_active") != 1) return inactive();
        List<JsonObject> orders = r.store().findAll("orders", o -> rule.holds(r.store(), specialist, o));
        newestFirst(orders, "create_date");
        JsonArray out = new JsonArray();
        for (JsonObject o : page(orders, r.json())) out.add(orderForSpecialist(r.store(), o, str(specialist, "specialist_id")));
        if (plain) return data(out);
        JsonObject data = new JsonObject();
        data.add("reserves", out);
        return data(data);
    }

    private static Response inactive() {
        return Response.message(403, "حساب کاربری شما غیرفعال است، با پشتیبانی تماس بگیرید");
    }

    /** The order is of a category (or service) the specialist works in. */
    private static boolean inCategories(JsonObject specialist, JsonObject order) {
        JsonArray categories = array(specialist, "categories");
        return contains(categories, String.valueOf(str(order, "category_id")))
                || contains(categories, String.valueOf(str(order, "sub_category_id")));
    }

    private static boolean applied(Store store, JsonObject specialist, JsonObject order) {
        String id = str(order, "reserve_id"), me = str(specialist, "specialist_id");
        return store.find("applications", a -> id.equals(str(a, "reserve_id")) && me.equals(str(a, "specialist_id"))) != null;
    }

    /** Open, in their categories, not applied to and not declined by them. */
    private boolean isNew(Store store, JsonObject specialist, JsonObject order) {
        return open(order) && inCategories(specialist, order) && !applied(store, specialist, order)
                && !contains(array(order, "declined_by"), str(specialist, "specialist_id"));
    }

    /** Applied to and still waiting for the customer's choice. */
    private boolean isApplied(Store store, JsonObject specialist, JsonObject order) {
        return open(order) && applied(store, specialist, order);
    }

    private static boolean mine(JsonObject specialist, JsonObject order) {
        return str(specialist, "specialist_id").equals(str(order, "specialist_id"));
    }

    /** Given to them, not finished yet. */
    private boolean isTodo(Store store, JsonObject specialist, JsonObject order) {
        int state = integer(order, "reserve_status");
        return mine(specialist, order) && (state == ASSIGNED || state == ARRIVED);
    }

    private boolean isDone(Store store, JsonObject specialist, JsonObject order) {
        return mine(specialist, order) && integer(order, "reserve_status") >= DONE;
    }

    /** The order named by the body's reserve_id if it passes the test, else null. */
    private static JsonObject order(Request r, Predicate<JsonObject> test) {
        String id = str(r.json(), "reserve_id");
        JsonObject order = id == null ? null : r.store().find("orders", "reserve_id", id);
        return order != null && test.test(order) ? order : null;
    }

    private static Response answer(Request r, JsonObject specialist, String orderId) {
        return data(orderForSpecialist(r.store(), r.store().find("orders", "reserve_id", orderId), str(specialist, "specialist_id")));
    }

    /** An application with a proposed price (apply_price) for a new order of their categories. */
    private Response apply(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        if (integer(specialist, "is_active") != 1) return inactive();
        JsonObject order = order(r, o -> inCategories(specialist, o));
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        if (!open(order)) return Response.message(400, "این سفارش دیگر پذیرای درخواست نیست");
        if (applied(r.store(), specialist, order)) return Response.message(409, "برای این سفارش قبلا درخواست داده اید");
        double price = number(str(r.json(), "apply_price"));
        if (price <= 0) return Response.message(400, "مبلغ پیشنهادی معتبر نیست");
        String orderId = str(order, "reserve_id");
        JsonObject application = new JsonObject();
        application.addProperty("reserve_id", orderId);
        application.addProperty("specialist_id", str(specialist, "specialist_id"));
        application.addProperty("apply_price", String.valueOf((long) price));
        application.addProperty("apply_status", 0);
        application.addProperty("create_date", now());
        r.store().insert("applications", "application_id", application);
        r.store().update("orders", "reserve_id", orderId, o -> o.addProperty("reserve_status", ACCEPTED));
        return answer(r, specialist, orderId);
    }

    /** The specialist does not want the order: it leaves their new list (and any application of theirs goes). */
    private Response decline(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        JsonObject order = order(r, o -> inCategories(specialist, o));
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        if (!open(order)) return Response.message(400, "این سفارش قابل رد کردن نیست");
        String orderId = str(order, "reserve_id"), me = str(specialist, "specialist_id");
        r.store().update("orders", "reserve_id", orderId, o -> {
            JsonArray declined = array(o, "declined_by");
            if (!contains(declined, me)) declined.add(me);
            o.add("declined_by", declined);
        });
        List<JsonObject> mineApplied = r.store().findAll("applications", a -> orderId.equals(str(a, "reserve_id")) && me.equals(str(a, "specialist_id")));
        for (JsonObject a : mineApplied) r.store().remove("applications", "application_id", str(a, "application_id"));
        if (r.store().find("applications", a -> orderId.equals(str(a, "reserve_id"))) == null)
            r.store().update("orders", "reserve_id", orderId, o -> o.addProperty("reserve_status", REGISTERED));
        return answer(r, specialist, orderId);
    }

    /** The specialist reached the customer's place. */
    private Response reach(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        JsonObject order = order(r, o -> mine(specialist, o));
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        if (integer(order, "reserve_status") != ASSIGNED) return Response.message(400, "وضعیت این سفارش اجازه این کار را نمی دهد");
        r.store().update("orders", "reserve_id", str(order, "reserve_id"), o -> o.addProperty("reserve_status", ARRIVED));
        return answer(r, specialist, str(order, "reserve_id"));
    }

    /**
     * The work is done for the final price (price, else apply_price). PriceStatus "cash": the
     * customer paid the specialist, the order is paid and the platform's commission comes off the
     * specialist's credit. Otherwise ("credit") the order waits for the customer's payment. Either
     * way the price counts as the specialist's income.
     */
    private Response finish(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        JsonObject order = order(r, o -> mine(specialist, o));
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        int state = integer(order, "reserve_status");
        if (state != ASSIGNED && state != ARRIVED) return Response.message(400, "وضعیت این سفارش اجازه این کار را نمی دهد");
        JsonObject body = r.json();
        double price = number(str(body, "price"));
        if (price <= 0) price = number(str(body, "apply_price"));
        if (price <= 0) return Response.message(400, "مبلغ نهایی معتبر نیست");
        String method = str(body, "PriceStatus");
        boolean cash = method != null && (method.equalsIgnoreCase("cash") || method.equals("10"));
        String orderId = str(order, "reserve_id"), me = str(specialist, "specialist_id");
        double finalPrice = price;
        r.store().update("orders", "reserve_id", orderId, o -> {
            o.addProperty("price", finalPrice);
            o.addProperty("PriceStatus", cash ? "cash" : "credit");
            o.addProperty("reserve_status", cash ? PAID : DONE);
            o.addProperty("done_date", now());
        });
        double fee = cash ? commission(r.store(), price) : 0;
        r.store().update("specialists", "specialist_id", me, d -> {
            d.addProperty("specialist_income", dbl(d, "specialist_income") + finalPrice);
            d.addProperty("specialist_price", dbl(d, "specialist_price") - fee);
        });
        if (cash) {
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_id", r.store().newId());
            payment.addProperty("payment_type", "Order");
            payment.addProperty("price", price);
            payment.addProperty("amount", price);
            payment.addProperty("paid", "1");
            payment.addProperty("payment_method", "cash");
            payment.addProperty("payment_date", now());
            payment.addProperty("reserve_id", orderId);
            payment.addProperty("user_id", str(order, "user_id"));
            payment.addProperty("specialist_id", me);
            r.store().insert("payments", null, payment);
        }
        return answer(r, specialist, orderId);
    }

    private Response payments(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist == null) return unauthorized();
        List<JsonObject> list = r.store().findAll("payments", p -> str(specialist, "specialist_id").equals(str(p, "specialist_id")));
        newestFirst(list, "payment_date");
        JsonArray out = new JsonArray();
        for (JsonObject p : page(list, r.json())) out.add(paymentView(p));
        return data(out);
    }

    /**
     * The specialist's side of v2/user_createPayment: charging their credit (SP-Wallet) through
     * the gateway page, which leaves it unpaid.
     */
    static Response chargeCredit(Request r, JsonObject specialist) {
        JsonObject body = r.json();
        if (!"SP-Wallet".equals(str(body, "payment_type"))) return Response.message(400, "نوع پرداخت معتبر نیست");
        double price = number(str(body, "price")) > 0 ? number(str(body, "price")) : number(str(body, "amount"));
        if (price <= 0) return Response.message(400, "مبلغ وارد شده صحیح نیست.");
        JsonObject payment = gatewayPayment(r.store(), "SP-Wallet", price);
        payment.addProperty("specialist_id", str(specialist, "specialist_id"));
        payment.addProperty("name", str(body, "name"));
        payment.addProperty("phone", str(body, "phone"));
        r.store().insert("payments", null, payment);
        return data(paymentView(payment));
    }
}
