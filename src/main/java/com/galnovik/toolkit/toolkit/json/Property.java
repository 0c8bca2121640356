package com.galnovik.toolkit.toolkit.json;

import java.lang.reflect.Field;

/**
 * One @NetJsonFiled field of a model class: the field, its JSON name and the annotation values.
 */
public class Property {

    private final Field field;
    private final String jsonName;
    private final String objClassName;
    private final String defaultValue;
    private final Class<?> itemClass;

    public Property(Field field, NetJsonFiled filed) {
        this.field = field;
        this.field.setAccessible(true);
        this.jsonName = filed.name().length() > 0 ? filed.name() : field.getName();
        this.objClassName = filed.objClassName();
        this.defaultValue = filed.defaultValue();
        this.itemClass = findItemClass();
    }

    /**
     * The JSON key: name() when set, otherwise the Java field name.
     */
    public String getJsonName() {
        return jsonName;
    }

    public Class<?> getType() {
        return field.getType();
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * The class a nested object or list element decodes into, or null when none is known.
     */
    public Class<?> getItemClass() {
        return itemClass;
    }

    public void setValue(Object target, Object value) throws IllegalAccessException {
        field.set(target, value);
    }

    /**
     * The class objClassName names, or null when it names none.
     */
    private Class<?> findItemClass() {
        try {
            return objClassName.length() > 0 ? Class.forName(objClassName) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
