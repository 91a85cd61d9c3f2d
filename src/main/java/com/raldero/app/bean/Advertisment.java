package com.raldero.app.bean;

/**
 * An ad shown among the circles; it is a Circle so it can sit in the same list.
 */
public class Advertisment extends Circle {

    private String picture;
    /**
     * Page opened when the ad is tapped.
     */
    private String url;

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }
}
