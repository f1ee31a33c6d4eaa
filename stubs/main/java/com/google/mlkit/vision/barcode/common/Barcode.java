// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode: one code decoded by ZXing.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_ALL_FORMATS = 0;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Only the raw value is kept here; ML Kit's Barcode also reports format, bounds and value
     * type.
     */
    public String getRawValue() {
        return rawValue;
    }

    @Override
    public String toString() {
        return "Barcode(rawValue=" + rawValue + ")";
    }
}
