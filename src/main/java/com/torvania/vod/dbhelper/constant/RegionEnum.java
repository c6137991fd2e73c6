/*
 * Singer region categories, each tied to a numeric code kept as a string.
 */
package com.torvania.vod.dbhelper.constant;

public enum RegionEnum {
    ALL			("0"),               //全部

    CH_MALE	    ("1"),               //华语男

    CH_FEMALE	("2"),               //华语女

    CH_GROUP	("3"),               //华语组合

    JP_KR		("4"),               //日韩

    EU_USA		("5"),               //欧美

    FOREEGN_GROUP	("6"),           //外国组合

    JP_MALE		("35"),            //日本男

    JP_FEMALE	("36"),            //日本女

    JP_GROUP	("34"),            //日本组合

    KR_MALE		("41"),            //韩国男

    KR_FEMALE	("42"),            //韩国女

    KR_GROUP	("40");             //韩国组合

    /**
     * Declaration order does not follow the codes, e.g. JP_GROUP is "34" but comes after JP_FEMALE
     * "36", so look values up by code, never by ordinal().
     */
    public final String value;

    RegionEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
