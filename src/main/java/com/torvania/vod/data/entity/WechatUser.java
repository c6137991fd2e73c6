/*
 * Plain user record with four string fields that default to empty; clone copies each field into a
 * new instance, and toString renders them as a JSON-style object.
 */
package com.torvania.vod.data.entity;

public class WechatUser {
    public String userid = "";
    public String name = "";
    public String image = "";
    public String sex = "";

    @Override
    public WechatUser clone() {
        WechatUser wu = new WechatUser();
        wu.userid = userid;
        wu.image = image;
        wu.name = name;
        wu.sex = sex;
        return wu;
    }

    @Override
    public String toString() {
        // The userid field is written under the key unionid, not userid.
        return "{" +
                "\"name\":" + "\"" + name + "\"" +
                ",\"unionid\":" + "\"" + userid + "\"" +
                ",\"image\":" + "\"" + image + "\"" +
                ",\"sex\":" + "\"" + sex + "\"" +
                '}';
    }
}
