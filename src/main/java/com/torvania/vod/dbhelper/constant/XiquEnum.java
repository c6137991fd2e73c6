package com.torvania.vod.dbhelper.constant;

/**
 * Codes jump from "15" to "26", so ordinal() does not match value. Look up entries by value.
 */
public enum XiquEnum {
    ALL("0"),               //全部

    JINGJU("1"),            //京剧

    QINQIANG("2"),          //秦腔

    HUANGMEIXI("3"),        //黄梅戏

    BANGZI("4"),            //梆子戏

    YUJU("5"),              //豫剧

    YUEJU_GD("6"),          //粤剧-广东

    CHAOJU("7"),            //潮剧

    YUEJU_ZHEJIAN("8"),     //越剧-浙江

    HUJU("9"),              //沪剧

    HUAGUXI("10"),          //花鼓戏

    MINJU("11"),            //闽剧

    PINGJU("12"),           //平剧

    QUJU("13"),             //曲剧

    XIJU("14"),             //戏剧

    YANGBANXI("15"),         //样板戏

    DIHUAGU("26"),          //地花鼓

    BAIZIXI("27"),          //拜子戏

    CHUANJU("28"),          //川戏

    PUJU("29"),             //蒲剧

    QIONGJU("30");          //琼剧

    /**
     * Same string that value() returns.
     */
    public final String value;

    XiquEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
