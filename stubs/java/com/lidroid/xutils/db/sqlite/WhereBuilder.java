// Stand-in for xUtils 2 WhereBuilder: a WHERE condition built with "?" placeholders and its list of values;
// column names are quoted, and a null value gives IS NULL (or IS NOT NULL for != and <>).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) sql.append(" AND ");
		sql.append('"').append(columnName).append("\" ");
		if (value == null) {
			sql.append("=".equals(op) || "is".equalsIgnoreCase(op.trim()) ? "IS NULL" : "IS NOT NULL");
		} else {
			sql.append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** this AND (where) */
	WhereBuilder and(WhereBuilder where) {
		sql.append(" AND (").append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	/** the condition's SQL; its values are added to args */
	public String toSql(List<Object> args) {
		args.addAll(this.args);
		return sql.toString();
	}
}
