/*
 * Process-wide singleton holding the items one screen selects for another to read: the category,
 * service, payment, feed, order, coordinate, address type, log and about types, and the
 * specialist. The values are plain fields with no persistence or synchronisation, so they last
 * only as long as the process and stay until overwritten. Every getter returns null (addressType
 * returns 0) until its setter has been called.
 */
package lorvivan.instance;

import lorvivan.activity.AboutActivity;
import lorvivan.activity.LogActivity;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.model.Category;
import lorvivan.model.Feed;
import lorvivan.model.Order;
import lorvivan.model.Payment;
import lorvivan.model.Service;
import lorvivan.model.User;

public class AppInstance {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppInstance instance = new AppInstance();
    private Category category;
    private Service service;
    private Payment payment;
    private Feed feed;
    private Order order;
    private Coordinate latLng;
    /**
     * Holds 0 until setAddressType is called.
     */
    private int addressType;
    private LogActivity.Type logType;
    private AboutActivity.AboutType aboutType;
    /**
     * Like the other fields, shared by every caller and replaced rather than merged by its setter.
     */
    private User specialist;

    public static AppInstance getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private AppInstance() {
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Coordinate getLatLng() {
        return latLng;
    }

    public void setLatLng(Coordinate latLng) {
        this.latLng = latLng;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public LogActivity.Type getLogType() {
        return logType;
    }

    public void setLogType(LogActivity.Type logType) {
        this.logType = logType;
    }

    public void setAboutType(AboutActivity.AboutType type) {
        this.aboutType = type;
    }

    public AboutActivity.AboutType getAboutType() {
        return aboutType;
    }

    public User getSpecialist() {
        return specialist;
    }

    public void setSpecialist(User specialist) {
        this.specialist = specialist;
    }
}
