/*
 * Holds a specialist's application for an order: the specialist and order ids, an offered price as
 * a string, a status, and the specialist's User details. specialist and data each nest one more
 * Skill and applications holds several, so the same type carries one application or a list of
 * them. categories lists Service entries.
 */
package lorvivan.model;

public class Skill {
    private String specialist_id, reserve_id, apply_price;
    private User specialist_information;
    private Skill specialist;
    private Skill data;
    /**
     * apply_status is boxed, so it stays null rather than 0 when unset, and unboxing it directly
     * would throw NullPointerException.
     */
    private Integer apply_status;
    private Skill[] applications;
    private Service[] categories;

    public String getApply_price() {
        return apply_price;
    }

    public void setApply_price(String apply_price) {
        this.apply_price = apply_price;
    }

    public String getReserve_id() {
        return reserve_id;
    }

    public void setReserve_id(String reserve_id) {
        this.reserve_id = reserve_id;
    }

    public String getSpecialist_id() {
        return specialist_id;
    }

    public void setSpecialist_id(String specialist_id) {
        this.specialist_id = specialist_id;
    }

    public User getSpecialist_information() {
        return specialist_information;
    }

    public void setSpecialist_information(User specialist_information) {
        this.specialist_information = specialist_information;
    }

    public Integer getApply_status() {
        return apply_status;
    }

    public void setApply_status(Integer apply_status) {
        this.apply_status = apply_status;
    }

    public Skill[] getApplications() {
        return applications;
    }

    public void setApplications(Skill[] applications) {
        this.applications = applications;
    }

    public Skill getData() {
        return data;
    }

    public void setData(Skill data) {
        this.data = data;
    }

    public Skill getSpecialist() {
        return specialist;
    }

    public void setSpecialist(Skill specialist) {
        this.specialist = specialist;
    }

    public Service[] getCategories() {
        return categories;
    }

    public void setCategories(Service[] categories) {
        this.categories = categories;
    }
}
