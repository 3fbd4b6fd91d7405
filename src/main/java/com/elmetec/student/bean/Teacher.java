/*
 * Holds the province, city and area of a teacher; each starts as a new empty object, so
 * getProvince and getCity return non-null values unless a setter was given null.
 */
package com.elmetec.student.bean;

import org.json.JSONObject;

/**
 * 老师及其所在省市区；省市区由调用方按编号查出后设置
 */
public class Teacher {

    private Province province = new Province();
    private City city = new City();
    private Area area = new Area();

    public Teacher() {
    }

    public Teacher(JSONObject json) {
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setArea(Area area) {
        this.area = area;
    }
}
