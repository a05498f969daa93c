/*
 * Exports an array of speed-test results to a text file in app-private storage whose name carries
 * the export time. It then passes that name, with a localized subject and body, to
 * AppHelper.sendEmail. A single static method does the work. It writes a line with the export date
 * and time, then a column header, then one semicolon-terminated row per result.
 */
package com.dalvetix;

import android.content.Context;
import android.util.SparseArray;

import com.tm.R;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.database.AppHelper;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HistoryExporter
{
    /**
     * Format for the fifth column, under the Ping header. It always gives one decimal and is used
     * with Locale.US so the mark is a dot, e.g. 23.456 is written as 23.5.
     */
    private static String valueFormat;
    
    static {
        HistoryExporter.valueFormat = "%.1f";
    }
    
    /**
     * Writes the results as a semicolon-separated text file via openFileOutput (private mode:
     * world-readable files are refused since Android 7). It then hands the file name to
     * AppHelper.sendEmail. Any failure is logged and no mail is sent.
     */
    public static void exportHistory(final Context context, final SpeedTestResult2[] array) {
        FileOutputStream openFileOutput = null;
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH_mm_ss");
            final Date date = new Date();
            // The time in the name uses underscores instead of colons, so the name holds no colon;
            // two exports in the same second produce the same name.
            final String string = "tm_speedtest_history " + simpleDateFormat.format(date) + ".txt";
            // Mode 0 is MODE_PRIVATE, which replaces an existing file of the same name, so a
            // second export within one second overwrites the first.
            openFileOutput = context.openFileOutput(string, 0);
            final PrintWriter printWriter = new PrintWriter(openFileOutput);
            printWriter.print("Date: " + new SimpleDateFormat("yyy-MM-dd").format(date));
            printWriter.print("  ;Time: " + new SimpleDateFormat("HH:mm:ss").format(date) + "\r\n");
            final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            printWriter.print("Date;Network;Downloadspeed [kbps];Uploadspeed [kbps];Ping [ms];Website [ms];Latitude;Longitude;" + "\r\n");
            for (int i = 0; i < array.length; ++i) {
                printWriter.print(simpleDateFormat2.format(array[i].getTimestamp()) + ";");
                // Mobile rows show the operator's network name; every other type shows the type
                // upper-cased, e.g. wlan becomes WLAN.
                if (array[i].getNetworkType().equals("mobile")) {
                    printWriter.print(array[i].getNetworkName() + ";");
                }
                else {
                    printWriter.print(array[i].getNetworkType().toUpperCase() + ";");
                }
                printWriter.print(array[i].getDownloadSpeed() + ";");
                printWriter.print(array[i].getUploadSpeed() + ";");
                printWriter.print(String.format(Locale.US, HistoryExporter.valueFormat, SpeedTestHelper.getSpeedValue(array[i])) + ";");
                printWriter.print(array[i].getWebsiteTime() + ";");
                printWriter.print(array[i].getLatitude() + ";");
                printWriter.print(array[i].getLongitude() + ";\r\n");
            }
            // The buffered rows are flushed before the stream is closed, so the file is complete
            // before its name is handed on.
            printWriter.flush();
            openFileOutput.close();
            // Keys 0, 1 and 2 hold the mail subject, the body text and the exported file name.
            final SparseArray sparseArray = new SparseArray(3);
            sparseArray.put(1, context.getString(R.string.radioopt_export_speeds_text));
            sparseArray.put(0, context.getString(R.string.radioopt_export_speeds_subject));
            sparseArray.put(2, string);
            AppHelper.sendEmail(sparseArray);
        }
        catch (Exception ex) {
            CoreMediator.logError(ex);
            // The stream is still open if writing failed part way; it is null when openFileOutput
            // itself threw.
            AppHelper.closeQuietly(openFileOutput);
        }
    }
}
