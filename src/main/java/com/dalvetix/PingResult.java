/*
 * Plain holder that PingParser.parsePingResult fills and PingTask posts to its Handler.
 */
package com.dalvetix;

public final class PingResult {
    String rawOutput;
    String host;
    double minRtt;
    double maxRtt;
    double avgRtt;
    double mdevRtt;
    int errorCode;
    String errorMessage;
}
