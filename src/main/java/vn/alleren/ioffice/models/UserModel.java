/*
 * A mutable holder for a person's profile, set field by field through setters. gender is a
 * primitive int and defaults to 0, while every other field stays null until set.
 */
package vn.alleren.ioffice.models;

import java.util.List;

/**
 * A user or contact, filled by DataManager's parsers.
 */
public class UserModel {
    private String id;
    private String avatarId;
    private String fullname;
    /**
     * A primitive int, so it is 0 when never set; Gender.converString labels 0 and 1 and gives a
     * fallback label for any other value.
     */
    private int gender;
    private String birthday;
    /**
     * Write-only, as there is no getter for address.
     */
    private String address;
    private String position;
    /**
     * A list, since a person may have several numbers; the setter stores the given list reference
     * as is.
     */
    private List<String> phoneNumber;
    private List<String> email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<String> getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(List<String> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }
}
