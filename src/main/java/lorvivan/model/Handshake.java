/*
 * Bean for texts such as about, rules, support, intro and welcome messages, plus a version, force
 * flag and download link for each of two app variants. getLast_version, is_force and
 * getDownload_link call Application.isOstad() on every read and pick the specialist fields or the
 * customer fields from its answer. Callers therefore read one set of values for the current
 * variant. The data and information fields nest the same type.
 */
package lorvivan.model;

import lorvivan.Application;

public class Handshake {

    private String about, welcome, share_text, support, expert_support, rules, specialist_app_link, customer_app_link,intro,welcomeOstad;

    /**
     * These come in pairs by variant: the specialist_ field is returned when Application.isOstad()
     * is true, and the customer_ field otherwise.
     */
    private boolean customer_is_force, specialist_is_force;

    private int specialist_app_version, customer_app_version;

    private Handshake data, information;


    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getExpert_support() {
        return expert_support;
    }

    public void setExpert_support(String expert_support) {
        this.expert_support = expert_support;
    }

    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public Handshake getData() {
        return data;
    }

    public void setData(Handshake data) {
        this.data = data;
    }

    public int getSpecialist_app_version() {
        return specialist_app_version;
    }

    public void setSpecialist_app_version(int specialist_app_version) {
        this.specialist_app_version = specialist_app_version;
    }

    public String getSpecialist_app_link() {
        return specialist_app_link;
    }

    public void setSpecialist_app_link(String specialist_app_link) {
        this.specialist_app_link = specialist_app_link;
    }

    public boolean isSpecialist_is_force() {
        return specialist_is_force;
    }

    public void setSpecialist_is_force(boolean specialist_is_force) {
        this.specialist_is_force = specialist_is_force;
    }

    public int getCustomer_app_version() {
        return customer_app_version;
    }

    public void setCustomer_app_version(int customer_app_version) {
        this.customer_app_version = customer_app_version;
    }

    public String getCustomer_app_link() {
        return customer_app_link;
    }

    public void setCustomer_app_link(String customer_app_link) {
        this.customer_app_link = customer_app_link;
    }

    public boolean isCustomer_is_force() {
        return customer_is_force;
    }

    public void setCustomer_is_force(boolean customer_is_force) {
        this.customer_is_force = customer_is_force;
    }

    /**
     * With specialist_app_version 12, customer_app_version 9 and isOstad() false, this returns 9.
     * A version that was never set reads as 0.
     */
    public int getLast_version() {
        if (Application.isOstad())
            return specialist_app_version;
        return customer_app_version;
    }

    /**
     * A flag that was never set reads as false.
     */
    public boolean is_force() {
        if (Application.isOstad())
            return specialist_is_force;
        return customer_is_force;
    }

    /**
     * Returns null when the chosen variant's link was never set.
     */
    public String getDownload_link() {
        if (Application.isOstad())
            return specialist_app_link;
        return customer_app_link;
    }
    public Handshake getInformation() {
        return information;
    }

    public void setInformation(Handshake information) {
        this.information = information;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWelcomeOstad() {
        return welcomeOstad;
    }

    public void setWelcomeOstad(String welcomeOstad) {
        this.welcomeOstad = welcomeOstad;
    }
}
