/*
 * Bean for banner data. The data and banner_info fields nest the same type and banners holds an
 * array of it, so one object can hold a single banner or wrap others. getService turns the
 * sub_category text into a Service.
 */
package lorvivan.model;

public class Advertise {

    private String banner_id, banner_title, banner_description, banner_image;

    private String sub_category;

    /**
     * Activity flag stored as an int, unlike is_sub_category, which is a boolean.
     */
    private int is_active;

    private boolean is_sub_category;

    private Advertise[] banners;

    private Advertise data, banner_info;

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public Advertise getData() {
        return data;
    }

    public void setData(Advertise data) {
        this.data = data;
    }

    public Advertise[] getBanners() {
        return banners;
    }

    public void setBanners(Advertise[] banners) {
        this.banners = banners;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public Advertise getBanner_info() {
        return banner_info;
    }

    public void setBanner_info(Advertise banner_info) {
        this.banner_info = banner_info;
    }

    public String getBanner_description() {
        return banner_description;
    }

    public void setBanner_description(String banner_description) {
        this.banner_description = banner_description;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }

    public boolean is_sub_category() {
        return is_sub_category;
    }

    public void setIs_sub_category(boolean is_sub_category) {
        this.is_sub_category = is_sub_category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public Service getService() {
        // Each call builds a new anonymous Service subclass whose instance initializer copies
        // sub_category into category_title. The returned object's class is therefore not Service
        // itself, and it keeps a reference to this Advertise.
        return new Service() {{ setCategory_title(sub_category); }};
    }
}
