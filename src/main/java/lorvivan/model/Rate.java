/*
 * Holds a rating for an order: a float score, a description and a comment, keyed by reserve_id.
 * The data field holds a list of ratings of the same type.
 */
package lorvivan.model;

public class Rate {
    private String reserve_id, desc, comment;
    private Rate[] data;
    /**
     * A rate that was never set reads as 0.0.
     */
    private float rate;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReserve_id() {
        return reserve_id;
    }

    public float getRate() {
        return rate;
    }

    public void setReserve_id(String reserve_id) {
        this.reserve_id = reserve_id;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Rate[] getData() {
        return data;
    }

    public void setData(Rate[] data) {
        this.data = data;
    }
}
