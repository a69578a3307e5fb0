package app.bid;

import java.io.Serializable;

/**
 * Serializable, so it can be passed in Intent extras; every field must stay serializable, and
 * Strings are.
 */
public class Contact implements Serializable {

    public String title            ;
    public String name             ;
    public String company          ;
    public String phone            ;
    public String email            ;
    public String website          ;
    public String address          ;
    public String postcode         ;
    public String region           ;

    /**
     * Empty constructor; fields start null and are filled by the setters.
     */
    public Contact() {

    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getRegion() {
        return region;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters store the value as given without trimming or null checks.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Ignores its argument; no fax field exists, so the value is dropped.
     */
    public void setFax(String nClassFax) {
    }

    public void setPostcode(String nClassPostcode) {
        this.postcode = nClassPostcode;
    }

    public void setRegion(String nClassRegion) {
        this.region = nClassRegion;
    }

    public void setPhone(String nClassPhone) {
        this.phone = nClassPhone;
    }

    public void setWebsite(String nClassWebsite) {
        this.website = nClassWebsite;
    }

    public void setAddress(String nClassAddress) {
        this.address = nClassAddress;
    }

    public void setName(String nClassName) {
        this.name = nClassName;
    }

    /**
     * Ignores its argument; a mobile number is not stored, so phone holds the only number kept.
     */
    public void setMobile(String nClassMobile) {
    }
}
