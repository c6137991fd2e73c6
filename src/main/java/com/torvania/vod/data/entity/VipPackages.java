/*
 * Plain mutable bean for one membership offer, with every field defaulting to 0 or empty. It does
 * no checks, so nothing ties price to costPrice or keeps unit within 1 to 4. For example, value 3
 * with unit 2 is a three-month package.
 */
package com.torvania.vod.data.entity;

/**
 * 会员套餐: value units of unit (1 day, 2 month, 3 season, 4 year) for price; costPrice is the
 * original price.
 */
public class VipPackages {
    private int id;
    private int value;
    private int unit;
    private int costPrice;
    private int price;
    /**
     * Display label for the package; empty rather than null by default.
     */
    private String showTag = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getShowTag() {
        return showTag;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }
}
