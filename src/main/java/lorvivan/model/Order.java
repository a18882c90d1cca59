/*
 * Models one order with its status, price, address, time slot, problem-form answers, and the user
 * and specialist attached to it, and turns these values into display text and colors. Status is an
 * int compared against the STATE_REQUEST constants, and getStatus, getStatusColor and the is*
 * checks all read reserve_status alone. The data, reserves and application_forms fields let one
 * Order carry another order, a list of orders, or a list of applications. Order.init builds a
 * blank order for a new request, and the getters below the UI marker produce the Persian display
 * strings.
 */
package lorvivan.model;

import lorvivan.R;
import lorvivan.lib.BaseActivity;

public class Order {
    /**
     * Status codes are neither sequential nor in declaration order: REGISTER 0, DECLINED 3,
     * ACCEPTED 10, ASSIGNED 20, ARRIVED 25, EXECUTE 30, DONE 50, PAYED 60, RATED 70. isOngoing
     * compares by value, so a new code must be placed by its number, not by its position here.
     */
    public static final int STATE_REQUEST_REGISTER = 0;
    public static final int STATE_REQUEST_DECLINED = 3;
    public static final int STATE_REQUEST_ASSIGNED = 20;
    public static final int STATE_REQUEST_ARRIVED = 25;
    public static final int STATE_REQUEST_ACCEPTED = 10;
    public static final int STATE_REQUEST_EXECUTE = 30;
    public static final int STATE_REQUEST_DONE = 50;
    public static final int STATE_REQUEST_PAYED = 60;
    public static final int STATE_REQUEST_RATED = 70;

    public static final int PAYMENT_FROM_BANK = 0;
    public static final int PAYMENT_FROM_CASH = 10;
    public static final int PAYMENT_FROM_CREDIT = 20;

    public static final int APPLY_TYPE_SUGGEST = 1;
    public static final int APPLY_TYPE_APPLIED = 2;
    public static final int APPLY_TYPE_FINAL = 3;

    public static final int APPLY_NONE = 0;
    public static final int APPLY_EXIST = 1;


    /**
     * price is boxed so it can be absent; getPrice turns null into 0, while getPriceTag checks for
     * null itself.
     */
    private Double price;
    private String specialist_id;
    private String reserve_id, sub_category_id, reserve_type, reserve_description, category_id, reserve_brand, reserve_model;
    private String[] reserve_images;
    /**
     * reserve_status defaults to 0, which equals STATE_REQUEST_REGISTER, so an order whose status
     * was never set reads as registered in getStatus, getStatusColor and isOngoing.
     */
    private int reserve_status, sp_price, is_applied;

    private Address reserve_address;
    private Time reserve_time;
    private Form[] reserve_problems;

    private User specialist_info;
    private User user_info;
    /**
     * reserves holds a list of orders and data holds a single nested Order, so the same type
     * serves both for one order and for a container of orders.
     */
    private Order[] reserves;
    private Skill[] application_forms;
    private Skill application_form;

    private String create_date;
    private Integer apply_type;
    private String reason, apply_price, sub_category_name, PriceStatus;;

    private Integer min_price, max_price;
    private Order data;


    public Integer getMax_price() {
        return max_price;
    }

    public void setMax_price(Integer max_price) {
        this.max_price = max_price;
    }

    public Integer getMin_price() {
        return min_price;
    }

    public void setMin_price(Integer min_price) {
        this.min_price = min_price;
    }

    public String getPriceStatus() {
        return PriceStatus;
    }

    public void setPriceStatus(String priceStatus) {
        PriceStatus = priceStatus;
    }

    public int getSp_price() {
        return sp_price;
    }

    public void setSp_price(int sp_price) {
        this.sp_price = sp_price;
    }

    public Skill[] getApplication_forms() {
        return application_forms;
    }

    public void setApplication_forms(Skill[] application_forms) {
        this.application_forms = application_forms;
    }

    public Skill getApplication_form() {
        return application_form;
    }

    public void setApplication_form(Skill application_form) {
        this.application_form = application_form;
    }

    public Integer getApply_type() {
        return apply_type;
    }

    public void setApply_type(Integer apply_type) {
        this.apply_type = apply_type;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getSpecialist_id() {
        return specialist_id;
    }

    public void setSpecialist_id(String specialist_id) {
        this.specialist_id = specialist_id;
    }

    public User getSpecialist_info() {
        return specialist_info;
    }

    public void setSpecialist_info(User specialist_info) {
        this.specialist_info = specialist_info;
    }

    public int getIs_applied() {
        return is_applied;
    }

    public void setIs_applied(int is_applied) {
        this.is_applied = is_applied;
    }

    public Order[] getReserves() {
        return reserves;
    }

    public void setReserves(Order[] reserves) {
        this.reserves = reserves;
    }

    public Double getPrice() {
        // When price is null the ternary yields the int 0, which is promoted to double and boxed,
        // so callers get 0.0 rather than null; a set price is returned unchanged.
        return this.price == null ? 0 : price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getReserve_id() {
        return reserve_id;
    }

    public void setReserve_id(String reserve_id) {
        this.reserve_id = reserve_id;
    }

    public int getReserve_status() {
        return reserve_status;
    }

    public void setReserve_status(int reserve_status) {
        this.reserve_status = reserve_status;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public void setReserve_brand(String reserve_brand) {
        this.reserve_brand = reserve_brand;
    }

    public void setReserve_type(String reserve_type) {
        this.reserve_type = reserve_type;
    }

    public void setReserve_model(String reserve_model) {
        this.reserve_model = reserve_model;
    }

    public void setReserve_images(String[] reserve_images) {
        this.reserve_images = reserve_images;
    }

    public void setReserve_description(String reserve_descriptions) {
        this.reserve_description = reserve_descriptions;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public Address getReserve_address() {
        return reserve_address;
    }

    public void setReserve_address(Address reserve_address) {
        this.reserve_address = reserve_address;
    }

    public Time getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(Time reserve_time) {
        this.reserve_time = reserve_time;
    }

    public Form[] getReserve_problems() {
        return reserve_problems;
    }

    public void setReserve_problems(Form[] reserve_problems) {
        this.reserve_problems = reserve_problems;
    }

    public Order getData() {
        return data;
    }

    public void setData(Order data) {
        this.data = data;
    }


    /* UI */

    public static Order init() {
        // The text fields and the image array start empty instead of null, so a fresh order has
        // usable values for them. All other fields keep Java defaults, including status 0, which
        // means registered.
        Order result = new Order();
        result.setReserve_type("");
        result.setReserve_brand("");
        result.setReserve_images(new String[]{});
        result.setReserve_model("");
        result.setReserve_description("");
        return result;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public void setSub_category_name(String category_name) {
        this.sub_category_name = category_name;
    }

    public int getStatusColor() {
        // Paid and rated map to green, assigned and arrived to blue, declined to red, and
        // registered and accepted to orange. Executing, done and any unknown code reach pink
        // through the default label.
        switch (reserve_status) {
            case Order.STATE_REQUEST_PAYED:
            case Order.STATE_REQUEST_RATED:
                return R.color.secondary_green;
            case Order.STATE_REQUEST_ASSIGNED:
            case Order.STATE_REQUEST_ARRIVED:
                return R.color.secondary_blue;
            case Order.STATE_REQUEST_DECLINED:
                return R.color.secondary_red;
            case Order.STATE_REQUEST_REGISTER:
                return R.color.secondary_orange;
            case Order.STATE_REQUEST_ACCEPTED:
                return R.color.secondary_orange;
            case Order.STATE_REQUEST_EXECUTE:
            case Order.STATE_REQUEST_DONE:
            default:
                return R.color.secondary_pink;
        }
    }

    public String getStatus() {
        // "-" is returned for any status code that matches no case, e.g. 15.
        String out = "-";
        switch (reserve_status) {
            case Order.STATE_REQUEST_REGISTER:
                out = "ثبت شده";
                break;
            case Order.STATE_REQUEST_DECLINED:
                out = "لغو شده";
                break;
            // ACCEPTED shows the same label as REGISTER, so the user sees no difference between
            // the two states.
            case Order.STATE_REQUEST_ACCEPTED:
                out = "ثبت شده";
                break;
            case Order.STATE_REQUEST_ASSIGNED:
                out = "ارجاع شده";
                break;
            case Order.STATE_REQUEST_ARRIVED:
                out = "کاردان رسید";
                break;
            case Order.STATE_REQUEST_EXECUTE:
            // EXECUTE and DONE fall through to one shared label.
            case Order.STATE_REQUEST_DONE:
                out = "انجام شده";
                break;
            case Order.STATE_REQUEST_PAYED:
                out = "پرداخت شده";
                break;
            case Order.STATE_REQUEST_RATED:
                out = "تکمیل شده";
                break;
        }
        return out;
    }

    public String getAddress() {
        // When the address or time is null, a placeholder label is shown instead.
        return reserve_address != null ?
                reserve_address.getData()
                : "نامشخص";
    }

    public String getTime() {
        return reserve_time != null ? reserve_time.getValue() : "نامشخص";
    }

    public String getPriceTag() {
        // Returns an empty string when price is unset, zero or negative. Otherwise it joins the
        // label, the amount formatted by BaseActivity.formatPriceStatic, and the currency word;
        // for example, price 150000 gives the label, the formatted 150000 and the suffix.
        return price != null && price > 0 ? "قیمت محاسبه شده برای سفارش: " + BaseActivity.formatPriceStatic(price) + " تومان" : "";
    }

    public String getFormText() {
        StringBuilder result = new StringBuilder();
        if (reserve_problems != null) {
            for (Form form : reserve_problems) {
                // A form is listed only when it has a title and at least one result; other forms
                // add nothing. If no form qualifies, or reserve_problems is null, the method
                // returns "".
                if (form.getQuestion_title() != null && form.getResults() != null && form.getResults().length > 0) {
                    // The header is written once, before the first listed form, and later forms
                    // get "\n\n" instead. Because each result already ends in "\n", forms are
                    // separated by two empty lines. Example: form A with result x and form B with
                    // results y and z give the header, A, " - x", two empty lines, B, " - y", " -
                    // z".
                    if (result.length() == 0) {
                        result.append("فرم سفارش کاربر:");
                        result.append("\n");
                    } else {
                        result.append("\n\n");
                    }
                    result.append(form.getQuestion_title());
                    result.append("\n");
                    for (String str : form.getResults()) {
                        result.append(" - ");
                        result.append(str);
                        result.append("\n");
                    }
                }
            }
        }

        return result.toString();
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setApply_price(String apply_price) {
        this.apply_price = apply_price;
    }

    public String getApply_price() {
        return apply_price;
    }

    public boolean isRated() {
        // Only RATED counts as rated.
        return reserve_status == STATE_REQUEST_RATED;
    }

    public boolean isPayed() {
        // A rated order is also reported as paid.
        return reserve_status == STATE_REQUEST_PAYED || reserve_status == STATE_REQUEST_RATED;
    }

    public boolean isOngoing() {
        // True for REGISTER, ACCEPTED, ASSIGNED and ARRIVED, and for any other code below 30
        // except DECLINED (3). EXECUTE and every later code return false.
        return reserve_status != Order.STATE_REQUEST_DECLINED && reserve_status < Order.STATE_REQUEST_EXECUTE;
    }

    public boolean isCanceled() {
        return reserve_status == Order.STATE_REQUEST_DECLINED;
    }
}
