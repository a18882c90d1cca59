package lorvivan.model;

/**
 * Top slider item. banner_info holds the picture and text; data and banners wrap the response.
 */
public class Banner {

    /**
     * Active flag held as an int; it is 0 when unset, which hides the banner.
     */
    private int is_active;

    private Advertise banner_info;

    private Banner[] banners;

    private Banner data;

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public Advertise getBanner_info() {
        return banner_info;
    }

    public void setBanner_info(Advertise banner_info) {
        this.banner_info = banner_info;
    }

    public Banner[] getBanners() {
        return banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

    public Banner getData() {
        return data;
    }

    public void setData(Banner data) {
        this.data = data;
    }
}
