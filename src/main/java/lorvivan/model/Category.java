package lorvivan.model;

/**
 * Main category model. data wraps the response and sub_categories holds the categories shown on
 * the home screen; category_info carries the category's service details, such as its avatar.
 */
public class Category {

    private String category_id, category_title;

    private Service category_info;

    private Category[] sub_categories;

    private Category data;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public Service getCategory_info() {
        return category_info;
    }

    public void setCategory_info(Service category_info) {
        this.category_info = category_info;
    }

    public Category[] getSub_categories() {
        return sub_categories;
    }

    public void setSub_categories(Category[] sub_categories) {
        this.sub_categories = sub_categories;
    }

    public Category getData() {
        return data;
    }

    public void setData(Category data) {
        this.data = data;
    }
}
