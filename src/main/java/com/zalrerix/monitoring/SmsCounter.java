/*
 * Counts SMS rows in the Android SMS content provider over half-open windows [start, end) on its
 * date column. countSent and countReceived share countByType, which filters on the provider's type
 * column (2 for sent, 1 for inbox) and counts long bodies as several messages. countErrors groups
 * type-5 rows by error_code after a one-time column check whose result is cached for the process.
 * Each method logs exceptions through CoreMediator and returns what it had so far instead of
 * throwing.
 */
package com.zalrerix.monitoring;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class SmsCounter {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * Tri-state cache for countErrors: null until the first probe, then whether the provider
     * exposes type, date and error_code; false makes every later countErrors call return an empty
     * array at once.
     */
    private static Boolean hasErrorColumns = null;

    public static int countSent(long l, long l1) {
        return countByType(l, l1, 2);
    }

    private static int countByType(long l, long l1, int i) {
        int j = 0;
        try {
            ContentResolver contentresolver = CoreMediator.getContext().getContentResolver();
            StringBuilder stringbuilder = new StringBuilder();
            String s = stringbuilder.append("type = ").append(i).append(" AND date >= ").append(l).append(" AND date < ").append(l1).toString();

            // Each row returns only its body length, with a null body read as 0, so the row count
            // plus the length arithmetic below gives the message total.
            Cursor cursor = contentresolver.query(SMS_URI, new String[]{"ifnull(length(body), 0)"}, s, null, null);
            if (cursor != null) {
                j = cursor.getCount();
                if (j > 0 && cursor.moveToFirst()) {
                    do {
                        // every further 160 characters count as another message
                        int k = cursor.getInt(0) - 160;
                        // Example: a 350-character body gives k = 190, adding 190 / 160 = 1 and
                        // one more for the remainder 30, so that row counts as 3; a body of 160
                        // characters or fewer counts as 1.
                        if (k > 0) {
                            j += k / 160;
                            if (k % 160 > 0)
                                j++;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception exception) {
            CoreMediator.logError(exception);
        }
        return j;
    }

    public static int countReceived(long l, long l1) {
        return countByType(l, l1, 1);
    }

    public static int[] countErrors(long l, long l1) {
        int ai[] = new int[0];
        try {
            ContentResolver contentresolver = CoreMediator.getContext().getContentResolver();
            String as[] = new String[]{"error_code", "COUNT(*)"};
            // the selection closes and reopens brackets to append a GROUP BY clause
            String s = (new StringBuilder()).append("type = 5) AND (date >= ").append(l).append(" AND date < ").append(l1).append(") GROUP BY (error_code").toString();
            if (hasErrorColumns != null) {
                if (!hasErrorColumns.booleanValue())
                    return ai;

            } else {
                Object obj = null;
                // A null projection and selection ask for all columns, so the column names can be
                // checked before the grouped query relies on error_code.
                Cursor cursor1 = contentresolver.query(SMS_URI, ((String[]) (obj)), ((String) (obj)), ((String[]) (obj)), ((String) (obj)));
                if (cursor1 == null) {
                    hasErrorColumns = Boolean.valueOf(false);
                    return ai;
                }
                String as1[] = cursor1.getColumnNames();
                cursor1.close();
                if (as1 == null) {
                    hasErrorColumns = Boolean.valueOf(false);
                } else {
                    int i1 = 0;
                    int j1 = as1.length;
                    for (int k1 = 0; k1 < j1; k1++) {
                        String s1 = as1[k1];
                        // Three matches are needed, so a provider without error_code is marked as
                        // unsupported.
                        if (s1 != null && (s1.equals("type") || s1.equals("date") || s1.equals("error_code")))
                            i1++;
                    }

                    hasErrorColumns = Boolean.valueOf(i1 >= 3);
                }
            }
            Cursor cursor = null;
            if (hasErrorColumns.booleanValue())
                cursor = contentresolver.query(SMS_URI, as, s, null, null);
            if (cursor != null) {
                int j = cursor.getCount();
                if (j > 0 && cursor.moveToFirst()) {
                    // Flat result of one (error code, count) pair per group, so two groups give
                    // length 4: {code0, count0, code1, count1}.
                    ai = new int[j * 2];
                    int k = 0;
                    do {
                        ai[k] = cursor.getInt(0);
                        ai[k + 1] = cursor.getInt(1);
                        k += 2;
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception exception) {
            CoreMediator.logError(exception);
        }
        return ai;
    }
}
