package com.bravotro.app.adapter;

/**
 * One row of the profile screen: a fixed key, the label, the value and an extra text.
 */
public class UserInfoItem {
    private String key;
    private String title;
    private String value;
    private String extra;

    public UserInfoItem(String key, String title, String value, String extra) {
        this.key = key;
        this.title = title;
        this.value = value;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
