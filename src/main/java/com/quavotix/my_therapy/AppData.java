/*
 * Process-wide holder for headset status and settings: two battery levels, an ANC mode, two flags
 * and two play times. Every field and accessor is static, so the eagerly built singleton and the
 * class itself share the same values across the whole process. Nothing here persists them; ints
 * read 0 and booleans false until set.
 */
package com.quavotix.my_therapy;

public class AppData
{
    final String TAG = getClass().getName();

    /**
     * Created when the class loads; GetInstance always returns this same object.
     */
    private static final AppData Instance = new AppData();
    public static AppData GetInstance()
    {
        return Instance;
    }

    /**
     * Public, so callers may write these directly; the setters add no checks and store any int or
     * boolean as given.
     */
    public static int battery_left_l;
    public static int battery_left_r;
    public static int ANCMode ;
    public static boolean isAIMode;
    public static boolean isInCelsius;

    public static int concentrationPlayTime;
    public static int relaxationPlayTime;

    public static int getBattery_left_l() {
        return battery_left_l;
    }

    public static void setBattery_left_l(int battery_left_l) {
        AppData.battery_left_l = battery_left_l;
    }

    public static int getBattery_left_r() {
        return battery_left_r;
    }

    public static void setBattery_left_r(int battery_left_r) {
        AppData.battery_left_r = battery_left_r;
    }

    public static int getANCMode() {
        return ANCMode;
    }

    public static void setANCMode(int ANCMode) {
        AppData.ANCMode = ANCMode;
    }

    public static boolean isIsAIMode() {
        return isAIMode;
    }

    public static void setIsAIMode(boolean isAIMode) {
        AppData.isAIMode = isAIMode;
    }

    public static boolean isIsInCelsius() {
        return isInCelsius;
    }

    public static void setIsInCelsius(boolean isInCelsius) {
        AppData.isInCelsius = isInCelsius;
    }

    public static int getConcentrationPlayTime() {
        return concentrationPlayTime;
    }

    public static void setConcentrationPlayTime(int concentrationPlayTime) {
        AppData.concentrationPlayTime = concentrationPlayTime;
    }

    public static int getRelaxationPlayTime() {
        return relaxationPlayTime;
    }

    public static void setRelaxationPlayTime(int relaxationPlayTime) {
        AppData.relaxationPlayTime = relaxationPlayTime;
    }
}
