package com.dalvetix;

/**
 * The kinds of share URL that SpeedTestShare.buildShareUrl builds, numbered from 1: the map page,
 * the result picture and the dark thumbnail picture.
 */
final class ShareUrlType {
    static final int MAP = 1;
    static final int PICTURE = 2;
    static final int THUMBNAIL = 3;

    private ShareUrlType() {
    }

    /**
     * All kinds, in number order.
     */
    static int[] values() {
        return new int[] { MAP, PICTURE, THUMBNAIL };
    }
}
