/*
 * Stand-in for the outside backend (Api.IP), test scope only, not part of the app: the people
 * routes — handshake, customer sign-in by SMS code (the code is only printed to the stand-in's
 * log), profile, avatar, addresses, push tokens, specialist sign-in and profile, rates, file
 * upload and the inboxes.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stub.Shapes.*;

public class UserRoutes implements Routes {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StandInServer s) {
        s.post("/admins/public/handshake", this::handshake);
        s.post("/users/user/register", r -> sendCode(s, r, true));
        s.post("/users/user/login", r -> sendCode(s, r, false));
        s.post("/users/user/validateSMS", this::validate);
        s.post("/users/user/getProfile", this::profile);
        s.post("/users/user/setProfile", this::setProfile);
        s.post("/users/user/setAvatar", this::setAvatar);
        s.post("/users/user/setAddress", this::setAddress);
        s.post("/users/user/setToken", r -> setToken(r, false));
        s.post("/specialists/specialist/setToken", r -> setToken(r, true));
        s.post("/admins/expert/login", this::expertLogin);
        s.post("/specialists/specialist/getProfile", this::specialistProfile);
        s.post("/v2/GetRate", this::rates);
        s.post("/upload", this::upload);
        s.get("/uploads/*", this::uploaded);
        s.post("/messages/user/getAll", r -> messages(r, false));
        s.post("/smessages/user/getAll", r -> messages(r, true));
    }

    /** Versions and links of both apps, with the texts the screens show under "information". */
    private Response handshake(Request r) {
        JsonElement handshake = r.store().setting("handshake");
        if (handshake == null) return Response.message(503, "سرویس در دسترس نیست");
        return data(handshake);
    }

    /** login (known phone) and register (new phone): keeps a fresh 4-digit code for the phone. */
    private Response sendCode(StandInServer s, Request r, boolean register) {
        JsonObject body = r.json();
        String phone = phone(str(body, "phone_number"));
        if (phone == null) return Response.message(400, "شماره موبایل وارد شده معتبر نیست");
        boolean known = r.store().find("users", "phone_number", phone) != null;
        String name = null;
        if (register) {
            name = name(body);
            if (name == null) return Response.message(400, "لطفا نام خود را وارد کنید");
            if (known) return Response.message(409, "این شماره قبلا ثبت نام شده است، وارد شوید");
        } else if (!known) {
            return Response.message(404, "کاربری با این شماره یافت نشد، ابتدا ثبت نام کنید");
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        r.store().remove("sms_codes", "phone_number", phone);
        JsonObject pending = new JsonObject();
        pending.addProperty("phone_number", phone);
        pending.addProperty("code", code);
        if (name != null) pending.addProperty("name", name);
        pending.addProperty("create_date", now());
        r.store().insert("sms_codes", null, pending);
        s.log("SMS code for " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("phone_number", phone);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("message", "کد تایید برای شما پیامک شد");
        return Response.json(out);
    }

    /** The code sent last to the phone signs its owner in (registering them first when new). */
    private Response validate(Request r) {
        JsonObject body = r.json();
        String phone = phone(str(body, "phone_number"));
        String code = digits(str(body, "code"));
        JsonObject pending = phone == null ? null : r.store().find("sms_codes", "phone_number", phone);
        if (pending == null) return Response.message(400, "ابتدا کد تایید را درخواست کنید");
        if (code == null || !code.equals(str(pending, "code")))
            return Response.message(400, "کد تایید وارد شده اشتباه است");
        r.store().remove("sms_codes", "phone_number", phone);
        if (r.store().find("users", "phone_number", phone) == null) {
            JsonObject user = new JsonObject();
            user.addProperty("phone_number", phone);
            String name = str(pending, "name");
            user.addProperty("username", name);
            user.addProperty("wallet", 0);
            user.addProperty("user_score", 0);
            user.addProperty("invite_counter", 0);
            user.addProperty("invite_effective_counter", 0);
            user.addProperty("is_banned", 0);
            user.addProperty("added_time", now());
            JsonObject profile = new JsonObject();
            profile.addProperty("name", name);
            user.add("profile", profile);
            user.add("addresses", new JsonArray());
            r.store().insert("users", "user_id", user);
        }
        String token = newToken();
        r.store().update("users", "phone_number", phone, d -> d.addProperty("token", token));
        JsonObject user = r.store().find("users", "phone_number", phone);
        JsonObject data = customerData(r.store(), user);
        data.getAsJsonObject("user_information").addProperty("token", token);
        data.addProperty("token", token);
        return data(data);
    }

    private Response profile(Request r) {
        JsonObject user = customer(r);
        return user == null ? unauthorized() : data(customerData(r.store(), user));
    }

    /** Takes the profile's name, bio, birthday and sex (those sent) and answers the whole user. */
    private Response setProfile(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject sent = object(r.json(), "profile");
        if (sent == null) return Response.message(400, "اطلاعاتی برای ثبت ارسال نشده است");
        String sex = str(sent, "sex");
        if (sex != null && !sex.equals("male") && !sex.equals("female"))
            return Response.message(400, "جنسیت وارد شده معتبر نیست");
        String name = str(sent, "name");
        if (name != null && name.trim().isEmpty()) return Response.message(400, "لطفا نام خود را وارد کنید");
        r.store().update("users", "user_id", str(user, "user_id"), d -> {
            JsonObject profile = object(d, "profile");
            if (profile == null) d.add("profile", profile = new JsonObject());
            for (String f : new String[]{"name", "bio", "birthday", "sex"})
                if (sent.has(f) && !sent.get(f).isJsonNull()) profile.add(f, sent.get(f));
        });
        return profile(r);
    }

    private Response setAvatar(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        String avatar = str(r.json(), "avatar");
        if (avatar == null || avatar.isEmpty()) return Response.message(400, "تصویری انتخاب نشده است");
        r.store().update("users", "user_id", str(user, "user_id"), d -> d.addProperty("avatar", avatar));
        return profile(r);
    }

    /**
     * The Address body says what to do: its tag "add", "edit" or "delete" (also "remove"); without
     * one, an address_id the user has means edit and none means add. The address itself is the
     * body, or its nested "address" when that is sent. Answers the whole user.
     */
    private Response setAddress(Request r) {
        JsonObject user = customer(r);
        if (user == null) return unauthorized();
        JsonObject body = r.json();
        JsonObject address = object(body, "address") != null ? object(body, "address").deepCopy() : body.deepCopy();
        address.remove("address");
        String tag = str(body, "tag");
        if (tag == null) tag = str(address, "tag");
        String action = tag == null ? "" : tag.toLowerCase(Locale.ROOT);
        boolean isAction = action.equals("add") || action.equals("edit") || action.equals("delete") || action.equals("remove");
        if (isAction) address.remove("tag");
        String id = str(address, "address_id");
        boolean exists = false;
        for (JsonElement a : array(user, "addresses"))
            if (id != null && id.equals(str(a.getAsJsonObject(), "address_id"))) exists = true;
        if (action.equals("delete") || action.equals("remove")) {
            if (!exists) return Response.message(404, "آدرس مورد نظر یافت نشد");
            r.store().update("users", "user_id", str(user, "user_id"), d -> {
                JsonArray kept = new JsonArray();
                for (JsonElement a : array(d, "addresses"))
                    if (!id.equals(str(a.getAsJsonObject(), "address_id"))) kept.add(a);
                d.add("addresses", kept);
            });
            return profile(r);
        }
        boolean edit = action.equals("edit") || (!action.equals("add") && exists);
        if (edit && !exists) return Response.message(404, "آدرس مورد نظر یافت نشد");
        if (!has(address, "title")) return Response.message(400, "لطفا عنوان آدرس را وارد نمایید");
        if (number(str(address, "address_lat")) == 0 || number(str(address, "address_long")) == 0)
            return Response.message(400, "لطفا موقعیت جغرافی آدرس خود را انتخاب نمایید");
        if (!edit) address.addProperty("address_id", r.store().newId());
        r.store().update("users", "user_id", str(user, "user_id"), d -> {
            JsonArray list = array(d, "addresses");
            if (edit) {
                for (JsonElement a : list)
                    if (id.equals(str(a.getAsJsonObject(), "address_id")))
                        for (String f : address.keySet()) a.getAsJsonObject().add(f, address.get(f));
            } else {
                list.add(address);
            }
            d.add("addresses", list);
        });
        return profile(r);
    }

    private Response setToken(Request r, boolean isSpecialist) {
        JsonObject person = isSpecialist ? specialist(r) : customer(r);
        if (person == null) return unauthorized();
        String token = str(r.json(), "push_token");
        if (token == null || token.isEmpty()) return Response.message(400, "توکن ارسال نشده است");
        String collection = isSpecialist ? "specialists" : "users";
        String idField = isSpecialist ? "specialist_id" : "user_id";
        r.store().update(collection, idField, str(person, idField), d -> d.addProperty("push_token", token));
        JsonObject saved = r.store().find(collection, idField, str(person, idField));
        return data(isSpecialist ? specialistData(r.store(), saved) : customerData(r.store(), saved));
    }

    /** Username and password from the specialists of the store. */
    private Response expertLogin(Request r) {
        JsonObject body = r.json();
        String username = str(body, "username"), password = str(body, "password");
        JsonObject specialist = username == null ? null
                : r.store().find("specialists", d -> username.trim().equalsIgnoreCase(String.valueOf(str(d, "username"))));
        if (specialist == null || password == null || !password.equals(str(specialist, "password")))
            return Response.message(401, "نام کاربری یا رمز عبور اشتباه است");
        String token = newToken();
        r.store().update("specialists", "specialist_id", str(specialist, "specialist_id"), d -> d.addProperty("token", token));
        JsonObject data = specialistData(r.store(), r.store().find("specialists", "specialist_id", str(specialist, "specialist_id")));
        data.getAsJsonObject("specialist").addProperty("token", token);
        data.addProperty("token", token);
        return data(data);
    }

    private Response specialistProfile(Request r) {
        JsonObject specialist = specialist(r);
        return specialist == null ? unauthorized() : data(specialistData(r.store(), specialist));
    }

    /** A specialist's reviews, newest first; the asking specialist's own when none is named. */
    private Response rates(Request r) {
        if (r.user() == null) return unauthorized();
        String id = str(r.json(), "specialist_id");
        if (id == null && specialist(r) != null) id = str(specialist(r), "specialist_id");
        if (id == null || r.store().find("specialists", "specialist_id", id) == null)
            return Response.message(404, "کاردان مورد نظر یافت نشد");
        String specialistId = id;
        List<JsonObject> rates = r.store().findAll("rates", d -> specialistId.equals(str(d, "specialist_id")));
        newestFirst(rates, "create_date");
        JsonArray out = new JsonArray();
        for (JsonObject rate : rates) {
            JsonObject item = new JsonObject();
            item.addProperty("reserve_id", str(rate, "reserve_id"));
            item.addProperty("rate", dbl(rate, "rate"));
            item.addProperty("comment", str(rate, "comment"));
            item.addProperty("desc", str(rate, "desc"));
            out.add(item);
        }
        return data(out);
    }

    /** Keeps the first file part of a multipart body and answers the address it is served at. */
    private Response upload(Request r) {
        if (r.user() == null) return unauthorized();
        Request.Part file = null;
        for (Request.Part part : r.parts()) if (part.filename != null && file == null) file = part;
        if (file == null || file.bytes.length == 0) return Response.message(400, "فایلی ارسال نشده است");
        String extension = "";
        int dot = file.filename.lastIndexOf('.');
        if (dot >= 0) extension = file.filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "").toLowerCase(Locale.ROOT);
        String name = r.store().newId() + extension;
        JsonObject doc = new JsonObject();
        doc.addProperty("name", name);
        doc.addProperty("content_type", file.contentType != null ? file.contentType : "application/octet-stream");
        doc.addProperty("size", file.bytes.length);
        doc.addProperty("bytes", Base64.getEncoder().encodeToString(file.bytes));
        r.store().insert("uploads", null, doc);
        JsonObject media = new JsonObject();
        media.addProperty("image_address", address(r.store(), "/uploads/" + name));
        return data(media);
    }

    private Response uploaded(Request r) {
        String name = r.path().substring("/uploads/".length());
        JsonObject doc = r.store().find("uploads", "name", name);
        if (doc == null) return Response.message(404, "فایل یافت نشد");
        return Response.bytes(200, str(doc, "content_type"), Base64.getDecoder().decode(str(doc, "bytes")));
    }

    private Response messages(Request r, boolean isSpecialist) {
        JsonObject person = isSpecialist ? specialist(r) : customer(r);
        if (person == null) return unauthorized();
        String idField = isSpecialist ? "specialist_id" : "user_id";
        List<JsonObject> list = messagesFor(r.store(), person, isSpecialist ? "specialist" : "customer", idField);
        // The app has no call that marks messages read: an inbox, once handed out, is read.
        r.store().update(isSpecialist ? "specialists" : "users", idField, str(person, idField), d -> {
            JsonArray read = new JsonArray();
            for (JsonObject m : list) read.add(str(m, "message_id"));
            d.add("read_messages", read);
        });
        JsonObject data = new JsonObject();
        data.add("messages", toArray(list));
        return data(data);
    }

    // ---------------------------------------------------------------------------------------

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A mobile number of 11 digits starting with 09 (Persian digits allowed), or null. */
    private static String phone(String text) {
        String digits = digits(text);
        return digits != null && digits.length() == 11 && digits.startsWith("09") ? digits : null;
    }

    /** Only the digits of the text, Persian and Arabic ones as Latin; null when there are none. */
    private static String digits(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') sb.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') sb.append((char) ('0' + c - '٠'));
            else if (c >= '0' && c <= '9') sb.append(c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The name a registration sends: username, the profile's name, or first and last name. */
    private static String name(JsonObject body) {
        String name = str(body, "username");
        if (name == null) name = str(object(body, "profile"), "name");
        if (name == null && (has(body, "first_name") || has(body, "last_name")))
            name = ((has(body, "first_name") ? str(body, "first_name") : "") + " "
                    + (has(body, "last_name") ? str(body, "last_name") : "")).trim();
        return name == null || name.trim().isEmpty() ? null : name.trim();
    }
}
