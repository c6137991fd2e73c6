/*
 * Abstract query holding paging fields offset and limit plus a url; both constructors call the
 * subclass reset before url is set.
 */
package com.torvania.vod.db;

public abstract class BaseQuery {
    public int  offset = 0;
    public int  limit  = 1;
    public String url  = "";

    public BaseQuery() {
        // reset runs before subclass field initializers, which then reapply their own defaults.
        this.reset();
    }

    public BaseQuery(String _url) {
        this.reset();
        url = _url;
    }

    public abstract void reset();

    @Override
    public abstract BaseQuery clone();

}
