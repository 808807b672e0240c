/*
 * A mutable serializable record in which every field can be both written and read through its
 * accessors, except district, which can only be written here.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 城市（天气代码、省市区及拼音）
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;
    private String code;
    private String province;
    private String city;
    private String district;
    private String citySpell;
    private String provinceSpell;
    /**
     * A plain boolean with no logic attached; it stays false until setAuto(true) is called.
     */
    private boolean auto;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * No getter pairs with this setter, so the district value is not read anywhere in this class.
     */
    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCitySpell() {
        return citySpell;
    }

    public void setCitySpell(String citySpell) {
        this.citySpell = citySpell;
    }

    public String getProvinceSpell() {
        return provinceSpell;
    }

    public void setProvinceSpell(String provinceSpell) {
        this.provinceSpell = provinceSpell;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }
}
