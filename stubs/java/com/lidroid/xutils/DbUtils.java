// Stand-in for xUtils 2 DbUtils: a small ORM over android.database.sqlite. Each entity class is a table
// (@Table name or the class name with dots as underscores); every non-static field of a supported type is a
// column (@Column/@Id name or the field name); the key is the @Id field, else the field id or _id. Values are
// always bound; table and column names are quoted. One database per file; methods are synchronized.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> daos = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
	/** supported field types and their column types */
	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();
	static {
		for (Class<?> c : new Class<?>[] { int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class })
			TYPES.put(c, "INTEGER");
		for (Class<?> c : new Class<?>[] { double.class, Double.class, float.class, Float.class })
			TYPES.put(c, "REAL");
		TYPES.put(String.class, "TEXT");
		TYPES.put(byte[].class, "BLOB");
	}

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils dao = daos.get(path);
		if (dao == null || !dao.db.isOpen()) {
			dao = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			daos.put(path, dao);
		}
		return dao;
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (").append(q(t.id.name));
		sql.append(t.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + TYPES.get(t.id.field.getType()) + " PRIMARY KEY");
		for (Col c : t.cols) {
			if (c != t.id) sql.append(", ").append(q(c.name)).append(' ').append(TYPES.get(c.field.getType()));
		}
		exec(sql.append(')').toString(), new ArrayList<Object>(), false);
	}

	public synchronized void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		insert(entity, "INSERT");
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		saveAll(entities, false);
	}

	public synchronized void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		saveOrUpdateOne(entity);
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		saveAll(entities, true);
	}

	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!exists(t)) return;
		List<String> only = Arrays.asList(updateColumnNames);
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		for (Col c : t.cols) {
			if (c == t.id || !only.isEmpty() && !only.contains(c.name)) continue;
			sql.append(sql.length() == 0 ? "UPDATE " + q(t.name) + " SET " : ", ").append(q(c.name)).append(" = ?");
			args.add(c.get(entity));
		}
		args.add(idValue(t, entity));
		exec(sql.append(" WHERE ").append(q(t.id.name)).append(" = ?").toString(), args, false);
	}

	public synchronized void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!exists(t)) return;
		List<Object> args = new ArrayList<Object>();
		args.add(idValue(t, entity));
		exec("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.name) + " = ?", args, false);
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo t = table(entityType);
		if (!exists(t)) return;
		List<Object> args = new ArrayList<Object>();
		exec("DELETE FROM " + q(t.name) + (whereBuilder == null ? "" : " WHERE " + whereBuilder.toSql(args)), args, false);
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo t = table(entityType);
		return findFirst(Selector.from(entityType).where(t.id.name, "=", idValue));
	}

	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public synchronized long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	public synchronized long count(Selector selector) throws DbException {
		TableInfo t = table(selector.getEntityType());
		if (!exists(t)) return 0;
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT count(" + q(t.id.name) + ") FROM " + q(t.name) + selector.toSql(args);
		try {
			return DatabaseUtils.longForQuery(db, sql, strings(args));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public synchronized void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	// ---- SQL ----

	private void saveAll(List<?> entities, boolean orUpdate) throws DbException {
		if (entities == null || entities.isEmpty()) return;
		createTableIfNotExist(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				if (orUpdate) saveOrUpdateOne(entity);
				else insert(entity, "INSERT");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** autoincrement key: update when set, else insert and take the new key; other keys: REPLACE */
	private void saveOrUpdateOne(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!t.autoId) {
			insert(entity, "REPLACE");
		} else if (key(t, entity) != null) {
			update(entity);
		} else {
			long id = insert(entity, "INSERT");
			t.id.set(entity, t.id.field.getType() == int.class || t.id.field.getType() == Integer.class ? (Object) (int) id : id);
		}
	}

	private long insert(Object entity, String verb) throws DbException {
		TableInfo t = table(entity.getClass());
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Col c : t.cols) {
			if (c == t.id && t.autoId) continue;
			names.append(names.length() == 0 ? "" : ", ").append(q(c.name));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(c.get(entity));
		}
		return exec(verb + " INTO " + q(t.name) + " (" + names + ") VALUES (" + marks + ")", args, true);
	}

	/** the key value, or null when unset (an autoincrement key of 0 is unset) */
	private static Object key(TableInfo t, Object entity) throws DbException {
		Object id = t.id.get(entity);
		return t.autoId && id != null && ((Number) id).longValue() == 0 ? null : id;
	}

	private static Object idValue(TableInfo t, Object entity) throws DbException {
		Object id = key(t, entity);
		if (id == null) throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
		return id;
	}

	private <T> List<T> query(Selector selector, String limit) throws DbException {
		TableInfo t = table(selector.getEntityType());
		if (!exists(t)) return null;
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT * FROM " + q(t.name) + selector.toSql(args) + limit;
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, strings(args));
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T entity = (T) newInstance(selector.getEntityType());
				for (Col c : t.cols) {
					int i = cursor.getColumnIndex(c.name);
					if (i >= 0) c.set(entity, c.read(cursor, i));
				}
				result.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	private boolean exists(TableInfo t) throws DbException {
		try {
			return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { t.name }) > 0;
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private long exec(String sql, List<Object> args, boolean insert) throws DbException {
		SQLiteStatement st = null;
		try {
			st = db.compileStatement(sql);
			for (int i = 0; i < args.size(); i++) DatabaseUtils.bindObjectToProgram(st, i + 1, args.get(i));
			return insert ? st.executeInsert() : st.executeUpdateDelete();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (st != null) st.close();
		}
	}

	private static String[] strings(List<Object> args) {
		String[] s = new String[args.size()];
		for (int i = 0; i < s.length; i++) {
			Object v = args.get(i);
			s[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
		}
		return s;
	}

	private static String q(String name) {
		return '"' + name + '"';
	}

	private static Object newInstance(Class<?> type) throws DbException {
		try {
			Constructor<?> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	// ---- tables from entity classes ----

	private static final class TableInfo {
		String name;
		Col id;
		boolean autoId;
		final List<Col> cols = new ArrayList<Col>();
	}

	/** one column: its field, read and written through the getter and setter when they exist */
	private static final class Col {
		final String name;
		final Field field;
		final Method getter, setter;

		Col(Field f) {
			field = f;
			f.setAccessible(true);
			Column column = f.getAnnotation(Column.class);
			Id id = f.getAnnotation(Id.class);
			name = column != null && !column.column().isEmpty() ? column.column()
					: id != null && !id.column().isEmpty() ? id.column() : f.getName();
			String n = f.getName(), cap = n.substring(0, 1).toUpperCase() + n.substring(1);
			boolean bool = f.getType() == boolean.class, is = bool && n.startsWith("is") && n.length() > 2;
			Method get = bool ? method(f, is ? n : "is" + cap) : null;
			getter = get != null ? get : method(f, "get" + cap);
			Method set = is ? method(f, "set" + n.substring(2, 3).toUpperCase() + n.substring(3), f.getType()) : null;
			setter = set != null ? set : method(f, "set" + cap, f.getType());
		}

		private static Method method(Field f, String name, Class<?>... params) {
			try {
				Method m = f.getDeclaringClass().getDeclaredMethod(name, params);
				if (params.length == 0 && m.getReturnType() != f.getType() || Modifier.isStatic(m.getModifiers())) return null;
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		/** the value to store (booleans as 1/0) */
		Object get(Object entity) throws DbException {
			try {
				Object v = getter != null ? getter.invoke(entity) : field.get(entity);
				return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
			} catch (Exception e) {
				throw new DbException(e);
			}
		}

		void set(Object entity, Object value) throws DbException {
			if (value == null && field.getType().isPrimitive()) return;
			try {
				if (setter != null) setter.invoke(entity, value);
				else field.set(entity, value);
			} catch (Exception e) {
				throw new DbException(e);
			}
		}

		Object read(Cursor c, int i) {
			Class<?> t = field.getType();
			if (c.isNull(i)) return null;
			if (t == String.class) return c.getString(i);
			if (t == int.class || t == Integer.class) return c.getInt(i);
			if (t == long.class || t == Long.class) return c.getLong(i);
			if (t == boolean.class || t == Boolean.class) return c.getInt(i) == 1;
			if (t == double.class || t == Double.class) return c.getDouble(i);
			if (t == float.class || t == Float.class) return c.getFloat(i);
			return c.getBlob(i);
		}
	}

	private static TableInfo table(Class<?> type) {
		synchronized (tables) {
			TableInfo t = tables.get(type);
			if (t != null) return t;
			t = new TableInfo();
			Table table = type.getAnnotation(Table.class);
			t.name = table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					// Only the field types in TYPES become columns, so a field of any other type,
					// such as java.util.Date, short or char, is left out with no error and is
					// neither stored nor read back. xUtils itself maps such types through its
					// column converters.
					if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && TYPES.containsKey(f.getType())) t.cols.add(new Col(f));
				}
			}
			for (Col c : t.cols) {
				if (t.id == null && c.field.isAnnotationPresent(Id.class)) t.id = c;
			}
			for (Col c : t.cols) {
				if (t.id == null && (c.field.getName().equals("id") || c.field.getName().equals("_id"))) t.id = c;
			}
			Class<?> k = t.id == null ? null : t.id.field.getType();
			t.autoId = k == int.class || k == Integer.class || k == long.class || k == Long.class;
			tables.put(type, t);
			return t;
		}
	}
}
