/*
 * Wraps one Payment in its data field.
 */
package lorvivan.model;

public class Transaction {
    private Payment data;

    public Payment getData() {
        return data;
    }

    public void setData(Payment data) {
        this.data = data;
    }
}
