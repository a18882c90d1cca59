/*
 * Bean of query parameters: parent and specialist ids, a search string, the paging values page and
 * count, two int flags and an app version. full() returns a filter with page 1 and count 1000.
 */
package lorvivan.model;

public class Filter {

    private String parent_id, search, specialist_id;

    private int is_end, is_advertise, page, count, app_version;

    public String getSpecialist_id() {
        return specialist_id;
    }

    public void setSpecialist_id(String specialist_id) {
        this.specialist_id = specialist_id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getIs_advertise() {
        return is_advertise;
    }

    public void setIs_advertise(int is_advertise) {
        this.is_advertise = is_advertise;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    /**
     * Only count and page are set, so the strings stay null and the other ints stay 0. Each call
     * returns a new instance that callers can change freely.
     */
    public static Filter full() {
        Filter filter = new Filter();
        filter.setCount(1000);
        filter.setPage(1);
        return filter;

    }
}
