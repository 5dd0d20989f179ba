/*
 * Static facade that stores app data in one XML file through SaxUtils, choosing the stored type
 * from the runtime class of the value or of the default. getInstance must run before any other
 * method, since every accessor uses the static sp field it sets. Each write takes a fresh editor,
 * which re-reads the file, changes one key and rewrites the whole file with apply. Objects of
 * other classes are kept as Gson JSON under the string type, and lists as a JSON array.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil util;
    private static SaxUtils sp;

    public static void setUse(boolean use) {
        // Only logs; nothing is changed.
        Logger.debug("user inner:" + use);
    }

    private SharedPreferencesUtil(String sp_name) {
        try {
            FileUtils fileUtils = new FileUtils();
            // The Xml folder under FileUtils.SDUser is created when absent; the mkdirs result is
            // only logged.
            File dir = new File(fileUtils.SDUser + "Xml");
            if (!dir.exists()) {
                boolean step = dir.mkdirs();
                Logger.debug("result:" + step);
            }
            String xmlPath = fileUtils.SDUser + "Xml" + File.separator + sp_name + ".xml";
            sp = new SaxUtils(xmlPath);
            sp.getEditor().putDouble("is_test_double", 1.1);
            Logger.debug("init shared preferences is success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getInstance(Context context) {
        // Builds the instance once, and again while sp is still null.
        if (util == null || sp == null) {
            util = new SharedPreferencesUtil("profile_v3");
        }
    }

    public static synchronized void putData(String key, Object object) {
        SaxUtils.SaxEditor editor = sp.getEditor();
        // The branch follows the simple class name, so a null object throws NullPointerException
        // here, outside the try; a user class Foo goes through Gson as a string.
        String type = object.getClass().getSimpleName();
        try {
            switch (type) {
                case "String":
                    editor.putString(key, (String) object);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) object);
                    break;
                case "Boolean":
                    editor.putBoolean(key, (Boolean) object);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) object);
                    break;
                case "Long":
                    editor.putLong(key, (Long) object);
                    break;
                case "Double":
                    editor.putDouble(key, (Double) object);
                    break;
                default:
                    Gson gson = new Gson();
                    editor.putString(key, gson.toJson(object));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // apply runs even when the put threw, rewriting the file with the map as read.
        editor.apply();
    }

    public static synchronized Object getData(String key, Object defaultObject) {
        Object object = null;
        // The default's class picks both the type tag and the conversion: after putData("k", 5L),
        // getData("k", 0) looks up "int:k" and returns 0.
        String type = defaultObject.getClass().getSimpleName();
        try {
            switch (type) {
                case "String":
                    object = sp.getString(key, (String) defaultObject);
                    break;
                case "Integer":
                    object = sp.getInt(key, (Integer) defaultObject);
                    break;
                case "Boolean":
                    object = sp.getBoolean(key, (Boolean) defaultObject);
                    break;
                case "Float":
                    object = sp.getFloat(key, (Float) defaultObject);
                    break;
                case "Long":
                    object = sp.getLong(key, (Long) defaultObject);
                    break;
                case "Double":
                    object = sp.getDouble(key, (Double) defaultObject);
                    break;
                default:
                    Gson gson = new Gson();
                    String json = sp.getString(key, "");
                    // An empty JSON string counts as absent, and the default is returned.
                    if (!json.equals("") && json.length() > 0) {
                        object = gson.fromJson(json, defaultObject.getClass());
                    } else object = defaultObject;
                    break;
            }
        } catch (Exception ex) {
            // When the conversion throws, null is returned, not the default.
            ex.printStackTrace();
        }
        return object;
    }

    public static synchronized <T> T getObject(String key, Class<T> cls) {
        T obj = null;
        if (cls != null) {
            Gson gson = new Gson();
            // A missing key or a failed parse gives null.
            String json = sp.getString(key, "");
            if (!json.equals("") && json.length() > 0) {
                try {
                    obj = gson.fromJson(json, cls);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        return obj;
    }

    public static synchronized <T> void putListData(String key, List<T> objects) {
        // A null or empty list stores nothing, so an earlier value under key stays.
        if ((objects != null) && (objects.size() != 0)) {
            // The element type comes from the first element only; for ["a", 1] the second cast
            // throws, is caught, and apply rewrites the file without the new value.
            String type = objects.get(0).getClass().getSimpleName();
            SaxUtils.SaxEditor editor = sp.getEditor();
            JsonArray jsonArray = new JsonArray();

            try {
                switch (type) {
                    case "String":
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add((String) objects.get(i));
                        break;
                    case "Long":
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add((Long) objects.get(i));
                        break;
                    case "Boolean":
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add((Boolean) objects.get(i));
                        break;
                    case "Float":
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add((Float) objects.get(i));
                        break;
                    case "Integer":
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add((Integer) objects.get(i));
                        break;
                    default:
                        Gson gson = new Gson();
                        for (int i = 0; i < objects.size(); i++)
                            jsonArray.add(gson.toJsonTree(objects.get(i)));
                        break;
                }
                // The array is stored as a string, so getString and getListData read it back.
                editor.putString(key, jsonArray.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            editor.apply();
        }
    }

    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> datalist = new ArrayList<>();
        String json = sp.getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // Non-array JSON throws and is logged; the list returned holds the elements added
                // before the failure.
                JsonArray array = parser.parse(json).getAsJsonArray();
                for (JsonElement element : array) {
                    datalist.add(gson.fromJson(element, cls));
                }
            } catch (Exception e) {
                Logger.debug(json);
                Logger.error(e);
            }
        }
        return datalist;
    }

    public static synchronized void delete(String key, SaxUtils.SaxType saxType) {
        SaxUtils.SaxEditor editor = sp.getEditor();
        // A null type removes nothing, but apply still rewrites the file.
        editor.remove(key, saxType);
        editor.apply();
    }


}
