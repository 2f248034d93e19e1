/*
 * Writes a field through reflection, returning false when the field is missing or cannot be
 * accessed.
 */
package com.garvalin.app.libcommon.util;

import java.lang.reflect.Field;

public final class ReflectUtils {

    private static final String TAG = ReflectUtils.class.getSimpleName();

    private ReflectUtils() {
    }

    /**
     * 给obj的属性fieldName设置新值value
     */
    public static boolean setFieldValue(Class<?> cls, Object obj, String fieldName, Object value) {
        boolean flag = true;

        try {
            // getDeclaredField searches only cls itself, so a field inherited from a superclass
            // reports false. obj may be null for a static field. A value of the wrong type throws
            // IllegalArgumentException, which propagates to the caller.
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);//设置允许通过反射访问私有变量
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            flag = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }
}
