/*
 * Detects the end of a shake from the accelerometer and reports it once through
 * ShakeListener.onShake. A single shared instance registers for accelerometer events between
 * startListening and stopListening. onSensorChanged truncates each axis to an int, compares it
 * with the previous sample and runs a small state machine in mState: 0 means no baseline, 1 still
 * and 2 shaking. The callback fires on a still sample that arrives more than 500 ms after shaking
 * stopped.
 */
package com.rd.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Calendar;

/**
 * 操控摇晃
 */
class SensorController implements SensorEventListener {
    private static SensorController intance;
    private int lastX = 0;// 上次x轴加速度
    private int lastY = 0;// 上次y轴加速度
    private int lastZ = 0;// 上次z轴加速度
    private static final int REFRESH_TIME_DIFF = 500; // (毫秒) 摇晃停止超过这个时间才回调
    private static final double SHAKE_THRESHOLD = 1.4;// 两次加速度差值的模超过这个值就认为在摇晃

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;// 加速度传感器Acceierometer
    private Calendar mCalendar;// 日历类，用于获取当前时间
    private long mLastShakeTime = 0;// 上次摇晃的时间
    private ShakeListener mShakeListener;
    boolean mHasPause = false;
    private int mState = 0;
    boolean mIsStart = false;
    boolean mIsSave = false;
    private int picCount = 1;

    private SensorController(Context context) {
        // 获取加速度传感器用来检测摇晃
        if (context != null) {
            sensorManager = (SensorManager) context
                    .getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            accelerometerSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

    }

    /**
     * The context is used only on the first call; a null context there leaves the sensor manager
     * unset, and startListening or stopListening would then throw.
     */
    public static SensorController getInstance(Context context) {
        if (intance == null) {
            intance = new SensorController(context);
        }
        return intance;
    }

    /**
     * Nulls the shared instance, so the next getInstance builds a new controller.
     */
    public void release() {
        if (sensorManager != null) {
            stopListening();
        }
        accelerometerSensor = null;
        sensorManager = null;
        intance = null;
        Log.d("SensorControler", "onPause");
    }

    public void setListener(ShakeListener listener) {
        mShakeListener = listener;
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, accelerometerSensor);
        mIsStart = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        // While paused, every event resets the baseline, so no shake can span a pause.
        if (mHasPause) {
            reset();
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 获取三轴加速方向数据。
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            // 调用getCalendar静态方法获取一个Calendar实例
            mCalendar = Calendar.getInstance();
            // 得到当前时间
            long currentUpdateTime = mCalendar.getTimeInMillis();

            // 得到当前时间的秒值
            int secondCurrent = mCalendar.get(Calendar.SECOND);
            if (mState != 0) {
                int dx = Math.abs(lastX - x);
                int dy = Math.abs(lastY - y);
                int dz = Math.abs(lastZ - z);
                // Axis values are whole numbers, so the smallest deltas above 1.4 are sqrt(2) ≈
                // 1.414, from two axes each changing by 1, or a change of 2 on any single axis.
                double delta = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (delta > SHAKE_THRESHOLD) {
                    mState = 2;
                } else {
                    // The first still sample after shaking stamps the stop time; a renewed shake
                    // before 500 ms pass sets state 2 again, and the next still sample restamps
                    // the time.
                    if (mState == 2) {
                        mLastShakeTime = currentUpdateTime;
                        mIsSave = true;
                    }
                    if (mIsSave && currentUpdateTime - mLastShakeTime > REFRESH_TIME_DIFF) {
                        if (!mHasPause) {
                            mIsSave = false;
                            // 回调监听的方法
                            if (mShakeListener != null) {
                                mShakeListener.onShake();
                            }
                        }
                    }
                    mState = 1;

                }

            } else {
                // The first sample only sets the baseline and time; it can never count as a shake.
                mLastShakeTime = currentUpdateTime;
                mState = 1;
            }

            lastX = x;
            lastY = y;
            lastZ = z;

        }
    }

    /**
     * Resets the baseline before registering, so values left from earlier listening cannot count
     * as a shake; this needs a sensor manager, which release clears.
     */
    public void startListening() {
        // 设置初值
        reset();
        mIsStart = true;
        sensorManager.registerListener(this, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void reset() {
        mState = 0;
        mIsSave = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    /**
     * 摇晃监听
     */
    public interface ShakeListener {
        /**
         * 检测到一次摇晃时回调
         */
        public void onShake();
    }

}
