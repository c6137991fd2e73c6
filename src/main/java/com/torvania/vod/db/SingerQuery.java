/*
 * Singer search query: BaseQuery paging plus singer id, jianpin, name and two region filters, all
 * strings defaulting to empty. reset restores every field including url, clone copies each field
 * into a fresh instance, and toString prints them all.
 */
package com.torvania.vod.db;

public class SingerQuery extends BaseQuery {

    public String singer_id = "";
    public String jianpin = "";
    public String singer_name = "";
    public String region = "";
    public String region_new = "";

    public SingerQuery() { }

    /**
     * The url argument survives because BaseQuery assigns it after calling reset.
     */
    public SingerQuery(String _url) {
        super(_url);
    }

    @Override
    public void reset() {
        // Returns offset and limit to 0 and 1, the same values BaseQuery starts with.
        offset = 0;
        limit = 1;
        url = "";

        singer_id = "";
        jianpin = "";
        singer_name = "";
        region = "";
        region_new = "";
    }

    @Override
    public SingerQuery clone() {
        // Starts from a reset instance, then overwrites each field; String values are shared by
        // reference, as Strings cannot change.
        SingerQuery query = new SingerQuery();
        query.offset = this.offset;
        query.limit = this.limit;
        query.url = this.url;
        query.singer_id = this.singer_id;
        query.jianpin = this.jianpin;
        query.singer_name = this.singer_name;
        query.region = this.region;
        query.region_new = this.region_new;
        return query;
    }

    @Override
    public String toString() {
        // region and region_new are printed under the keys singer_region and singer_region_new.
        return "SingerQuery{" +
                "offset=" + offset +
                ", limit=" + limit +
                ", url='" + url + '\'' +
                ", singer_id='" + singer_id + '\'' +
                ", jianpin='" + jianpin + '\'' +
                ", singer_name='" + singer_name + '\'' +
                ", singer_region='" + region + '\'' +
                ", singer_region_new='" + region_new + '\'' +
                '}';
    }
}
