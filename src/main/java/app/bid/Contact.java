/*
 * A serializable record of one contact's details, all held as Strings that start null; each of the
 * nine fields is public and also has a getter and setter, so callers may read or fill it either
 * way.
 */
package app.bid;

import java.io.Serializable;

/**
 * Implements Serializable with no custom hooks, so default Java serialization writes all nine
 * String fields.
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
     * Leaves every field null; the setters or direct field writes fill them afterwards.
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

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
    }
}
