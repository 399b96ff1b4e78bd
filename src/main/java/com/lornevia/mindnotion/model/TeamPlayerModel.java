package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One player of a team or of a search result: user id, name, telephone, picture and whether the
 * phone is verified ("1").
 */
public class TeamPlayerModel implements Serializable {
    private String userID, telephone, name, imagePath, isPhoneVerfied;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getIsPhoneVerfied() {
        return isPhoneVerfied;
    }

    public void setIsPhoneVerfied(String isPhoneVerfied) {
        this.isPhoneVerfied = isPhoneVerfied;
    }
}
