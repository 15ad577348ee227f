/*
 * Holds a name and nine integer levels, one per frequency_ field. MainActivity saves instances as
 * JSON through Gson and parses them back, so the field names double as JSON keys. Renaming a field
 * leaves that value unset in presets parsed from earlier saves. The getters and setters give plain
 * access with no range checks.
 */
package com.quavotix.my_therapy;

public class Preset {
    /**
     * Package-private, but Gson reads and writes this and every field below by reflection.
     */
    String name;
    int frequency_63;
    int frequency_125;
    int frequency_250;
    int frequency_500;
    int frequency_1k;
    int frequency_2k;
    int frequency_4k;
    int frequency_8k;
    int frequency_16k;

    /**
     * Arguments follow the field order, lowest band first; MainActivity passes 10 in every band
     * for NORMAL.
     */
    public Preset(String name, int frequency_63, int frequency_125, int frequency_250, int frequency_500, int frequency_1k, int frequency_2k, int frequency_4k, int frequency_8k, int frequency_16k) {
        this.name = name;
        this.frequency_63 = frequency_63;
        this.frequency_125 = frequency_125;
        this.frequency_250 = frequency_250;
        this.frequency_500 = frequency_500;
        this.frequency_1k = frequency_1k;
        this.frequency_2k = frequency_2k;
        this.frequency_4k = frequency_4k;
        this.frequency_8k = frequency_8k;
        this.frequency_16k = frequency_16k;
    }

    @Override
    public String toString() {
        // Prints every field, which helps when logging a preset parsed from stored JSON.
        return "Preset{" +
                "name='" + name + '\'' +
                ", frequency_63=" + frequency_63 +
                ", frequency_125=" + frequency_125 +
                ", frequency_250=" + frequency_250 +
                ", frequency_500=" + frequency_500 +
                ", frequency_1k=" + frequency_1k +
                ", frequency_2k=" + frequency_2k +
                ", frequency_4k=" + frequency_4k +
                ", frequency_8k=" + frequency_8k +
                ", frequency_16k=" + frequency_16k +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFrequency_63() {
        return frequency_63;
    }

    /**
     * This and the other setters accept any int, so a caller that needs limits must apply them
     * itself.
     */
    public void setFrequency_63(int frequency_63) {
        this.frequency_63 = frequency_63;
    }

    public int getFrequency_125() {
        return frequency_125;
    }

    public void setFrequency_125(int frequency_125) {
        this.frequency_125 = frequency_125;
    }

    public int getFrequency_250() {
        return frequency_250;
    }

    public void setFrequency_250(int frequency_250) {
        this.frequency_250 = frequency_250;
    }

    public int getFrequency_500() {
        return frequency_500;
    }

    public void setFrequency_500(int frequency_500) {
        this.frequency_500 = frequency_500;
    }

    public int getFrequency_1k() {
        return frequency_1k;
    }

    public void setFrequency_1k(int frequency_1k) {
        this.frequency_1k = frequency_1k;
    }

    public int getFrequency_2k() {
        return frequency_2k;
    }

    public void setFrequency_2k(int frequency_2k) {
        this.frequency_2k = frequency_2k;
    }

    public int getFrequency_4k() {
        return frequency_4k;
    }

    public void setFrequency_4k(int frequency_4k) {
        this.frequency_4k = frequency_4k;
    }

    public int getFrequency_8k() {
        return frequency_8k;
    }

    public void setFrequency_8k(int frequency_8k) {
        this.frequency_8k = frequency_8k;
    }

    public int getFrequency_16k() {
        return frequency_16k;
    }

    public void setFrequency_16k(int frequency_16k) {
        this.frequency_16k = frequency_16k;
    }
}
