package com.dalvetix;

// Maps each share URL type to its case in SpeedTestShare.buildShareUrl
final class ShareUrlTypeSwitch {
    static final int[] cases = new int[ShareUrlType.values().length];

    static {
        try {
            // Each entry is guarded, so a type constant missing at run time leaves its slot 0, and
            // buildShareUrl then falls back to picture.php.
            cases[ShareUrlType.MAP - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[ShareUrlType.PICTURE - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[ShareUrlType.THUMBNAIL - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
