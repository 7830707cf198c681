/*
 * Holds one city's name and position, all as Strings that stay null until set.
 */
package com.renlario.im.app.vo;

import java.io.Serializable;

/** A city of the server's city list: name, longitude, latitude. */
public class CityVo implements Serializable {
    private String city;
    /**
     * Longitude and latitude are text; parse them before any arithmetic, and expect null when
     * unset.
     */
    private String lon;
    private String lat;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
