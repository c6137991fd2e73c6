/*
 * Holds one singer's record as plain strings, with getters, setters, a field-by-field copy and a
 * readable dump. Every field starts as an empty string, so a fresh object never returns null, but
 * the setters store whatever they are given, null included.
 */
package com.torvania.vod.db.singer;

public class SingerInfo {
    private String singerId = "";//歌手id
    private String singerName = "";//歌手名称
    private String jianpin = "";
    private String singerSex = "";//歌手性别
    private String region = "";//地区
    private String regionNew = "";//新地区
    private String headImg = "";//歌手头像

    public SingerInfo(){
    }

    /**
     * Builds a new object and assigns each of the seven fields, so the copy shares the same String
     * instances, which is enough because strings are immutable. A field added to the class must be
     * added here too, or copies will carry its empty default.
     */
    public SingerInfo clone(){
        SingerInfo info = new SingerInfo();
        info.singerId = singerId;
        info.singerName = singerName;
        info.jianpin = jianpin;
        info.singerSex = singerSex;
        info.region = region;
        info.regionNew = regionNew;
        info.headImg = headImg;
        return info;
    }

    @Override
    public String toString() {
        // Most labels use column-style snake_case names such as singer_id, but headImg keeps its
        // field name. Each value is wrapped in single quotes, so an empty field prints as ''.
        return "SingerInfo{" +
                "singer_id='" + singerId + '\'' +
                ", singer_name='" + singerName + '\'' +
                ", jianpin='" + jianpin + '\'' +
                ", singer_sex='" + singerSex + '\'' +
                ", region='" + region + '\'' +
                ", region_new='" + regionNew + '\'' +
                ", headImg='" + headImg + '\'' +
                '}';
    }

    /**
     * 获取歌手id
     * @return
     */
    public String getSingerId() {
        return singerId;
    }

    /**
     * 设置歌手id
     * @param singerId
     */
    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    /**
     * 获取歌手名字
     * @return
     */
    public String getSingerName() {
        return singerName;
    }

    /**
     * 设置歌手名字
     * @param singerName
     */
    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getJianpin() {
        return jianpin;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    /**
     * 获取歌手性别
     * @return
     */
    public String getSingerSex() {
        return singerSex;
    }

    /**
     * 设置歌手性别
     * @param singerSex
     */
    public void setSingerSex(String singerSex) {
        this.singerSex = singerSex;
    }

    /**
     * 获取地区
     * @return
     */
    public String getRegion() {
        return region;
    }

    /**
     * 设置地区
     * @param region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * 获取新地区
     * @return
     */
    public String getRegionNew() {
        return regionNew;
    }

    /**
     * 设置新地区
     * @param regionNew
     */
    public void setRegionNew(String regionNew) {
        this.regionNew = regionNew;
    }

    /**
     * 获取歌手头像
     * @return
     */
    public String getHeadImg() {
        return headImg;
    }

    /**
     * 设置歌手头像
     * @param headImg
     */
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
