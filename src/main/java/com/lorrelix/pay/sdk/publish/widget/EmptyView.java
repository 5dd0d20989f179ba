/*
 * Invisible marker view that is added to an activity's content tree so it can learn its window
 * token. On each draw it takes the application window token, or its own window token if that is
 * null, and passes it to every registered non-null listener. A static counter tracks live
 * instances: the constructor stores the pre-increment value as id, and release() decrements it but
 * never below zero. getTag returns the simple class name so these views can be recognised in a
 * view tree.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmptyView extends View {
    public static int instanceCount = 0;
    private String packageName = "";

    public EmptyView(Context context) {
        super(context);
        Logger.debug("create empty view");
        this.context = context;
        if (context != null) {
            packageName = context.getPackageName();
        }
        id = instanceCount;
        instanceCount++;
        listeners = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listeners != null) {
            IBinder binder = getApplicationWindowToken();
            if (binder == null) {
                binder = getWindowToken();
            }
            if (binder != null) {
                for (WindowAttachListener listener : listeners) {
                    if(listener!=null){
                        listener.attachToWindow(context, binder, instanceCount, packageName);
                    }
                }
            }
        }
    }

    private List<WindowAttachListener> listeners;
    protected Context context;
    public int id = 0;

    public void addListener(WindowAttachListener l) {
        if (listeners != null) {
            listeners.add(l);
        }
    }

    @Override
    public Object getTag() {
        return getClass().getSimpleName();
    }

    public static void release() {
        if (instanceCount > 0) {
            instanceCount--;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":id@" + id;
    }
}
