/*
 * Draggable image view that reports its on-screen position to one PositionListener and tracks
 * device rotation from the accelerometer. The constructor registers for accelerometer updates and
 * bumps a static instance counter; release() must be called to unregister the sensor and decrement
 * the counter. Touch moves add the raw pointer delta to the shared Position and push it to the
 * listener with save set to true, while notifyPosition pushes the current position with save set
 * to false. Rotation changes are saved through SharedPreferencesUtil, and two converters map
 * positions between the current rotation and the upright frame.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;

class FloatingIcon extends ImageView implements SensorEventListener, View.OnTouchListener {

    /**
     * Static, so all instances share it; ACTION_DOWN and ACTION_UP both reset it.
     */
    private static boolean dragging = false;
    /**
     * 表示屏幕正立（头朝上为正方）
     */
    protected static final int ORIENTATION_UP = 1;
    /**
     * 表示屏幕左侧朝上（头朝左侧为正方）
     */
    protected static final int ORIENTATION_LEFT = 2;
    /**
     * 表示屏幕倒置（头朝下为正方）
     */
    protected static final int ORIENTATION_DOWN = 3;
    /**
     * 表示屏幕右侧朝上（头朝右侧为正方）
     */
    protected static final int ORIENTATION_RIGHT = 4;

    private PositionListener positionListener;
    private Position position;

    /**
     * Mutable point in pixels plus a rotation tag; the listener receives this same object, so
     * later moves change what it holds.
     */
    class Position {
        int x;
        int y;
        int orientation;

        @Override
        public String toString() {
            return "(x,y)=(" + x + "," + y + ")";
        }
    }


    private SensorManager sensorManager;
    /**
     * 当前屏幕的方向
     *
     * @see ORIENTATION_UP,ORIENTATION_LEFT,ORIENTATION_DOWN,ORIENTATION_RIGHT
     */
    protected int orientation = ORIENTATION_UP;
    /**
     * 上一次接触的点
     */
    private float lastRawX;
    /**
     * Screen-absolute coordinates from the previous event; moves add only the delta since then, so
     * the icon keeps its offset from the finger wherever it was grabbed.
     */
    private float lastRawY;

    /**
     * View-relative x at ACTION_DOWN, compared with later x values to decide whether the gesture
     * has become a drag.
     */
    private float downX;

    /**
     * Preference keys for the stored upright-frame position and the current rotation.
     */
    private static final String KEY_FLOATING_X = "floating_x";
    private static final String KEY_FLOATING_Y = "floating_y";
    private static final String KEY_FLOATING_ORIENTATION = "floating_o";

    private static final int STATE_NONE = 0;

    private static final int STATE_ONE = 1;

    private static final int STATE_TWO = 2;

    private static final int STATE_INVALID = -1;

    static int instanceCount = 0;

    public FloatingIcon(Context context) {
        super(context);
        instanceCount++;
        init();
    }

    private void init() {
        this.position = new Position();
        // Accelerometer updates arrive at UI rate; without a sensor service, orientation keeps its
        // initial UP value.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }

        // Consuming long presses stops them from also firing a click; a later
        // setOnLongClickListener call replaces this listener.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        this.setFocusable(true);
        this.setOnTouchListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int orientation = -1;
        float X = -values[0];
        float Y = -values[1];
        float Z = -values[2];
        float magnitude = X * X + Y * Y;
        // Don't trust the angle if the magnitude is small compared to the z
        // value
        if (magnitude * 4 > Z * Z) {
            // Degrees per radian.
            float oneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
            // Example: held upright, values ≈ (0, 9.8, 0), so Y = -9.8, atan2(9.8, 0) = 90° and
            // orientation = 0 (UP); with values ≈ (9.8, 0, 0), atan2(0, -9.8) = 180°, orientation
            // = -90, normalised to 270 (LEFT).
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // The 90° sectors around 90, 180 and 270 map to RIGHT, DOWN and LEFT; everything else,
        // including the -1 left by a nearly flat device, counts as UP.
        if (orientation > 45 && orientation <= 135) {
            setOrientation(ORIENTATION_RIGHT);
        } else if (orientation > 135 && orientation <= 225) {
            setOrientation(ORIENTATION_DOWN);
        } else if (orientation > 225 && orientation <= 315) {
            setOrientation(ORIENTATION_LEFT);
        } else {
            setOrientation(ORIENTATION_UP);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the view's own click and long-press handling never
        // sees it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag flag is recomputed on every move from the horizontal distance only;
                // vertical travel alone never makes it a drag.
                dragging = Math.abs(downX - event.getX()) >= ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                // The position moves on every move event, even below the slop, so small jitter
                // still shifts the icon.
                position.x += event.getRawX() - lastRawX;
                position.y += event.getRawY() - lastRawY;
                if (positionListener != null) {
                    positionListener.onPositionChanged(position, true);
                }
                // Saving the raw point after notifying makes the next delta relative to this
                // event.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A finished drag consumes the up event so no click fires; a tap returns false and
                // the normal click runs.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
        // ACTION_DOWN always reaches here with false, so the view still receives the press for
        // click and long-press detection.
        return dragging;
    }

    /**
     * 设置当前屏幕旋转的角度
     *
     * @param orientation 屏幕的角度
     */
    private void setOrientation(int orientation) {
        // Only real changes are written, so the frequent sensor callbacks do not each cause a
        // preference write.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            SharedPreferencesUtil.putData(KEY_FLOATING_ORIENTATION, this.orientation);
        }
    }

    private void loadPosition() {
        Position p = new Position();
        // Stored values are in the upright frame and default to 20 px from the top-left; the int
        // casts require getData to return Integer values.
        p.x = (int)SharedPreferencesUtil.getData(KEY_FLOATING_X, 20);
        p.y = (int)SharedPreferencesUtil.getData(KEY_FLOATING_Y, 20);
        p.orientation = (int)SharedPreferencesUtil.getData(KEY_FLOATING_ORIENTATION, ORIENTATION_UP);
        // Converts the stored upright point back into the current rotation's screen frame.
        position = toScreenCoords(p);
    }

    private void savePosition(){
        // Stored coordinates are upright-frame, but the rotation tag saved is the position's own.
        Position p = toNaturalCoords(position);
        SharedPreferencesUtil.putData(KEY_FLOATING_X, p.x);
        SharedPreferencesUtil.putData(KEY_FLOATING_Y, p.y);
        SharedPreferencesUtil.putData(KEY_FLOATING_ORIENTATION, position.orientation);
    }

    public void setPositionListener(PositionListener l) {
        this.positionListener = l;
    }

    public interface PositionListener {
        void onPositionChanged(Position position, boolean save);
    }

    public DisplayMetrics getScreenMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    /**
     * With save false, FloatingWindow only copies x and y into its layout params without relayout.
     */
    public void notifyPosition() {
        if (positionListener != null) {
            DisplayMetrics metrics = getScreenMetrics();
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            positionListener.onPositionChanged(position, false);
        }
    }


    /**
     * This is the only place that undoes the sensor registration made in init.
     */
    void release() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        if (instanceCount > 0) {
            instanceCount--;
        }
    }

    /**
     * Example on a 1080x1920 display: (100, 300) tagged DOWN becomes (980, 1620); tagged LEFT it
     * becomes x = 1920 - 300 = 1620, y = 100.
     */
    private Position toNaturalCoords(Position size) {
        Position result = new Position();

        DisplayMetrics metrics = getScreenMetrics();

        // The result is tagged UP whatever the input rotation.
        result.orientation = ORIENTATION_UP;
        switch (size.orientation) {
            case ORIENTATION_DOWN:
                result.x = metrics.widthPixels - size.x;
                result.y = metrics.heightPixels - size.y;
                break;
            case ORIENTATION_LEFT:
                result.y = size.x;
                result.x = metrics.heightPixels - size.y;
                break;
            case ORIENTATION_RIGHT:
                result.y = metrics.widthPixels - size.x;
                result.x = size.y;
                break;
            case ORIENTATION_UP:
            default:
                result.x = size.x;
                result.y = size.y;
                break;
        }

        return result;
    }

    /**
     * Reverse of toNaturalCoords and keeps the input tag; on 1080x1920, (1620, 100) tagged LEFT
     * gives x = 100, y = 1920 - 1620 = 300, round-tripping the earlier example.
     */
    private Position toScreenCoords(Position size) {
        Position result = new Position();

        DisplayMetrics metrics = getScreenMetrics();

        result.orientation = size.orientation;

        switch (size.orientation) {
            case ORIENTATION_DOWN:
                result.x = metrics.widthPixels - size.x;
                result.y = metrics.heightPixels - size.y;
                break;
            case ORIENTATION_LEFT:
                result.x = size.y;
                result.y = metrics.heightPixels - size.x;
                break;
            case ORIENTATION_RIGHT:
                result.x = metrics.widthPixels - size.y;
                result.y = size.x;
                break;
            case ORIENTATION_UP:
            default:
                result.x = size.x;
                result.y = size.y;
                break;
        }

        // Negative results, which occur when stored values exceed the current display size, are
        // clamped to 0; no upper bound is applied.
        if (result.x < 0) {
            result.x = 0;
        }

        if (result.y < 0) {
            result.y = 0;
        }

        return result;
    }


}
