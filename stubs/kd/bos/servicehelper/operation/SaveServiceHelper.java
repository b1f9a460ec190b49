// Stand-in for the host platform's SaveServiceHelper: keeps saved objects in memory, by entity name,
// in place of the host's database.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class SaveServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    private SaveServiceHelper() {
    }

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            STORE.computeIfAbsent(object.getEntityName(), name -> new ArrayList<>()).add(object);
        }
    }

    /** The objects saved for an entity, for the stand-in query services. */
    public static List<DynamicObject> stored(String entityName) {
        return STORE.getOrDefault(entityName, List.of());
    }
}
