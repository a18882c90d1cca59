/*
 * Describes a service category: its names, texts, images, price and cost type, and the form
 * questions asked when it is ordered. The type refers to itself: sub_categories lists child
 * categories, category_info and data each hold one more Service, and parent_id holds a parent's
 * id. category_from holds the Form questions for the category.
 */
package lorvivan.model;

public class Service {
    /**
     * cost_type is a plain String, so compare it against these three values with equals; any other
     * value matches none of them.
     */
    public static final String COST_TYPE_agreement = "agreement";
    public static final String COST_TYPE_price = "price";
    public static final String COST_TYPE_watch = "watch";
    /**
     * price and premium are kept as strings rather than numbers, so any parsing happens in the
     * caller.
     */
    private String brief, cost_type, description, name, premium, price;
    private String category_title, parent_id, sub_category_id;
    /**
     * avatar holds a single image string and avatars holds Media records; each has its own setter
     * and is filled independently.
     */
    private String avatar;
    private Media[] avatars;
    private String banner;
    /**
     * These arrays are null when absent; no getter here replaces null with an empty array.
     */
    private Service[] sub_categories;
    private Form[] category_from;

    private Service category_info;
    private Service data;


    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCost_type() {
        return cost_type;
    }

    public void setCost_type(String cost_type) {
        this.cost_type = cost_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public Service getCategory_info() {
        return category_info;
    }

    public void setCategory_info(Service category_info) {
        this.category_info = category_info;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Media[] getAvatars() {
        return avatars;
    }

    public void setAvatars(Media[] avatars) {
        this.avatars = avatars;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Service[] getSub_categories() {
        return sub_categories;
    }

    public void setSub_categories(Service[] sub_categories) {
        this.sub_categories = sub_categories;
    }

    public Form[] getCategory_from() {
        return category_from;
    }

    public void setCategory_from(Form[] category_from) {
        this.category_from = category_from;
    }

    public Service getData() {
        return data;
    }

    public void setData(Service data) {
        this.data = data;
    }
}
