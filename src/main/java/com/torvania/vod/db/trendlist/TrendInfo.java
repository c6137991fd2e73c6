/*
 * Plain bean where id, name and the horizontal image can be read back, but vimage has only a
 * setter here. All strings start empty instead of null.
 */
package com.torvania.vod.db.trendlist;

/**
 * 推荐歌单: one recommended song list of the home page.
 */
public class TrendInfo {
    private int id;
    private String name = "";
    private String himage = "";     // 横图
    private String vimage = "";     // 竖图

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHimage() {
        return himage;
    }

    public void setHimage(String himage) {
        this.himage = himage;
    }

    public void setVimage(String vimage) {
        this.vimage = vimage;
    }
}
