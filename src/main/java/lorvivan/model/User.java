/*
 * Holds plain fields behind getters and setters and derives one value, getFullName, from
 * first_name and last_name. A caller reads a response by going from the outer object through
 * getData() and then the nested getters; because every nested object is itself a User, the same
 * getters work at each level. Any of these getters may return null when that part is absent.
 * Arrays and nested objects are stored and returned as the very references handed in, so changing
 * a returned array changes this object too.
 */
package lorvivan.model;

import android.text.TextUtils;

/**
 * Customer or specialist model. data, user_information, specialist and specialist_description
 * nest the same type, so one class holds a response wrapper, a customer, a specialist and the
 * specialist's personal details. Request bodies (sign in, profile, avatar, push token, rates)
 * are built from it too; fields left null are not sent.
 */
public class User {

    /**
     * These strings start as null, not empty, so a caller has to tell a missing value from an
     * empty one itself; getFullName is the only method here that treats the two alike.
     */
    private String user_id, username, password, phone_number, code, token, avatar, push_token;

    private String specialist_id, specialist_avatar, added_time;

    /**
     * Personal details of a specialist, filled inside specialist_description.
     */
    private String first_name, last_name, mobile;

    /**
     * Int flags and counters. Each is 0 when unset, so a missing is_active reads as inactive.
     */
    private int is_active, is_banned, new_messages;

    /**
     * These are plain doubles, so an absent value reads as 0.0 and can't be told apart from a real
     * zero; the invite counters are held as doubles as well.
     */
    private double wallet, user_score, invite_counter, invite_effective_counter, specialist_income;

    /**
     * Boxed, so they are null when the response leaves them out.
     */
    private Double specialist_price, specialist_rate;

    /**
     * This is null until a response or a caller fills it, so reaching Profile.isMale() through
     * getProfile() needs a null check first.
     */
    private Profile profile;

    /**
     * This is null when absent, which is not the same as an empty array, so a loop over
     * getAddresses() needs a null check.
     */
    private Address[] addresses;

    /**
     * Each nested User may be null, so a chain such as getData().getSpecialist() throws
     * NullPointerException if any link is missing.
     */
    private User data, user_information, specialist, specialist_description;

    /**
     * When this object is the outer wrapper, this returns the inner object whose fields carry the
     * actual values.
     */
    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }

    public User getUser_information() {
        return user_information;
    }

    public void setUser_information(User user_information) {
        this.user_information = user_information;
    }

    public User getSpecialist() {
        return specialist;
    }

    public void setSpecialist(User specialist) {
        this.specialist = specialist;
    }

    public User getSpecialist_description() {
        return specialist_description;
    }

    public void setSpecialist_description(User specialist_description) {
        this.specialist_description = specialist_description;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * The SMS code sent back with the phone number to validate it.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getSpecialist_id() {
        return specialist_id;
    }

    public void setSpecialist_id(String specialist_id) {
        this.specialist_id = specialist_id;
    }

    public String getSpecialist_avatar() {
        return specialist_avatar;
    }

    public void setSpecialist_avatar(String specialist_avatar) {
        this.specialist_avatar = specialist_avatar;
    }

    public String getAdded_time() {
        return added_time;
    }

    public void setAdded_time(String added_time) {
        this.added_time = added_time;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * First and last name joined by a space, skipping a null or empty part. Both empty give "".
     */
    public String getFullName() {
        // The name is built part by part so that no leading, trailing or double space can appear.
        StringBuilder sb = new StringBuilder();
        // TextUtils.isEmpty treats null and "" the same way, so either one skips that part.
        if (!TextUtils.isEmpty(first_name))
            sb.append(first_name);
        if (!TextUtils.isEmpty(last_name)) {
            // The space is added only after a first name: first "X" and last "Y" give "X Y", while
            // a null first name with last "Y" gives just "Y".
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(last_name);
        }
        return sb.toString();
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public int getIs_banned() {
        return is_banned;
    }

    public void setIs_banned(int is_banned) {
        this.is_banned = is_banned;
    }

    public int getNew_messages() {
        return new_messages;
    }

    public void setNew_messages(int new_messages) {
        this.new_messages = new_messages;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public double getUser_score() {
        return user_score;
    }

    public void setUser_score(double user_score) {
        this.user_score = user_score;
    }

    public double getInvite_counter() {
        return invite_counter;
    }

    public void setInvite_counter(double invite_counter) {
        this.invite_counter = invite_counter;
    }

    public double getInvite_effective_counter() {
        return invite_effective_counter;
    }

    public void setInvite_effective_counter(double invite_effective_counter) {
        this.invite_effective_counter = invite_effective_counter;
    }

    public double getSpecialist_income() {
        return specialist_income;
    }

    public void setSpecialist_income(double specialist_income) {
        this.specialist_income = specialist_income;
    }

    /**
     * This is null when left out, so unboxing it into a double throws NullPointerException;
     * compare it with null first.
     */
    public Double getSpecialist_price() {
        return specialist_price;
    }

    public void setSpecialist_price(Double specialist_price) {
        this.specialist_price = specialist_price;
    }

    public Double getSpecialist_rate() {
        return specialist_rate;
    }

    public void setSpecialist_rate(Double specialist_rate) {
        this.specialist_rate = specialist_rate;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * This returns the stored array itself, not a copy.
     */
    public Address[] getAddresses() {
        return addresses;
    }

    public void setAddresses(Address[] addresses) {
        this.addresses = addresses;
    }
}
