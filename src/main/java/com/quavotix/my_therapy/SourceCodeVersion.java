package com.quavotix.my_therapy;

/**
 * Static final flags; only CODE_VERSION_4 is true.
 */
public class SourceCodeVersion {
    // 1st version
    static final boolean CODE_VERSION_1 = false;
    // 2nd version
    static final boolean CODE_VERSION_2 = false;
    // 3rd version
    static final boolean CODE_VERSION_3 = false;
    // 4th version
    static final boolean CODE_VERSION_4 = true;
}
