package com.dalvetix;

/**
 * Empty marker interface.
 */
interface Marker {
}
