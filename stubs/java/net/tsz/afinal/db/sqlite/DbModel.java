// Stand-in for afinal's DbModel (afinal is not served): one row of a FinalDb query, by column.
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

    public Object get(String column) { return dataMap.get(column); }

    public String getString(String column) { Object v = get(column); return v == null ? null : String.valueOf(v); }

    public int getInt(String column) { return (int) getLong(column); }

    /**
     * A missing or non-numeric value gives 0 in this stub, where afinal's DbModel parses the text
     * and throws NumberFormatException.
     */
    public long getLong(String column) {
        Object v = get(column);
        if (v instanceof Number) return ((Number) v).longValue();
        try { return v == null ? 0 : Long.parseLong(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    public double getDouble(String column) {
        Object v = get(column);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    public boolean getBoolean(String column) { return getLong(column) != 0; }

    public void set(String column, Object value) { dataMap.put(column, value); }
}
