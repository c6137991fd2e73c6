/*
 * Mutable bean for one theme entry. id and index can only be set here, not read back, while code,
 * name, fieldname and the picture can be read. Strings default to empty and mediaid to a fresh
 * Mediaid, so a new instance holds no nulls until a setter passes one.
 */
package com.torvania.vod.db.trendlist;

/**
 * 主题: one song theme; fieldname is the song field its code filters ("language", "ballad" or theme).
 */
public class ThemeInfo {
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

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public Mediaid getMediaid() {
        return mediaid;
    }

    /**
     * Replaces the whole picture object; passing null makes getMediaid return null.
     */
    public void setMediaid(Mediaid mediaid) {
        this.mediaid = mediaid;
    }

    /**
     * The theme's picture: an image url, or a local drawable when imageId is not 0.
     */
    public static class Mediaid {
        private String url = "";
        private int imageId;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }
}
