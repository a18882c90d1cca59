/*
 * Holds payment and wallet-transaction data and turns the payment type into Persian titles and
 * messages. The class nests itself: transaction, transactions, data and currency are all Payment
 * values, so one type carries a single payment, a list of them, or an attached currency record.
 * getPayment_message and getPayment_title compare payment_type with the wallet strings, and for
 * any other value they ask Application.isOstad() which side of an order payment to describe.
 */
package lorvivan.model;

import lorvivan.Application;

public class Payment {
    /**
     * These are compared with equals against payment_type. Neither text method checks
     * PRICE_TYPE_ORDER; an order payment is simply the fallback.
     */
    public static final String PRICE_TYPE_ORDER = "Order";
    public static final String PRICE_TYPE_CHARGE = "Wallet";
    public static final String PRICE_TYPE_CHARGE_OSTAD = "SP-Wallet";
    /**
     * amount and price are separate primitive doubles, both 0.0 when unset, and neither getter
     * substitutes a value.
     */
    private double amount;
    private String voucher;
    private String name, phone;
    private String reserve_id, link, paid, payment_date, payment_id, payment_type;
    private Payment transaction;
    private Payment[] transactions;
    private Payment[] data;

    private Payment currency;
    private double price;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Payment[] getData() {
        return data;
    }

    public void setData(Payment[] data) {
        this.data = data;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_message() {
        // A null or unmatched type, "Order" included, falls through to the order text, whose
        // wording depends on whether Application.isOstad() is true or false.
        if (payment_type != null && payment_type.equals(PRICE_TYPE_CHARGE))
            return "شارژ اعتبار حساب کاربری";
        if (payment_type != null && payment_type.equals(PRICE_TYPE_CHARGE_OSTAD))
            return "شارژ اعتبار حساب کاردان";
        return Application.isOstad() ? "دریافت مبلغ تعیین شده سفارش" : "پرداخت مبلغ تعیین شده سفارش";
    }

    public String getPayment_title() {
        // Both wallet types give the same title; only the order fallback splits on
        // Application.isOstad().
        if (payment_type != null && payment_type.equals(PRICE_TYPE_CHARGE))
            return "افزایش اعتبار";
        if (payment_type != null && payment_type.equals(PRICE_TYPE_CHARGE_OSTAD))
            return "افزایش اعتبار";
        return Application.isOstad() ? "درآمد سفارش" : "پرداخت سفارش";
    }

    public Payment getCurrency() {
        return currency;
    }

    public void setCurrency(Payment currency) {
        this.currency = currency;
    }

    public Payment[] getTransactions() {
        return transactions;
    }

    public void setTransactions(Payment[] transactions) {
        this.transactions = transactions;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getReserve_id() {
        return reserve_id;
    }

    public void setReserve_id(String reserve_id) {
        this.reserve_id = reserve_id;
    }

    public Payment getTransaction() {
        return transaction;
    }

    public void setTransaction(Payment transaction) {
        this.transaction = transaction;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getVoucher() {
        return voucher;
    }
}
