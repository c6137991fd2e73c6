/*
 * Song language categories, each tied to a numeric code kept as a string.
 */
package com.torvania.vod.dbhelper.constant;

public enum LanguageEnum {
    ALL			("0"),               //全部

    CN			("1"),               //国语

    YUEYU		("2"),               //粤语

    MINNAN		("3"),               //闽南

    EN			("4"),                //英语

    KR			("5"),                //韩语

    JP			("6"),                //日语

    TAIGUO		("8"),               //泰国

    FEILVBIN	("15"),              //菲律宾

    MALAI		("16"),              //马来

    YINNI		("21"),              //印尼

    YUENAN		("29"),              //越语

    JIANPUZHAI   ("40"),             //柬埔寨

    LOLA         ("41"),

    MYMM         ("42"),

    OTHER		("39");             //其他

    /**
     * Codes are not contiguous (7 and 9–14 are absent) and OTHER is "39" though declared last, so
     * ordinal() never equals the code.
     */
    public final String value;

    LanguageEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the same string as the public field.
     */
    public String value() {
        return value;
    }
}
