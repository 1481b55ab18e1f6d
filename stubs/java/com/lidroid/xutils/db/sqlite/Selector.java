// Stand-in for xUtils 2 Selector: the entity class to query, its WHERE (where() replaces it, and() adds to it)
// and ORDER BY; DbUtils turns it into SQL with bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		return where(WhereBuilder.b(columnName, op, value));
	}

	public Selector and(String columnName, String op, Object value) {
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		whereBuilder.and(where);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append('"').append(columnName).append(desc ? "\" DESC" : "\"");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** " WHERE ... ORDER BY ..." (either may be absent); the values are added to args */
	public String toSql(List<Object> args) {
		return (whereBuilder == null ? "" : " WHERE " + whereBuilder.toSql(args)) + orderBy;
	}
}
