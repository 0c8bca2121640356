package com.galnovik.toolkit.toolkit.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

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

    public Field getField() {
        return field;
    }

    public Class<?> getType() {
        return field.getType();
    }

    public String getObjClassName() {
        return objClassName;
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
     * objClassName when that class loads. Otherwise the declared type: the list's type argument
     * (kept in the field signature) or the field's own class, so a misspelt objClassName still
     * decodes when the declaration is right.
     */
    private Class<?> findItemClass() {
        if (objClassName.length() > 0) {
            try {
                return Class.forName(objClassName, false, field.getDeclaringClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                // fall back to the declared type below
            }
        }
        Class<?> type = field.getType();
        if (List.class.isAssignableFrom(type)) {
            Type generic = field.getGenericType();
            if (generic instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
            return null;
        }
        if (type.isPrimitive() || type == String.class || type == Object.class) {
            return null;
        }
        return type;
    }
}
