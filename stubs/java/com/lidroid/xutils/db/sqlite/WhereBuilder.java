/* Stand-in for xUtils 2's WhereBuilder (not served by any registry): one "column op ?" condition with its value as an SQL parameter. */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    final String sql;
    final Object value;

    private WhereBuilder(String sql, Object value) {
        this.sql = sql;
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName + " " + op + " ?", value);
    }
}
