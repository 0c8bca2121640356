/*
 * Builds and caches, per class name, a map from each property's JSON name to its Property as
 * returned by ClassUtils.getPropertyList. The first get for a class fills the cache, and later
 * calls return that same instance.
 */
package com.galnovik.toolkit.toolkit.json;

import java.util.HashMap;
import java.util.List;

public class JsonInfoMap {
    private static final HashMap<String, JsonInfoMap> tableInfoMap = new HashMap<String, JsonInfoMap>();

    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public final HashMap<String, Property> propertyMap = new HashMap<String, Property>();

    private JsonInfoMap() { }

    public static JsonInfoMap get(Class<?> clazz) {
        JsonInfoMap infoMap = tableInfoMap.get(clazz.getName());

        if (infoMap != null) return infoMap;

        infoMap = new JsonInfoMap();
        infoMap.setClassName(clazz.getName());
        List<Property> pList = ClassUtils.getPropertyList(clazz) ;
        if( pList != null ){

            for ( Property p :pList){
                if (p != null) {
                    // Null entries are skipped, and when two properties share a JSON name only the
                    // later one is kept.
                    infoMap.propertyMap.put(p.getJsonName(), p);
                }
            }
        }

        tableInfoMap.put(clazz.getName(), infoMap);

        return infoMap;
    }


    public static JsonInfoMap get(String className) {
        try {
            return get(Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the class cannot be loaded; the trace is printed and null is returned.
        return null;
    }
}
