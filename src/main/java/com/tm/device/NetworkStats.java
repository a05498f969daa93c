/*
 * Reads network byte counters: getRxBytes and getTxBytes return the number stored in an
 * interface's sysfs statistics file, and appendTrafficDump writes TrafficStats totals and every
 * line of /proc/net/dev into a caller's builder as tagged segments. Read and parse errors are
 * logged through CoreMediator, and the counters then come back as 0.
 */
package com.tm.device;

import android.net.TrafficStats;

import com.zalrerix.monitoring.CoreMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class NetworkStats {

	public static long getRxBytes(final String iface) {
		return readRxBytes(iface);
	}


	/**
	 * Joins lines with the platform separator and no trailing one, so a one-line counter file
	 * returns just its digits; after a read error it returns what was read so far.
	 */
	private static String readFile(File file) {
		BufferedReader reader = null;
		StringBuilder text = new StringBuilder();
		boolean isFirst = true;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!isFirst) {
					text.append(System.getProperty("line.separator"));
				} else {
					isFirst = false;
				}
				text.append(line);
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (Exception ex) {
				CoreMediator.logError(ex);
			}
		}
		return text.toString();
	}

	public static void appendTrafficDump(StringBuilder sb) {
		BufferedReader reader = null;
		String line = null;

		// Segments take the form name{value}: sdkt and sdkm hold total and mobile rx#tx, and lnp0
		// and lnp1 keep the two header lines verbatim.
		sb.append("tcproc{");
		try {
			sb.append("sdkt{" + TrafficStats.getTotalRxBytes() + "#" + TrafficStats.getTotalTxBytes() + "}");
			sb.append("sdkm{" + TrafficStats.getMobileRxBytes() + "#" + TrafficStats.getMobileTxBytes() + "}");
			int idx = 0;
			reader = new BufferedReader(new FileReader("/proc/net/dev"));
			while ((line = reader.readLine()) != null) {
				if (idx < 2) {
					sb.append("lnp" + idx + "{" + line + "}");
				} else {
					// Data lines split at the colon, so "  wlan0: 1200 15 0" becomes
					// ln2{1200#15#0#wlan0}, counters first and interface last; a line without a
					// colon is kept whole as lne.
					final int pos = line.indexOf(":");
					if (pos > 0) {
						final String tag = line.substring(0, pos).trim();
						final String statsString = line.substring(pos + 1).trim();
						final String stats = statsString.replaceAll("\\s+","#");
						sb.append("ln" + idx + "{" + stats +"#" + tag + "}");
					} else {
						sb.append("lne" + idx + "{" + line + "}");
					}
				}
				idx++;
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
			// On failure the dump records the last line read and the exception text, then still
			// closes the tcproc block.
			if (line != null) {
				sb.append("exl{" + line + "}");
			}
			sb.append("exm{" + ex.toString() + "}");
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (Exception ex) {
				CoreMediator.logError(ex);
			}
		}
		sb.append("}");
	}

	public static long getTxBytes(final String iface) {
		return readTxBytes(iface);
	}

	private static long readRxBytes(final String iface) {
		long result = 0;
		try {
			File tmp = new File("/sys/class/net/" + iface + "/statistics/rx_bytes");
			// An absent file gives 0 without logging; a present one whose text is not a single
			// number logs the parse error and also gives 0.
			if (tmp.exists()) {
				String string = readFile(tmp);
				result = Long.parseLong(string);
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
		return result;
	}

	private static long readTxBytes(final String iface) {
		long result = 0;
		try {
			File tmp = new File("/sys/class/net/" + iface + "/statistics/tx_bytes");
			if (tmp.exists()) {
				String string = readFile(tmp);
				result = Long.parseLong(string);
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
		return result;
	}
}
