// Stand-in for the Android-Autowire library's AndroidAutowire (no registry serves it): fills
// @AndroidView fields, reads @AndroidLayout and keeps plain fields across a saved instance state,
// by reflection over the object's class and its superclasses up to the given base class.
package com.cardinalsolutions.android.arch.autowire;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class AndroidAutowire {

    private AndroidAutowire() {
    }

    /** Fills the @AndroidView fields of the activity from its content view. */
    public static void autowire(Activity activity, Class<?> baseClass) {
        for (Field field : fields(activity.getClass(), baseClass)) {
            AndroidView annotation = field.getAnnotation(AndroidView.class);
            if (annotation != null) {
                set(field, activity, activity.findViewById(annotation.value()));
            }
        }
    }

    /** Fills the @AndroidView fields of a fragment (or any object) from its root view. */
    public static void autowireFragment(Object fragment, Class<?> baseClass, View contentView, Context context) {
        for (Field field : fields(fragment.getClass(), baseClass)) {
            AndroidView annotation = field.getAnnotation(AndroidView.class);
            if (annotation != null) {
                set(field, fragment, contentView.findViewById(annotation.value()));
            }
        }
    }

    /** The layout named by @AndroidLayout on the class or a superclass up to baseClass; 0 if none. */
    public static int getLayoutResourceByAnnotation(Object object, Context context, Class<?> baseClass) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            AndroidLayout annotation = c.getAnnotation(AndroidLayout.class);
            if (annotation != null) {
                return annotation.value();
            }
            if (c == baseClass) {
                break;
            }
        }
        return 0;
    }

    /** Writes the object's String and primitive fields (not static, not final) into the bundle. */
    public static void saveFieldsToBundle(Bundle bundle, Object object, Class<?> baseClass) {
        if (bundle == null) {
            return;
        }
        for (Field field : fields(object.getClass(), baseClass)) {
            if (isKept(field)) {
                try {
                    Object value = field.get(object);
                    String key = key(field);
                    if (value == null) {
                        continue;
                    } else if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Reads back what saveFieldsToBundle wrote; a null bundle (first start) leaves the fields. */
    public static void loadFieldsFromBundle(Bundle bundle, Object object, Class<?> baseClass) {
        if (bundle == null) {
            return;
        }
        for (Field field : fields(object.getClass(), baseClass)) {
            if (isKept(field) && bundle.containsKey(key(field))) {
                set(field, object, bundle.get(key(field)));
            }
        }
    }

    private static boolean isKept(Field field) {
        int modifiers = field.getModifiers();
        Class<?> type = field.getType();
        return !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                && (type == String.class || type == int.class || type == long.class || type == boolean.class
                || type == float.class || type == double.class);
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    private static List<Field> fields(Class<?> type, Class<?> baseClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                list.add(field);
            }
            if (c == baseClass) {
                break;
            }
        }
        return list;
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
