/*
 * Holds one alert row's values, set and read through plain accessors.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One row of the alerts list: a general notification (type 1) or a followed player (2), team (3)
 * or tournament (4).
 */
public class AlertModel implements Serializable {
    /**
     * Every value, including type and isClickable, is kept as text, so checks such as the type
     * must compare strings like "3", not numbers.
     */
    private String id, isClickable, type, title, description, logoPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsClickable() {
        return isClickable;
    }

    public void setIsClickable(String isClickable) {
        this.isClickable = isClickable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
