/*
 * Builds the byte arrays sent as requests. Fixed requests return the static template itself, the
 * same instance on every call, so a change a caller makes carries into later requests.
 * req_set_mode, req_set_eq and req_thd_set instead clone a template and write their arguments into
 * it. The parameterized builders write at indexes 8 and 10, which INDEX_PAYLOAD1 and
 * INDEX_PAYLOAD3 name.
 */
package com.quavotix.my_therapy;

/**
 * 프로토콜 코드. 요청과 응답에 대한 정의.
 */
public class Protocol {
    /**
     * Index 7 is the last byte of the eight-byte fixed templates; index 8 is the final byte that
     * req_set_mode and req_set_eq overwrite.
     */
    public static final int INDEX_COMMAND = 7;
    public static final int INDEX_PAYLOAD1 = 8;
    public static final int INDEX_PAYLOAD2 = 9;
    public static final int INDEX_PAYLOAD3 = 10;
    public static final int INDEX_PAYLOAD4 = 11;
    public static final int INDEX_PAYLOAD5 = 12;
    public static final int INDEX_PAYLOAD6 = 13;
    public static final int INDEX_PAYLOAD7 = 14;
    public static final int INDEX_PAYLOAD8 = 15;
    public static final int INDEX_PAYLOAD9 = 16;
    public static final int INDEX_PAYLOAD10 = 17;
    public static final int INDEX_PAYLOAD11 = 18;
    public static final int INDEX_PAYLOAD12 = 19;

    private static final byte[] maldives_set_mode = {(byte) 0xFF, 0x03, 0x00, 0x01, 0x00, 0x0A, (byte) 0xFF, 0x01, 0x00};
    private static final byte[] maldives_get_mode = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x02};

    private static final byte[] maldives_get_version = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x00};
    private static final byte[] maldives_get_sensor_info = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x03};
    private static final byte[] maldives_get_battery_info = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x04};

    private static final byte[] maldives_pdl_reset = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x10};
    private static final byte[] maldives_factory_reset = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x11};

    private static final byte[] maldives_set_thd = {(byte) 0xFF, 0x03, 0x00, 0x04, 0x00, 0x0A, (byte) 0xFF, 0x12, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] maldives_get_eq = {(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, 0x0A, 0x02};
    private static final byte[] maldives_set_eq = {(byte) 0xFF, 0x03, 0x00, 0x01, 0x00, 0x1D, 0x0A, 0x03, 0x00};

    private static final byte[] c110_headset_version = {(byte) 0x41, (byte) 0x54, (byte) 0x08, (byte) 0x1C, (byte) 0x10, (byte) 0x41, (byte) 0x54, (byte) 0x02, (byte) 0x1C, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    public static byte[] req_get_battery_info() {
        return maldives_get_battery_info;
    }

    public static byte[] req_set_mode(int mode) {
        // Cloning leaves the shared template unchanged. The int keeps only its low eight bits, so
        // 256 writes 0x00 and 255 writes 0xFF.
        byte[] data = maldives_set_mode.clone();
        data[INDEX_PAYLOAD1] = (byte) mode;
        return data;
    }

    public static byte[] req_set_eq(int eq) {
        byte[] data = maldives_set_eq.clone();
        data[INDEX_PAYLOAD1] = (byte) eq;
        return data;
    }

    public static byte[] req_thd_set(String tempH, String accel) {
        // tempH fills from index 8 and accel from index 10 of the 12-byte template, so each should
        // be four hex digits. For example, tempH 0123 and accel 00FF give 01 23 00 FF. A longer
        // tempH spills into the accel slots, which accel then overwrites.
        byte[] data = maldives_set_thd.clone();

        byte[] tempHbyte = HexStr2byte(tempH);
        byte[] accelbyte = HexStr2byte(accel);

        for (int i = 0; i < tempHbyte.length; i++) {
            data[i + INDEX_PAYLOAD1] = tempHbyte[i];
        }
        for (int i = 0; i < accelbyte.length; i++) {
            data[i + INDEX_PAYLOAD3] = accelbyte[i];
        }
        return data;
    }

    public static byte[] req_get_mode() {
        return maldives_get_mode;
    }

    public static byte[] req_get_version() {
        return maldives_get_version;
    }

    public static byte[] req_get_sensor_info() {
        return maldives_get_sensor_info;
    }

    public static byte[] req_pdl_reset() {
        return maldives_pdl_reset;
    }

    public static byte[] req_factory_reset() {
        return maldives_factory_reset;
    }

    public static byte[] req_get_eq() {
        return maldives_get_eq;
    }

    public static byte[] req_c110_headset_version() {
        return c110_headset_version;
    }

    /**
     * Decodes the same way as MainActivity.HexStr2byte: two digits per byte, high digit first,
     * even length required.
     */
    public static byte[] HexStr2byte(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }

        return data;
    }
}
