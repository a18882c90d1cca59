package lorvivan.model;

/**
 * Discount voucher. The request carries the typed code in voucher; the answer wraps the found
 * voucher in data.
 */
public class Voucher {

    private String voucher, voucher_name;

    /**
     * Boxed, so it is null when the answer leaves it out.
     */
    private Double voucher_price;

    private Voucher data;

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getVoucher_name() {
        return voucher_name;
    }

    public void setVoucher_name(String voucher_name) {
        this.voucher_name = voucher_name;
    }

    public Double getVoucher_price() {
        return voucher_price;
    }

    public void setVoucher_price(Double voucher_price) {
        this.voucher_price = voucher_price;
    }

    public Voucher getData() {
        return data;
    }

    public void setData(Voucher data) {
        this.data = data;
    }
}
