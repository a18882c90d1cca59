/*
 * Stand-in for the outside backend (Api.IP), test scope only, not part of the app: the customer's
 * order routes — free time slots, creating, listing and cancelling orders, the specialists'
 * applications and accepting one, vouchers, payments (from wallet credit, or through a payment
 * gateway page that, as a billing stand-in, never takes the money: such payments stay unpaid),
 * the transactions list and rating a paid order.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import static stub.Shapes.*;

public class OrderRoutes implements Routes {

    @Override
    public void register(StandInServer s) {
        s.post("/reserves/user/getTimes", this::times);
        s.post("/reserves/user/create", this::create);
        s.post("/reserves/user/getReserves", this::orders);
        s.post("/reserves/user/getApplications", this::applications);
        s.post("/reserves/user/acceptApplication", this::accept);
        s.post("/reserves/user/cancel", this::cancel);
        s.post("/v2/Get_OneVoucher", this::voucher);
        s.post("/v2/user_createPayment", this::createPayment);
        s.post("/v2/user_getallpayment", this::payments);
        s.post("/v2/user_rateReserve", this::rate);
        s.get("/gateway/pay", this::gateway);
    }

    /**
     * The seed's daily slots for the next booking_days days (from tomorrow); a slot can be picked
     * while fewer orders than its capacity hold it.
     */
    private Response times(Request r) {
        JsonElement setting = r.store().setting("booking_days");
        int days = setting == null ? 3 : setting.getAsInt();
        List<JsonObject> orders = r.store().findAll("orders", o -> integer(o, "reserve_status") != DECLINED);
        JsonArray times = new JsonArray();
        for (int i = 1; i <= days; i++) {
            String date = LocalDate.now().plusDays(i).toString();
            for (JsonObject slot : r.store().all("time_slots")) {
                JsonObject time = new JsonObject();
                time.addProperty("date", date);
                time.addProperty("time_start", str(slot, "time_start"));
                time.addProperty("time_end", str(slot, "time_end"));
                time.addProperty("can_pick", booked(orders, date, str(slot, "time_start")) < integer(slot, "capacity"));
                times.add(time);
            }
        }
        JsonObject data = new JsonObject();
        data.add("times", times);
        return data(data);
    }

    private static int booked(List<JsonObject> orders, String date, String start) {
        int n = 0;
        for (JsonObject o : orders) {
            JsonObject time = object(o, "reserve_time");
            if (date.equals(str(time, "date")) && String.valueOf(start).equals(str(time, "time_start"))) n++;
        }
        return n;
    }

    /** A new order for a service, at an address and a time; it reaches that category's specialists. */
    private Response create(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject body = r.json();
        JsonObject service = has(body, "sub_category_id") ? r.store().find("services", "sub_category_id", str(body, "sub_category_id")) : null;
        if (service == null) return Response.message(404, "سرویس مورد نظر یافت نشد");
        JsonObject address = object(body, "reserve_address");
        if (address == null || number(str(address, "address_lat")) == 0 || number(str(address, "address_long")) == 0)
            return Response.message(400, "لطفا آدرس خود را انتخاب کنید.");
        JsonObject time = object(body, "reserve_time");
        if (time == null || !has(time, "date") || !has(time, "time_start"))
            return Response.message(400, "لطفا زمان سفارش خود را انتخاب کنید.");
        JsonObject slot = r.store().find("time_slots", "time_start", str(time, "time_start"));
        List<JsonObject> orders = r.store().findAll("orders", o -> integer(o, "reserve_status") != DECLINED);
        if (slot != null && booked(orders, str(time, "date"), str(time, "time_start")) >= integer(slot, "capacity"))
            return Response.message(409, "این بازه زمانی پر شده است، زمان دیگری را انتخاب کنید.");
        JsonObject order = new JsonObject();
        order.addProperty("user_id", str(user, "user_id"));
        order.addProperty("category_id", str(service, "parent_id"));
        order.addProperty("sub_category_id", str(service, "sub_category_id"));
        order.addProperty("sub_category_name", str(service, "category_title"));
        order.addProperty("reserve_status", REGISTERED);
        order.add("reserve_time", time);
        order.add("reserve_address", address);
        order.add("reserve_problems", body.has("reserve_problems") ? body.get("reserve_problems") : new JsonArray());
        for (String f : new String[]{"reserve_type", "reserve_brand", "reserve_model", "reserve_images", "reserve_description"})
            if (body.has(f)) order.add(f, body.get(f));
        order.addProperty("create_date", now());
        order.add("declined_by", new JsonArray());
        JsonObject saved = r.store().insert("orders", "reserve_id", order);
        r.server().log("order " + str(saved, "reserve_id") + " registered for " + str(saved, "sub_category_name"));
        return data(orderForCustomer(r.store(), saved));
    }

    /** The customer's orders, newest first; a Filter with is_end 1 keeps only the finished ones. */
    private Response orders(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject filter = r.json();
        boolean ended = integer(filter, "is_end") == 1;
        List<JsonObject> list = r.store().findAll("orders", o -> str(user, "user_id").equals(str(o, "user_id"))
                && (!ended || integer(o, "reserve_status") == DECLINED || integer(o, "reserve_status") >= DONE));
        newestFirst(list, "create_date");
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, filter)) out.add(orderForCustomer(r.store(), o));
        JsonObject data = new JsonObject();
        data.add("reserves", out);
        return data(data);
    }

    /** The customer's own order named by the body's reserve_id, or null. */
    private static JsonObject ownOrder(Request r, JsonObject user) {
        String id = str(r.json(), "reserve_id");
        JsonObject order = id == null ? null : r.store().find("orders", "reserve_id", id);
        return order != null && str(user, "user_id").equals(str(order, "user_id")) ? order : null;
    }

    private Response applications(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject order = ownOrder(r, user);
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        JsonObject data = new JsonObject();
        data.add("applications", orderForCustomer(r.store(), order).get("application_forms"));
        return data(data);
    }

    /** The customer picks one application: the order becomes that specialist's. */
    private Response accept(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject order = ownOrder(r, user);
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        if (!open(order)) return Response.message(400, "این سفارش در وضعیت انتخاب کاردان نیست");
        JsonObject body = r.json();
        String specialistId = has(body, "specialist_id") ? str(body, "specialist_id") : str(object(body, "application_form"), "specialist_id");
        String orderId = str(order, "reserve_id");
        JsonObject application = specialistId == null ? null : r.store().find("applications",
                a -> orderId.equals(str(a, "reserve_id")) && specialistId.equals(str(a, "specialist_id")));
        if (application == null) return Response.message(404, "درخواست این کاردان یافت نشد");
        r.store().update("applications", "reserve_id", orderId,
                a -> a.addProperty("apply_status", specialistId.equals(str(a, "specialist_id")) ? 1 : 2));
        r.store().update("orders", "reserve_id", orderId, o -> {
            o.addProperty("specialist_id", specialistId);
            o.addProperty("apply_price", str(application, "apply_price"));
            o.addProperty("reserve_status", ASSIGNED);
        });
        return data(orderForCustomer(r.store(), r.store().find("orders", "reserve_id", orderId)));
    }

    /** Cancels an order that is still going on (not cancelled, not done), with the given reason. */
    private Response cancel(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject order = ownOrder(r, user);
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        int state = integer(order, "reserve_status");
        if (state == DECLINED || state >= DONE) return Response.message(400, "این سفارش قابل لغو نیست");
        String reason = has(r.json(), "reason") ? str(r.json(), "reason") : "لغو توسط کاربر";
        r.store().update("orders", "reserve_id", str(order, "reserve_id"), o -> {
            o.addProperty("reserve_status", DECLINED);
            o.addProperty("reason", reason);
        });
        return data(orderForCustomer(r.store(), r.store().find("orders", "reserve_id", str(order, "reserve_id"))));
    }

    /** An active, unexpired voucher by its name (the code the customer typed), or null. */
    static JsonObject findVoucher(Store store, String code) {
        String wanted = normal(code);
        if (wanted.isEmpty()) return null;
        String today = LocalDate.now().toString();
        return store.find("vouchers", v -> normal(str(v, "voucher_name")).equals(wanted) && integer(v, "is_active") == 1
                && (!has(v, "expire_date") || str(v, "expire_date").compareTo(today) >= 0));
    }

    private Response voucher(Request r) {
        if (r.user() == null) return unauthorized();
        JsonObject voucher = findVoucher(r.store(), str(r.json(), "voucher"));
        if (voucher == null) return Response.message(404, "کد تخفیف وارد شده معتبر نیست");
        JsonObject out = new JsonObject();
        out.addProperty("voucher_name", str(voucher, "voucher_name"));
        out.addProperty("voucher_price", dbl(voucher, "voucher_price"));
        return data(out);
    }

    /**
     * The Payment body decides: a specialist's credit charge (SP-Wallet), the customer's wallet
     * charge (Wallet), both through the gateway; or an order payment (Order / a reserve_id), from
     * the wallet credit when it covers the price less the voucher, else through the gateway.
     */
    private Response createPayment(Request r) {
        JsonObject specialist = specialist(r);
        if (specialist != null) return SpecialistRoutes.chargeCredit(r, specialist);
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject body = r.json();
        String type = str(body, "payment_type");
        if ("Wallet".equals(type)) {
            double price = number(str(body, "price")) > 0 ? number(str(body, "price")) : number(str(body, "amount"));
            if (price <= 0) return Response.message(400, "مبلغ وارد شده صحیح نیست.");
            JsonObject payment = gatewayPayment(r.store(), "Wallet", price);
            payment.addProperty("user_id", str(user, "user_id"));
            payment.addProperty("phone", str(user, "phone_number"));
            r.store().insert("payments", null, payment);
            return data(paymentView(payment));
        }
        if (!"Order".equals(type) && !has(body, "reserve_id")) return Response.message(400, "نوع پرداخت معتبر نیست");
        JsonObject order = ownOrder(r, user);
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        int state = integer(order, "reserve_status");
        if (state == PAID || state == RATED) return Response.message(400, "این سفارش قبلا پرداخت شده است");
        if (state != DONE) return Response.message(400, "کار این سفارش هنوز به پایان نرسیده است");
        double price = dbl(order, "price");
        double discount = 0;
        if (has(body, "voucher")) {
            JsonObject voucher = findVoucher(r.store(), str(body, "voucher"));
            if (voucher == null) return Response.message(400, "کد تخفیف وارد شده معتبر نیست");
            discount = Math.min(price, dbl(voucher, "voucher_price"));
        }
        double amount = price - discount;
        String userId = str(user, "user_id"), orderId = str(order, "reserve_id");
        boolean[] fromCredit = {false};
        r.store().update("users", "user_id", userId, d -> {
            if (dbl(d, "wallet") >= amount) {
                d.addProperty("wallet", dbl(d, "wallet") - amount);
                fromCredit[0] = true;
            }
        });
        JsonObject payment;
        if (fromCredit[0]) {
            payment = new JsonObject();
            payment.addProperty("payment_id", r.store().newId());
            payment.addProperty("payment_type", "Order");
            payment.addProperty("price", amount);
            payment.addProperty("amount", amount);
            payment.addProperty("paid", "1");
            payment.addProperty("payment_method", "credit");
            payment.addProperty("payment_date", now());
            r.store().update("orders", "reserve_id", orderId, o -> o.addProperty("reserve_status", PAID));
            double share = price - commission(r.store(), price);
            r.store().update("specialists", "specialist_id", String.valueOf(str(order, "specialist_id")),
                    d -> d.addProperty("specialist_price", dbl(d, "specialist_price") + share));
            r.server().log("order " + orderId + " paid from credit: " + (long) amount);
        } else {
            // When the wallet credit can't cover the amount, the payment stays unpaid, because
            // this gateway never takes the money. Nothing in these routes marks it paid later, so
            // the order keeps its DONE status and the specialist's balance gets no share. On the
            // credit branch above, both change at once.
            payment = gatewayPayment(r.store(), "Order", amount);
        }
        payment.addProperty("reserve_id", orderId);
        payment.addProperty("user_id", userId);
        payment.addProperty("specialist_id", str(order, "specialist_id"));
        if (discount > 0) payment.addProperty("voucher", str(body, "voucher"));
        r.store().insert("payments", null, payment);
        return data(paymentView(payment));
    }

    private Response payments(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        List<JsonObject> list = r.store().findAll("payments", p -> str(user, "user_id").equals(str(p, "user_id")));
        newestFirst(list, "payment_date");
        JsonArray out = new JsonArray();
        for (JsonObject p : page(list, r.json())) out.add(paymentView(p));
        return data(out);
    }

    /** A rating (1 to 5) with a comment, for a paid order; it counts towards the specialist's rating. */
    private Response rate(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject order = ownOrder(r, user);
        if (order == null) return Response.message(404, "سفارش مورد نظر یافت نشد");
        if (integer(order, "reserve_status") != PAID)
            return Response.message(400, "امکان ثبت نظر برای این سفارش وجود ندارد");
        double value = dbl(r.json(), "rate");
        if (value < 1 || value > 5) return Response.message(400, "لطفا امتیاز خود را مشخص کنید");
        JsonObject rate = new JsonObject();
        rate.addProperty("reserve_id", str(order, "reserve_id"));
        rate.addProperty("specialist_id", str(order, "specialist_id"));
        rate.addProperty("user_id", str(user, "user_id"));
        rate.addProperty("rate", value);
        rate.addProperty("comment", str(r.json(), "comment"));
        rate.addProperty("desc", str(order, "sub_category_name"));
        rate.addProperty("create_date", now());
        r.store().insert("rates", "rate_id", rate);
        r.store().update("orders", "reserve_id", str(order, "reserve_id"), o -> o.addProperty("reserve_status", RATED));
        return data(orderForCustomer(r.store(), r.store().find("orders", "reserve_id", str(order, "reserve_id"))));
    }

    /**
     * The payment gateway's page. A billing stand-in: it shows the payment and leaves it unpaid.
     */
    private Response gateway(Request r) {
        String id = r.query("payment_id");
        JsonObject payment = id == null ? null : r.store().find("payments", "payment_id", id);
        String text = payment == null ? "پرداخت مورد نظر یافت نشد."
                : "مبلغ " + String.format(Locale.US, "%,d", (long) dbl(payment, "price"))
                + " تومان — درگاه پرداخت در این محیط در دسترس نیست؛ پرداخت انجام نشد.";
        String html = "<!DOCTYPE html><html lang=\"fa\"><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head>"
                + "<body dir=\"rtl\" style=\"font-family:sans-serif;margin:16px\"><h1 style=\"font-size:20px\">درگاه پرداخت</h1><p>"
                + text + "</p></body></html>";
        return new Response(payment == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
