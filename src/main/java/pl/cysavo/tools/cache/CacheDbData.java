/*
 * One row of the shared cache table: a string payload stored under a key within a named cache,
 * together with its insert time and its last request time.
 */
package pl.cysavo.tools.cache;

import org.joda.time.DateTime;

public final class CacheDbData {
    public final DateTime getLastRequestTime() {
        return lastRequestTime;
    }

    public final void setLastRequestTime(DateTime lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getTableName() {
        return tableName;
    }

    public final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public final DateTime getInsertTime() {
        return insertTime;
    }

    public final void setInsertTime(DateTime insertTime) {
        this.insertTime = insertTime;
    }

    public final String getKey() {
        return key;
    }

    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    /**
     * key and tableName start as empty strings and insertTime starts at construction time, so a
     * new row already satisfies the NOT NULL columns.
     */
    private String key = "";
    private String tableName = "";
    private DateTime insertTime = new DateTime();
    /**
     * data and lastRequestTime may stay null, because their columns are nullable.
     */
    private String data;

    private DateTime lastRequestTime;
}
