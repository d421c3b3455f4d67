/* Stand-in for xUtils 2's Selector (not served by any registry): the entity class and the condition of a query. */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    public final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public String getWhereSql() {
        return where == null ? null : where.sql;
    }

    public String[] getWhereArgs() {
        return where == null ? null : new String[]{String.valueOf(where.value)};
    }
}
