package lorvivan.model;

/**
 * Response wrapper whose data is a plain array of orders, as the applied list arrives.
 */
public class OrderList {

    private Order[] data;

    public Order[] getData() {
        return data;
    }

    public void setData(Order[] data) {
        this.data = data;
    }
}
