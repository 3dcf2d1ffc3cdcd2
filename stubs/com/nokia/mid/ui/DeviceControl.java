/*
 * Stand-in for the phone's own device API (lights and vibration). No registry serves it and the
 * device is not rebuilt here: each call prints one line saying what the phone would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl: light " + num + " set to level " + level);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibrate at " + freq + " for " + duration + " ms");
    }
}
