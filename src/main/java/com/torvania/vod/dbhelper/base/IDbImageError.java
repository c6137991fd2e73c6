package com.torvania.vod.dbhelper.base;

/**
 * 数据库镜像损坏监听
 */
public interface IDbImageError {

    /**
     * 数据库镜像损坏
     */
    void onError();
}
