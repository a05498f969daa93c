/*
 * Extracts round-trip times from ping's text output. parseAveragePing averages the per-reply
 * "time=" values. parsePingResult reads the min/avg/max/mdev summary into a PingResult, keeping
 * the caller's error unless the output is empty or a summary value cannot be parsed.
 */
package com.dalvetix;

import java.util.Arrays;

/**
 * Parses the output of the ping command, whose summary ends with a line like
 * "rtt min/avg/max/mdev = 1.0/2.0/3.0/0.5 ms".
 */
public final class PingParser {

    /**
     * Takes the first five "time=...ms" values, sorts them and averages the three smallest,
     * truncated to whole ms. For example, 12, 9, 30, 10, 11 sort to 9, 10, 11, 12, 30, giving
     * (9+10+11)/3 = 10.
     */
    public static double parseAveragePing(String output) {
        double result = 0;
        int timeIndex;
        int msIndex;
        String timeValue;

        if (output != null && output.length() != 0) {
            double[] timeValues = new double[5];
            int responseCount = 0;
            int length = output.length();

            timeIndex = output.indexOf("time=", 0);
            msIndex = output.indexOf("ms", timeIndex);

            while (timeIndex > 0 && msIndex > timeIndex && msIndex < length) {
                int valueStart = timeIndex + "time=".length();

                if (msIndex > valueStart) {
                    timeValue = output.substring(valueStart, msIndex);

                    // Only five slots exist, so later replies are ignored. A value that fails to
                    // parse still counts but stays 0, and after sorting it falls among the three
                    // averaged.
                    if (responseCount >= 0 && responseCount < timeValues.length) {
                        try {
                            double parsedValue = Double.parseDouble(timeValue.trim());
                            timeValues[responseCount] = parsedValue;
                        } catch (Exception ignored) {
                        }

                        responseCount++;
                    }
                }

                timeIndex = output.indexOf("time=", valueStart);
                msIndex = output.indexOf("ms", timeIndex);
            }

            // Fewer than five counted replies returns 0.
            if (responseCount != timeValues.length) {
                return 0;
            }

            double total = 0;
            Arrays.sort(timeValues);

            for (int i = 0; i < 3; i++) {
                total += timeValues[i];
            }

            result = total / 3.0;
            result = (int) result;
        }

        return result;
    }

    public static PingResult parsePingResult(String output, String hostname, int errorCode, String errorMessage) {
        PingResult result = new PingResult();

        result.errorCode = errorCode;
        result.errorMessage = errorMessage;
        result.rawOutput = output != null ? output : "";
        result.host = hostname != null ? hostname : "";

        if (output == null || output.length() == 0) {
            result.errorCode = 506;
            result.errorMessage = "Invalid ping response";
            return result;
        }

        // Finds the first "---", then the first " = " anywhere in the output, and skips past it by
        // 3. The text up to the next space, such as "1.0/2.0/3.0/0.5", is the stats field. A "---"
        // at index 0 or absent leaves nothing parsed.
        int statsIndex = output.indexOf("---");
        if (statsIndex > 0) {
            statsIndex = output.indexOf(" = ");
        }
        if (statsIndex > 0) {
            statsIndex += 3;
        }

        int endIndex = output.indexOf(" ", statsIndex);

        if (statsIndex > 0 && endIndex > statsIndex) {
            String statsText = output.substring(statsIndex, endIndex);
            String[] values = statsText.split("/");

            // Any part count other than four leaves the RTT fields at 0 with no error set.
            if (values != null && values.length == 4) {
                try {
                    result.minRtt = Double.parseDouble(values[0]);
                    result.avgRtt = Double.parseDouble(values[1]);
                    result.maxRtt = Double.parseDouble(values[2]);
                    result.mdevRtt = Double.parseDouble(values[3]);
                } catch (Exception e) {
                    result.errorCode = 506;
                    result.errorMessage = "Can not parse ping values";
                }
            }
        }

        return result;
    }
}
