/*
 * Stand-in for the outside backend (Api.IP), test scope only, not part of the app: the home screen
 * routes — banners and ads, categories and their services (by parent, by search text, popular),
 * news posts with a web page per post, and the pictures the seed names.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stub.Shapes.*;

public class HomeRoutes implements Routes {

    /** How many services getPopularSub answers. */
    private static final int POPULAR = 4;

    @Override
    public void register(StandInServer s) {
        s.post("/banners/user/get", this::banners);
        s.post("/categories/public/getAllMain", this::categories);
        s.post("/categories/public/getAllSub", this::services);
        s.post("/categories/public/getPopularSub", this::popular);
        s.post("/blog/user/getAllPosts", this::posts);
        s.post("/blog/user/getOnePost", this::post);
        s.get("/blog/inner-blog.html", this::postPage);
        s.get("/thisGil/inner-blog.html", this::postPage);
        s.get("/images/*", this::picture);
    }

    /**
     * The Filter's is_advertise picks banners (0) or ads (1). An ad leads to a service when its
     * sub_category names one (by title): then banner_info.is_sub_category is true.
     */
    private Response banners(Request r) {
        int advertise = integer(r.json(), "is_advertise");
        JsonArray banners = new JsonArray();
        for (JsonObject b : r.store().findAll("banners", b -> integer(b, "is_advertise") == advertise)) {
            String sub = str(b, "sub_category");
            boolean leads = sub != null && r.store().find("services", d -> sub.equals(str(d, "category_title"))) != null;
            JsonObject info = new JsonObject();
            info.addProperty("banner_id", str(b, "banner_id"));
            info.addProperty("banner_title", str(b, "banner_title"));
            info.addProperty("banner_description", str(b, "banner_description"));
            info.addProperty("banner_image", image(r.store(), str(b, "banner_image")));
            info.addProperty("is_sub_category", leads);
            if (sub != null) info.addProperty("sub_category", sub);
            JsonObject item = new JsonObject();
            item.addProperty("banner_id", str(b, "banner_id"));
            item.addProperty("is_active", integer(b, "is_active"));
            if (sub != null) item.addProperty("sub_category", sub);
            item.add("banner_info", info);
            banners.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("banners", banners);
        return data(data);
    }

    private Response categories(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : r.store().all("categories")) list.add(categoryView(r.store(), c));
        JsonObject data = new JsonObject();
        data.add("sub_categories", list);
        return data(data);
    }

    /**
     * The Filter decides: parent_id gives that category's services; search gives the services
     * whose title, category title or brief hold the text (titles first; blank text finds none);
     * neither gives every service.
     */
    private Response services(Request r) {
        JsonObject filter = r.json();
        String parent = str(filter, "parent_id");
        List<JsonObject> found = new ArrayList<>();
        if (filter.has("search") && !filter.get("search").isJsonNull()) {
            String text = normal(str(filter, "search"));
            if (!text.isEmpty()) {
                List<JsonObject> exact = new ArrayList<>(), title = new ArrayList<>(), other = new ArrayList<>();
                for (JsonObject d : r.store().all("services")) {
                    if (parent != null && !parent.equals(str(d, "parent_id"))) continue;
                    String name = normal(str(d, "category_title"));
                    JsonObject category = r.store().find("categories", "category_id", String.valueOf(str(d, "parent_id")));
                    if (name.equals(text)) exact.add(d);
                    else if (name.contains(text)) title.add(d);
                    else if (normal(str(category, "category_title")).contains(text)
                            || normal(str(object(d, "category_info"), "brief")).contains(text)) other.add(d);
                }
                found.addAll(exact);
                found.addAll(title);
                found.addAll(other);
            }
        } else {
            found = r.store().findAll("services", d -> parent == null || parent.equals(str(d, "parent_id")));
        }
        return serviceList(r, page(found, filter));
    }

    /** The services ordered most, ties broken by the seed's popularity. */
    private Response popular(Request r) {
        List<JsonObject> all = r.store().all("services");
        List<JsonObject> orders = r.store().all("orders");
        all.sort((a, b) -> {
            int byOrders = Integer.compare(count(orders, b), count(orders, a));
            return byOrders != 0 ? byOrders : Integer.compare(integer(b, "popularity"), integer(a, "popularity"));
        });
        return serviceList(r, all.subList(0, Math.min(POPULAR, all.size())));
    }

    private static int count(List<JsonObject> orders, JsonObject service) {
        int n = 0;
        for (JsonObject o : orders) if (String.valueOf(str(o, "sub_category_id")).equals(str(service, "sub_category_id"))) n++;
        return n;
    }

    private Response serviceList(Request r, List<JsonObject> services) {
        JsonArray list = new JsonArray();
        for (JsonObject d : services) list.add(serviceView(r.store(), d));
        JsonObject data = new JsonObject();
        data.add("sub_categories", list);
        return data(data);
    }

    /** A page of posts (newest first, without their bodies) and how many there are in all. */
    private Response posts(Request r) {
        List<JsonObject> all = r.store().all("posts");
        newestFirst(all, "create_date");
        JsonArray list = new JsonArray();
        for (JsonObject p : page(all, r.json())) {
            JsonObject item = postView(r.store(), p);
            item.remove("post_body");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("posts", list);
        data.addProperty("all_posts", all.size());
        return data(data);
    }

    /** One post by post_id, whole; each read counts a visit. */
    private Response post(Request r) {
        String id = str(r.json(), "post_id");
        if (id == null || r.store().update("posts", "post_id", id,
                d -> d.addProperty("post_visit", integer(d, "post_visit") + 1)) == 0)
            return Response.message(404, "مطلب مورد نظر یافت نشد");
        JsonObject data = new JsonObject();
        data.add("post", postView(r.store(), r.store().find("posts", "post_id", id)));
        return data(data);
    }

    private static JsonObject postView(Store store, JsonObject post) {
        JsonObject out = post.deepCopy();
        out.addProperty("post_image", image(store, str(post, "post_image")));
        return out;
    }

    /** The web page of a post (?post-id=), as the news screen's web view shows it. */
    private Response postPage(Request r) {
        String id = r.query("post-id");
        JsonObject post = id == null ? null : r.store().find("posts", "post_id", id);
        if (post == null)
            return new Response(404, "text/html; charset=utf-8",
                    "<html><body dir=\"rtl\"><p>مطلب مورد نظر یافت نشد</p></body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html lang=\"fa\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(str(post, "post_title"))).append("</title></head>")
                .append("<body dir=\"rtl\" style=\"font-family:sans-serif;line-height:1.8;margin:16px\">")
                .append("<h1 style=\"font-size:20px\">").append(escape(str(post, "post_title"))).append("</h1>")
                .append("<p style=\"color:#777\">").append(escape(str(post, "create_date"))).append("</p>");
        String body = str(post, "post_body");
        if (body != null)
            for (String paragraph : body.split("\n+")) html.append("<p>").append(escape(paragraph)).append("</p>");
        html.append("</body></html>");
        return new Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A picture the seed names (/images/NAME.png): a plain placeholder coloured by the name. */
    private Response picture(Request r) {
        String name = r.path().substring("/images/".length());
        return Response.bytes(200, "image/png", Picture.png(240, 240, Picture.colour(name), false));
    }

    private static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
