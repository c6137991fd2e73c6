/*
 * Same shape as ThemeInfo, but its own Mediaid holds only a url, and id, index and fieldname can
 * only be set here. Strings start empty and mediaid starts as a new object, so reading the url of
 * a new instance gives an empty string rather than failing on null.
 */
package com.torvania.vod.db.trendlist;

/**
 * 综艺: one variety show whose songs can be listed by its code.
 */
public class VarietyInfo {
    private int id;
    private int index;
    private String code = "";
    private String name = "";
    private String fieldname = "";
    private Mediaid mediaid = new Mediaid();

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public Mediaid getMediaid() {
        return mediaid;
    }

    public void setMediaid(Mediaid mediaid) {
        this.mediaid = mediaid;
    }

    /**
     * The show's picture url.
     */
    public static class Mediaid {
        private String url = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
