// Stand-in for the host platform's DynamicObject: a flat map of field paths to values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Accepts any field name; typed getters cast the stored value, and getLong turns null into 0.
 */
public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) values.get(name);
    }
}
