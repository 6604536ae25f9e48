package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 代替 afinal 的 FinalDb：把实体对象存进 SQLite（库名 afinal.db）。
 * 表名取 @Table，主键取 @Id（没有时取名为 id 或 _id 的字段），int/long 主键自增；
 * 其余非静态的字符串、数值、布尔字段各占一列，其他类型的字段不存。
 * 表在第一次用到时建立；写入的值都作为参数传给 SQLite。
 */
public class FinalDb {

	private static final String DB_NAME = "afinal.db";
	private static final Map<String, FinalDb> DBS = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** 同一个库文件只打开一次 */
	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		FinalDb fd = DBS.get(path);
		if (fd == null) {
			fd = new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			DBS.put(path, fd);
		}
		return fd;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		Field id = idField(clazz);
		ContentValues values = values(entity, autoId(id) ? id : null);
		db.insertOrThrow(table(clazz), null, values);
	}

	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		Field id = idField(clazz);
		db.update(table(clazz), values(entity, id), column(id) + " = ?",
				new String[] { String.valueOf(get(id, entity)) });
	}

	public void delete(Object entity) {
		deleteById(entity.getClass(), get(idField(entity.getClass()), entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), column(idField(clazz)) + " = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, column(idField(clazz)) + " = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** where 为 SQL 条件（不含 WHERE），为空时取全部 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, where == null || where.trim().length() == 0 ? null : where, null);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, args, null, null, null);
		try {
			// 字段和各自的列号只取一次
			List<Field> fields = fields(clazz);
			int[] indexes = new int[fields.size()];
			for (int k = 0; k < indexes.length; k++) {
				indexes[k] = c.getColumnIndex(column(fields.get(k)));
			}
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (int k = 0; k < indexes.length; k++) {
					int i = indexes[k];
					if (i >= 0 && !c.isNull(i)) {
						Field f = fields.get(k);
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == String.class) {
			return c.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else {
			return c.getDouble(i);
		}
	}

	/** 实体的各列，skip 指定的字段（自增主键）不写 */
	private ContentValues values(Object entity, Field skip) {
		ContentValues values = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			if (f.equals(skip)) {
				continue;
			}
			Object v = get(f, entity);
			String key = column(f);
			if (v == null) {
				values.putNull(key);
			} else if (v instanceof Boolean) {
				values.put(key, (Boolean) v ? 1 : 0);
			} else if (v instanceof Float || v instanceof Double) {
				values.put(key, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(key, ((Number) v).longValue());
			} else {
				values.put(key, v.toString());
			}
		}
		return values;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean autoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static Field idField(Class<?> clazz) {
		Field byName = null;
		for (Field f : fields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				byName = f;
			}
		}
		if (byName == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no id field");
		}
		return byName;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	/** 表名；第一次用到时建表 */
	private synchronized String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null && t.name().length() > 0 ? t.name() : clazz.getName().replace('.', '_');
		if (created.add(clazz)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			sql.append(column(id)).append(autoId(id) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
			for (Field f : fields(clazz)) {
				if (!f.equals(id)) {
					sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
				}
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}
}
