// Stand-in for afinal's FinalDb (afinal is not served): keeps objects in Android's SQLite, one
// table a class (@Table name, else the class name with '.' as '_'), one column a stored field
// (String, numbers, boolean, Date; not @Transient, static or transient ones) of the SQL type of
// its field, the key being the @Id
// field, else "id" or "_id" (an int key left 0 is given by the database). Tables are made on first
// use. Where clauses and SQL come from the callers as they are; the values this class writes are
// bound as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Afinal's FinalDb only creates a missing table. This one also adds any column a table lacks, once
 * per table for each instance.
 */
public class FinalDb {
    public interface DbUpdateListener { void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion); }

    private static final Map<String, FinalDb> DAOS = new HashMap<String, FinalDb>();
    private final SQLiteDatabase db;
    private final Set<String> checked = new HashSet<String>();

    private FinalDb(Context context, String name, int version, final DbUpdateListener listener) {
        db = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context, name, null, version) {
            @Override public void onCreate(SQLiteDatabase d) { }
            @Override public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                if (listener != null) { listener.onUpgrade(d, oldVersion, newVersion); return; }
                Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
                List<String> names = new ArrayList<String>();
                while (c.moveToNext()) names.add(c.getString(0));
                c.close();
                for (String n : names) d.execSQL("DROP TABLE IF EXISTS \"" + n + "\"");
            }
        }.getWritableDatabase();
    }

    public static FinalDb create(Context context) { return create(context, "afinal.db"); }
    public static FinalDb create(Context context, String dbName) { return create(context, dbName, false); }
    public static FinalDb create(Context context, boolean isDebug) { return create(context, "afinal.db", isDebug); }
    public static FinalDb create(Context context, String dbName, boolean isDebug) { return create(context, dbName, isDebug, 1, null); }

    /**
     * isDebug is never read here, while afinal's FinalDb logs each SQL statement when it is true.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, DbUpdateListener listener) {
        String file = context.getDatabasePath(dbName).getPath(); // one FinalDb a database file
        FinalDb dao = DAOS.get(file);
        if (dao == null || !dao.db.isOpen()) DAOS.put(file, dao = new FinalDb(context, dbName, dbVersion, listener));
        return dao;
    }

    // ---- mapping ----

    public static String tableName(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        return t != null ? t.name() : clazz.getName().replace('.', '_');
    }

    private static boolean stored(Field f) {
        int m = f.getModifiers();
        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class)) return false;
        Class<?> t = f.getType();
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class || t == Character.class;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> r = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) if (stored(f)) { f.setAccessible(true); r.add(f); }
        return r;
    }

    private static Field idField(Class<?> clazz) {
        List<Field> fs = fields(clazz);
        for (Field f : fs) if (f.isAnnotationPresent(Id.class)) return f;
        for (Field f : fs) if (f.getName().equals("id")) return f;
        for (Field f : fs) if (f.getName().equals("_id")) return f;
        throw new IllegalStateException("no id field in " + clazz.getName());
    }

    private static String column(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null && !id.column().isEmpty() ? id.column() : f.getName();
    }

    private static boolean autoKey(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }

    private void checkTable(Class<?> clazz) {
        String table = tableName(clazz);
        if (checked.contains(table)) return;
        Field id = idField(clazz);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (\"").append(column(id)).append('"');
        sb.append(autoKey(id) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
        for (Field f : fields(clazz)) if (!f.equals(id)) sb.append(", \"").append(column(f)).append("\" ").append(sqlType(f));
        db.execSQL(sb.append(')').toString());
        // a table made by an earlier version may lack newer columns
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (c.moveToNext()) have.add(c.getString(1));
        c.close();
        for (Field f : fields(clazz)) if (!have.contains(column(f))) db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column(f) + "\" " + sqlType(f));
        checked.add(table);
    }

    private static ContentValues values(Object entity, boolean withId) {
        ContentValues cv = new ContentValues();
        Field id = idField(entity.getClass());
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.equals(id) && (!withId || (autoKey(id) && (v == null || ((Number) v).longValue() == 0)))) continue;
                String col = '"' + column(f) + '"'; // quoted: a field may be named like an SQL word (OrderVo's check)
                if (v == null) cv.putNull(col);
                else if (v instanceof Date) cv.put(col, ((Date) v).getTime());
                else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) cv.put(col, ((Number) v).longValue());
                else if (v instanceof Number) cv.put(col, ((Number) v).doubleValue());
                else cv.put(col, String.valueOf(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static Object idValue(Object entity) {
        try { return idField(entity.getClass()).get(entity); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    private <T> T row(Cursor c, Class<T> clazz) {
        try {
            T t = clazz.getDeclaredConstructor().newInstance();
            for (Field f : fields(clazz)) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) continue;
                Class<?> ty = f.getType();
                Object v;
                if (ty == String.class) v = c.getString(i);
                else if (ty == int.class || ty == Integer.class) v = c.getInt(i);
                else if (ty == long.class || ty == Long.class) v = c.getLong(i);
                else if (ty == short.class || ty == Short.class) v = c.getShort(i);
                else if (ty == byte.class || ty == Byte.class) v = (byte) c.getInt(i);
                else if (ty == double.class || ty == Double.class) v = c.getDouble(i);
                else if (ty == float.class || ty == Float.class) v = c.getFloat(i);
                else if (ty == boolean.class || ty == Boolean.class) v = c.getInt(i) != 0 || "true".equalsIgnoreCase(c.getString(i));
                else if (ty == Date.class) v = new Date(c.getLong(i));
                else if (ty == char.class || ty == Character.class) { String s = c.getString(i); v = s.isEmpty() ? '\0' : s.charAt(0); }
                else continue;
                f.set(t, v);
            }
            return t;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + clazz.getName(), e);
        }
    }

    // ---- writes ----

    public void save(Object entity) {
        checkTable(entity.getClass());
        db.insert('"' + tableName(entity.getClass()) + '"', null, values(entity, true));
    }

    /** Saves and sets the key the database gave to the entity's int key. */
    public boolean saveBindId(Object entity) {
        checkTable(entity.getClass());
        long rowId = db.insert('"' + tableName(entity.getClass()) + '"', null, values(entity, true));
        if (rowId < 0) return false;
        Field id = idField(entity.getClass());
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) id.set(entity, (int) rowId);
            else if (id.getType() == long.class || id.getType() == Long.class) id.set(entity, rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public void saveList(List<?> list) {
        if (list == null) return;
        db.beginTransaction();
        try {
            for (Object o : list) save(o);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Saves each, replacing a row of the same key. */
    public void saveListEx(List<?> list) {
        if (list == null) return;
        db.beginTransaction();
        try {
            for (Object o : list) {
                checkTable(o.getClass());
                db.insertWithOnConflict('"' + tableName(o.getClass()) + '"', null, values(o, true), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(Object entity) {
        checkTable(entity.getClass());
        Field id = idField(entity.getClass());
        db.update('"' + tableName(entity.getClass()) + '"', values(entity, false), '"' + column(id) + "\"=?", new String[]{String.valueOf(idValue(entity))});
    }

    public void update(Object entity, String strWhere) {
        checkTable(entity.getClass());
        db.update('"' + tableName(entity.getClass()) + '"', values(entity, false), strWhere, null);
    }

    public void delete(Object entity) {
        checkTable(entity.getClass());
        deleteById(entity.getClass(), idValue(entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        checkTable(clazz);
        db.delete('"' + tableName(clazz) + '"', '"' + column(idField(clazz)) + "\"=?", new String[]{String.valueOf(id)});
    }

    /** A null or empty where deletes every row of the class. */
    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTable(clazz);
        db.delete('"' + tableName(clazz) + '"', strWhere == null || strWhere.isEmpty() ? null : strWhere, null);
    }

    public void deleteAll(Class<?> clazz) { deleteByWhere(clazz, null); }

    /** Runs the SQL; false when the database refused it. */
    public boolean execSql(String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (android.database.SQLException e) {
            return false;
        }
    }

    // ---- reads ----

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> r = query(clazz, '"' + column(idField(clazz)) + "\"=?", new String[]{String.valueOf(id)}, null);
        return r.isEmpty() ? null : r.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) { return query(clazz, null, null, null); }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) { return query(clazz, null, null, orderBy); }

    /** All rows, ordered by the given column, highest first. */
    public <T> List<T> findAllDESC(Class<T> clazz, String orderBy) { return query(clazz, null, null, orderBy + " DESC"); }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) { return query(clazz, strWhere, null, null); }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) { return query(clazz, strWhere, null, orderBy); }

    public <T> List<T> findAllBySql(Class<T> clazz, String sql) {
        checkTable(clazz);
        List<T> r = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, null);
        try { while (c.moveToNext()) r.add(row(c, clazz)); } finally { c.close(); }
        return r;
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        checkTable(clazz);
        List<T> r = new ArrayList<T>();
        Cursor c = db.query('"' + tableName(clazz) + '"', null, where == null || where.isEmpty() ? null : where, args, null, null, orderBy);
        try { while (c.moveToNext()) r.add(row(c, clazz)); } finally { c.close(); }
        return r;
    }

    /** args: values bound to the sql's ? marks, if any */
    public DbModel findDbModelBySQL(String sql, String... args) {
        List<DbModel> r = findDbModelListBySQL(sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    public List<DbModel> findDbModelListBySQL(String sql, String... args) {
        List<DbModel> r = new ArrayList<DbModel>();
        Cursor c;
        try {
            c = db.rawQuery(sql, args == null || args.length == 0 ? null : args);
        } catch (android.database.sqlite.SQLiteException e) {
            if (e.getMessage() == null || !e.getMessage().contains("no such table")) throw e;
            return r; // a table nothing was saved in yet has no rows
        }
        try {
            while (c.moveToNext()) {
                DbModel m = new DbModel();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: m.set(c.getColumnName(i), c.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: m.set(c.getColumnName(i), c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_NULL: m.set(c.getColumnName(i), null); break;
                        default: m.set(c.getColumnName(i), c.getString(i));
                    }
                }
                r.add(m);
            }
        } finally {
            c.close();
        }
        return r;
    }
}
