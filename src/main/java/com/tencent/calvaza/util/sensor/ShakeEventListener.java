/*
 * Accelerometer listener that reports a shake when any axis reads above 19 m/s², at most once per
 * second, by calling the subclass's onShake on the thread that delivers sensor events. When
 * enabled, it also schedules two 200 ms vibrations on the main thread, 500 ms and 1000 ms after
 * the shake.
 */
package com.tencent.calvaza.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * 摇一摇感应器
 */

public abstract class ShakeEventListener implements SensorEventListener {

   private Handler handler;
   private Vibrator vibrator;
   private boolean vibrateOnShake;

   public ShakeEventListener(Context context, boolean vibrateOnShake) {
      this.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
      // Uses the main looper, so the delayed vibrations run on the main thread whatever thread
      // sensor events arrive on.
      this.handler = new Handler(Looper.getMainLooper());
      this.vibrateOnShake = vibrateOnShake;
   }

   /**
    * Time of the last accepted shake, used for the one-second rate limit.
    */
   private long lastVibrateTime = 0;

   @Override
   public final void onSensorChanged(final SensorEvent event) {
      int sensorType = event.sensor.getType();
      float[] values = event.values;
      if (sensorType == Sensor.TYPE_ACCELEROMETER) {
         // 19 m/s² is about twice gravity, so a phone at rest, reading about 9.8 on one axis,
         // never triggers this.
         if (Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19) {
            long now = System.currentTimeMillis();
            // For example, readings at 0 ms and 800 ms give one shake, and a reading at 1001 ms
            // gives another.
            if (now - lastVibrateTime > 1000) {
               lastVibrateTime = now;
               // 触发一次
               onShake();
               // 两次震动效果
               if (vibrateOnShake) {
                  // The two pulses start 500 ms apart and each lasts 200 ms, so they are felt as
                  // two separate buzzes.
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        vibrator.vibrate(200L);
                     }
                  }, 500);
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        vibrator.vibrate(200L);
                     }
                  }, 1000);
               }
            }
         }
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {

   }

   abstract public void onShake();
}
