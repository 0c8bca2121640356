package com.galnovik.toolkit.toolkit.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClassUtils {

    /**
     * One Property per @NetJsonFiled instance field of clazz and its superclasses. Superclass
     * fields come first, so a field that a subclass redeclares (status, info) comes later and wins
     * in JsonInfoMap.
     */
    public static List<Property> getPropertyList(Class<?> clazz) {
        List<Property> list = new ArrayList<Property>();
        LinkedList<Class<?>> chain = new LinkedList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.addFirst(c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                NetJsonFiled filed = field.getAnnotation(NetJsonFiled.class);
                if (filed != null && !Modifier.isStatic(field.getModifiers())) {
                    list.add(new Property(field, filed));
                }
            }
        }
        return list;
    }
}
