/*
 * Turns a resource name and type into an id at run time with Resources.getIdentifier, searching
 * only the app's own package; the typed getters differ only in the type string they pass, and one
 * shared instance serves the process.
 */
package com.abc.def.ghi;

import android.content.Context;

/**
 * Looks resources up by name at run time in the app's package; 0 when absent.
 */
public class Res {
    /**
     * Created by the first getInstance call; the context given to later calls is ignored.
     */
    private static Res instance;
    private final Context context;

    private Res(Context context) {
        // Prefers the application context so the shared instance keeps no activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Res getInstance(Context context) {
        if (instance == null) {
            instance = new Res(context);
        }
        return instance;
    }

    private int get(String name, String type) {
        if (name == null) {
            return 0;
        }
        // getIdentifier gives 0 when no resource of that name and type exists, the same result a
        // null name gets above.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getString(String name) {
        return get(name, "string");
    }

    public int getId(String name) {
        return get(name, "id");
    }

    public int getLayout(String name) {
        return get(name, "layout");
    }

    public int getDrawable(String name) {
        return get(name, "drawable");
    }

    public int getStyle(String name) {
        return get(name, "style");
    }

    public int getDimen(String name) {
        return get(name, "dimen");
    }

    public int getColor(String name) {
        return get(name, "color");
    }

    public int getMipmap(String name) {
        return get(name, "mipmap");
    }
}
