package lorvivan.model;

/**
 * Personal details of a customer, nested in User as profile. sex holds "male" or "female".
 */
public class Profile {

    private String name, bio, birthday, sex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * True only for "male"; "female", any other text and null give false.
     */
    public boolean isMale() {
        return "male".equals(sex);
    }
}
