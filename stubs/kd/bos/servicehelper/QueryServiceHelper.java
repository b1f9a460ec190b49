// Stand-in for the host platform's QueryServiceHelper: queries the in-memory store of SaveServiceHelper.
package kd.bos.servicehelper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /** Rows of the entity that pass every filter ("in" only), each holding the selected "path alias" fields. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : SaveServiceHelper.stored(entityName)) {
            boolean passes = true;
            for (QFilter filter : filters) {
                passes &= ((Collection<?>) filter.getValue()).contains(object.get(filter.getProperty()));
            }
            if (passes) {
                DynamicObject row = new DynamicObject(entityName);
                for (String field : selectFields.split(",")) {
                    String[] pathAlias = field.trim().split("\\s+");
                    row.set(pathAlias[1], object.get(pathAlias[0]));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
