/*
 * Fills fields of an object from the string map in AppSdkConfig by reflection. Each declared field
 * marked with ConfigEntry is looked up by its key and falls back to the annotation's default when
 * the key is absent and not required. The string is then converted according to the field's type.
 * The method returns false at the first missing required key or failed assignment, and fields set
 * before that keep their new values. Only fields declared directly on the object's class are
 * visited, not inherited ones.
 */
package com.lorrelix.pay.sdk.publish.util;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;

import java.lang.reflect.Field;

public class ConfigInjector {
    /**
     * 注入配置项
     * @param entry 实体
     * @param originConfig 原始配置项集合
     */
    public static boolean injectConfigs(Object entry, AppSdkConfig originConfig) {
        Field[] fields = entry.getClass().getDeclaredFields();
        for (Field field: fields) {
            ConfigEntry configEntry = field.getAnnotation(ConfigEntry.class);
            if (configEntry != null) {
                String key = configEntry.key();
                String value;
                if (originConfig != null) {
                    // When originConfig is non-null, its configs map must be non-null, or this
                    // throws NullPointerException.
                    value = originConfig.configs.get(key);
                } else {
                    value = null;
                }

                // Only a missing key counts as absent. An empty string is used as is, so "" for an
                // int field fails to parse and returns false.
                if (value == null) {
                    if (configEntry.required()) {
                        Logger.error("required config %s is missing",key);
                        return false;
                    } else {
                        value = configEntry.defaultValue();
                    }
                }
                // Needed so private fields can be written.
                field.setAccessible(true);
                try {
                    Class type = field.getType();
                    if (Boolean.class.equals(type) || boolean.class.equals(type)){
                        // Only "true", in any letter case, gives true. "1" or "yes" give false.
                        field.set(entry, Boolean.valueOf("true".equalsIgnoreCase(value)));
                    } else if (Integer.class.equals(type) || int.class.equals(type)){
                        // A non-numeric value throws NumberFormatException, which is caught below
                        // as IllegalArgumentException. The field keeps its old value, and the
                        // method returns false.
                        field.set(entry, Integer.valueOf(Integer.parseInt(value)));
                    } else if (Long.class.equals(type) || long.class.equals(type)){
                        field.set(entry, Long.valueOf(Long.parseLong(value)));
                    } else if (Double.class.equals(type) || double.class.equals(type)){
                        field.set(entry, Double.valueOf(Double.parseDouble(value)));
                    } else if (String.class.equals(type)){
                        field.set(entry, value);
                    } else {
                        // Fields of other types are logged and left untouched, and the loop
                        // continues, so the method can still return true.
                        Logger.error("unexcepted field %s type %s", field.getName(), type.getSimpleName());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return false;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
}
