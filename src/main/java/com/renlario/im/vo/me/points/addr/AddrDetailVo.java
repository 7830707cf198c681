/*
 * Full postal address record: int codes for province, city and area sit beside their display
 * names, and the contact fields are strings. It implements Serializable, and since every field is
 * a String or an int, it serializes with no extra handling.
 */
package com.renlario.im.vo.me.points.addr;

import java.io.Serializable;

public class AddrDetailVo implements Serializable {
    /**
     * Java serialization compares this value when reading; a stored object whose class carried a
     * different value fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String adressDetail;
    /**
     * pro, city and area are ints and default to 0 when unset, while the matching name fields
     * default to null; nothing keeps a code and its name in step.
     */
    private int area;
    private String areaName;
    private int city;
    private String cityName;
    private String phone;
    private int pro;
    private String proName;
    private String trueName;
    private String zipCode;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAdressDetail() { return adressDetail; }
    public void setAdressDetail(String adressDetail) { this.adressDetail = adressDetail; }
    public int getArea() { return area; }
    public void setArea(int area) { this.area = area; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public int getCity() { return city; }
    public void setCity(int city) { this.city = city; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getPro() { return pro; }
    public void setPro(int pro) { this.pro = pro; }
    public String getProName() { return proName; }
    public void setProName(String proName) { this.proName = proName; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
}
