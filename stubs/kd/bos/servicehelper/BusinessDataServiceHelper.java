// Stand-in for the host platform's BusinessDataServiceHelper: loads basic data from the in-memory store
// of SaveServiceHelper.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The stored objects of the entity whose "id" is among pks, keyed by "id". */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        List<Object> ids = Arrays.asList(pks);
        Map<Object, DynamicObject> objects = new HashMap<>();
        for (DynamicObject object : SaveServiceHelper.stored(entityName)) {
            if (ids.contains(object.get("id"))) {
                objects.put(object.get("id"), object);
            }
        }
        return objects;
    }
}
