package com.tm.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CodecUtils {

	private static final String IH = "01067";
	private static final int MSG_LEN = 10000;

	private static long crcSeed = 0xFFFFFFFFFFFFFFFFL;
	private static long crcPolynomial = 0x42F0E1EBA9EA3693L;// ECMA-182 polynomial
	private static long crcHighBit = 0x8000000000000000L;
	private static long[] crcTable;
	private static byte[] crcTableBytes;
	private static DecimalFormat df2;
	private static DecimalFormat df0;
	private static DecimalFormat df1;
	private static DecimalFormat df3;
	private static Boolean sigOk;

	static {
		crcTable = new long[256];
		crcTableBytes = new byte[256];
		for (int i = 0; i < 256; i++) {
			long fe = (long) i << (64 - 8);
			byte xor = 0;
			for (int j = 0; j < 8; j++) {
				xor <<= 1;
				if ((fe & crcHighBit) != 0) {
					xor |= 1;
					fe = (fe << 1) ^ crcPolynomial;
				} else
					fe = fe << 1;
			}
			crcTable[i] = fe;
			crcTableBytes[i] = xor;
		}

		df2 = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
		df0 = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
		df1 = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US));
		df3 = new DecimalFormat("#,###");

		sigOk = null;
	}

	public static byte formatHex(final Formatter formatter, final long value, final byte hi) {
		long l = value;
		if (l < 0L)
			l = Long.MAX_VALUE;

		byte lo = 0;
		byte hex = (byte) (hi << 2);
		if (l > 0L)
			if (l <= 0xFFFFL) {
				hex |= 0x01;
				lo = 4;
			} else if (l <= 0xFFFFFFFFL) {
				hex |= 0x02;
				lo = 8;
			} else {
				hex |= 0x03;
				lo = 16;
			}

		if (lo != 0)
			formatter.format("%0" + lo + "x", l);

		return hex;
	}

	public static int alignToStep(int value, int firstStep, int step) {
		int _value = value, _firstStep = firstStep, _step = step, result;
		if (_value <= 0)
			result = 0;
		else {
			_firstStep = Math.max(_firstStep, 1);
			_step = Math.max(_step, 1);
			if (_value <= _firstStep)
				result = _firstStep;
			else {
				int delta = (_value - _firstStep) % _step;
				result = delta <= 0 ? _value : (_value += (_step - delta));
			}
		}
		return result;
	}

	public static long packMicroPair(final double x, final double y) {
		return packInts((int) (x * 1e6), (int) (y * 1e6));
	}

	public static long packInts(final int lo, final int hi) {
		return ((long) hi << 32) | (((long) lo) & 0xFFFFFFFFL);
	}

	public static long startOfDay(final long time) {
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getOffset(time);
		long localTime = time + offset;
		return localTime - localTime % (24 * 3600000) - offset;
	}

	public static long crc64Hex(final String hex) {
		byte[] data = hexToBytes(hex);
		long crc = crcSeed;
		for (int i = 0, length = data == null ? 0 : data.length; i < length; i++) {
			byte b = data[i];
			for (int j = 0; j < 8; j++) {
				boolean bit = (b & (1 << 7)) != 0;
				b <<= 1;
				boolean c63 = (crc & crcHighBit) != 0;// sign
				crc <<= 1;
				if (bit ^ c63)
					crc ^= crcPolynomial;
			}
		}
		return crc;
	}

	public static String formatDuration(final double secs) {
		int h = (int) Math.floor(secs / 3600.);
		int m = (int) Math.floor(secs % 3600. / 60.);
		int s = (int) Math.floor(secs % 3600. % 60.);
		String str;
		str = "";
		if (h > 0)
			str = twoDigits(h) + ":";
		if (m > 0)
			str += twoDigits(m) + ":";
		else
			str += "00:";
		if (s > 0)
			str += twoDigits(s);
		else
			str += "00";
		return str;
	}

	public static String formatBytes(final double bytes, final int mode) {
		String numberStr;
		double d = bytes;
		double kb = 1024.;
		double mb = 1024. * kb;
		double gb = 1024. * mb;
		ByteUnit unit;
		if (Math.abs(d) < kb)
			unit = ByteUnit.B;
		else if (Math.abs(d) < mb) {
			d /= kb;
			unit = ByteUnit.KB;
		} else if (Math.abs(d) < gb) {
			d /= mb;
			unit = ByteUnit.MB;
		} else {
			d /= gb;
			unit = ByteUnit.GB;
		}
		if (mode == FormatStyle.PRECISE)
			numberStr = df2.format(d);
		else if (unit == ByteUnit.B || d >= 10)
			numberStr = df0.format(d);
		else
			numberStr = df1.format(d);
		return numberStr + " " + unit.name();
	}

	public static String formatBytesWith(final double bytes, final DecimalFormat df, final String decimalSeparator) {
		String numberStr;
		double d = bytes;
		double kb = 1024.;
		double mb = 1024. * kb;
		double gb = 1024. * mb;
		ByteUnit unit;
		if (Math.abs(d) < kb)
			unit = ByteUnit.B;
		else if (Math.abs(d) < mb) {
			d /= kb;
			unit = ByteUnit.KB;
		} else if (Math.abs(d) < gb) {
			d /= mb;
			unit = ByteUnit.MB;
		} else {
			d /= gb;
			unit = ByteUnit.GB;
		}
		numberStr = df.format(d);
		return numberStr + decimalSeparator + unit.name();
	}

	private static String twoDigits(final int val) {
		if (val < 10)
			return "0" + val;
		else
			return String.valueOf(val);
	}

	public static String crc64Text(final String text, final int textType) {
		byte[] data;
		final int TEXT_TYPE_UTF = 1;
		final int TEXT_TYPE_HEX = 0;

		if (textType == TEXT_TYPE_HEX)
			data = hexToBytes(text);
		else if (textType == TEXT_TYPE_UTF)
			try {
				data = text.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				data = text.getBytes();
			}
		else
			data = text.getBytes();

		long crc = crcSeed;
		for (int i = 0, length = data == null ? 0 : data.length; i < length; i++) {
			byte b = data[i];
			for (int j = 0; j < 8; j++) {
				boolean bit = (b & (1 << 7)) != 0;
				b <<= 1;
				boolean c63 = (crc & crcHighBit) != 0;// sign
				crc <<= 1;
				if (bit ^ c63)
					crc ^= crcPolynomial;
			}
		}
		return String.format("%016x", crc);
	}

	public static String encryptHex(final String source, final long key) {
		long padding = key;
		byte[] data = hexToBytes(source);
		xorMask(data, data.length, padding);
		return bytesToHex(data);
	}

	public static String formatDate(final Date date) {
		return date == null ? "null" : formatTimestamp(date.getTime());
	}

	public static void xorKeystream(final byte[] data, final int sz) {
		int keyLen = sz;
		long keystream = -8526607216885045059L;
		int stop = Math.min(data.length, keyLen + 0);
		for (int j = 0; j < stop; j++) {
			int pos = (int) (keystream >> 56) & 0xFF;
			keystream <<= 8;
			keystream ^= crcTable[pos];
			data[j] ^= crcTableBytes[pos];
		}
	}

	public static void xorMask(final byte[] data, final int sz, final long keyValue) {
		long key = keyValue;
		int stop = sz + 0;
		for (int j = 0; j < stop; j++) {
			byte b = 0;
			for (int i = 0; i < 8; i++) {
				boolean sign = (key & crcHighBit) != 0;
				if (sign) {
					key = (key << 1) ^ crcPolynomial;
					b <<= 1;
					b |= 1;
				} else {
					key <<= 1;
					b <<= 1;
				}
			}
			data[j] ^= b;
		}
	}

	public static boolean isSignatureValid() {
		if (sigOk == null) {
			Context ctx = CoreMediator.getContext();
			if (ctx == null)
				return false;

			try {
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
						PackageManager.GET_SIGNATURES);

				Signature[] signatures = pInfo.signatures;

				if (signatures != null) {
					sigOk = false;
					for (int i = 0; i < signatures.length; i++) {
						new StringBuilder("App signature: ").append(signatures[i].hashCode()).append(", ")
								.append(signatures[i].toString());
						if (1835548701 == signatures[i].hashCode()) {
							sigOk = true;
							break;
						}
					}
				}
			} catch (Exception ex) {
				return false;
			}
		}
		return sigOk == null ? false : sigOk;
	}

	public static byte[] requestBytes(final String uriPart, final String parameters) {
		byte[] buf = null;
		try {
			buf = HttpRequests.postRequest(uriPart, parameters, 10000);
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return buf;
	}

	public static byte[] gzipCompress(final byte[] nativeImage) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(nativeImage.length);
		try {
			GZIPOutputStream zos = new GZIPOutputStream(baos);
			zos.write(nativeImage);
			zos.finish();
		} catch (Exception e) {
		}
		return baos.toByteArray();
	}

	public static ServerConfig[] parseRecords(String[] records) {
		if (records == null || records.length == 0) {
			return new ServerConfig[] { new ServerConfig() };
		}

		final int countryIdx = 0;
		final int countryCodeIdx = 1;
		final int weightIdx = 2;
		final int prefixIdx = 3;

		ServerConfig[] configs = new ServerConfig[records.length];

		for (int i = 0; i < records.length; i++) {
			String line = records[i];
			String[] fields = line.split(";", -1);

			if (fields == null || fields.length <= 0) {
				continue;
			}

			int length = fields.length;
			int country = 0;
			String countryCode = null;
			int weight = 0;
			String prefix = null;
			try {
				// the first field is only read when a second one follows
				if (length > countryCodeIdx) {
					try {
						country = Integer.parseInt(fields[countryIdx]);
					} catch (Exception e) {
					}
				}
				if (length > countryCodeIdx) {
					countryCode = fields[countryCodeIdx];
				}
				if (length > weightIdx) {
					try {
						if (fields[weightIdx] != null && fields[weightIdx].length() > 0) {
							weight = Integer.parseInt(fields[weightIdx]);
						}
					} catch (Exception e) {
						weight = 0;
					}
				}
				if (length > prefixIdx) {
					prefix = fields[prefixIdx];
				}

				configs[i] = new ServerConfig(country, countryCode, weight, prefix);

			} catch (Exception e) {
				CoreMediator.logError(e);
			}
		}

		return configs;
	}

	public static String[] optStringArray(final JSONObject jobj, final String propName, final String[] defaultVal) {
		String[] tokens = defaultVal;
		if (jobj != null && jobj.has(propName))
			try {
				JSONArray values = jobj.getJSONArray(propName);
				int len = values.length();
				String[] tmp = new String[len];
				for (int i = 0; i < len; i++)
					tmp[i] = values.getString(i);
				tokens = tmp;
			} catch (Exception e) {
			}
		return tokens;

	}

	public static String formatDurationShort(double secs) {
		int h = (int) Math.floor(secs / 3600.);
		int m = (int) Math.floor(secs % 3600. / 60.);
		String str;
		if (h > 0)
			str = twoDigits(h) + ":";
		else
			str = "00:";
		if (m > 0)
			str += twoDigits(m);
		else
			str += "00";
		return str;
	}

	public static String formatTimestamp(final long time) {
		int offset = TimeZone.getDefault().getOffset(time);
		return toHex(time) + "#" + Integer.toHexString(offset);
	}

	public static byte[] loadBytes(final String uriPart) {
		return loadBytesMode(uriPart, -1);
	}

	public static byte[] loadBytesMode(final String uriPart, final int mode) {
		byte[] bytes = null;
		try {
			bytes = HttpRequests.getRequest(uriPart, "", mode);
		} catch (Exception e) {
			CoreMediator.logError(e);
			bytes = new byte[0];
		}
		return bytes;
	}

	public static byte[] gzipDecompress(final byte[] binaryImage) {
		byte[] uncompressed = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(binaryImage);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(binaryImage.length * 10);

		GZIPInputStream zis;
		try {
			zis = new GZIPInputStream(new BufferedInputStream(bais));
			byte[] buf = new byte[MSG_LEN];

			for (int n; (n = zis.read(buf)) > 0;) {
				baos.write(buf, 0, n);
			}
			zis.close();
		} catch (Exception e) {
			return uncompressed;
		}

		uncompressed = baos.toByteArray();
		return uncompressed;
	}

	public static String formatDefault(final double bytes) {
		return formatBytes(bytes, FormatStyle.PRECISE);
	}

	public static String toHex(final long value) {
		return Long.toHexString(value);
	}

	public static byte[] signPayload(final String payload) {
		byte[] payload64 = Base64.encode(payload.getBytes(), Base64.NO_WRAP);
		byte[] hash = null;
		byte[] v = null;
		try {
			hash = sha1Hex((new String(payload64) + IH).getBytes());
			// the first 16 hex characters of the hash prefix the payload
			v = new byte[payload64.length + 16];
			System.arraycopy(hash, 0, v, 0, 16);
			System.arraycopy(payload64, 0, v, 16, payload64.length);
		} catch (Exception e) {
		}
		return v;
	}

	public static byte[] sha1Hex(final byte[] buf) {
		byte[] sigHex = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(buf);
			byte[] sig = md.digest();
			StringBuilder sb = new StringBuilder(sig.length * 2);
			for (int i = 0; i < sig.length; i++) {
				if ((sig[i] & 0xFF) < 0x10)
					sb.append("0");
				sb.append(Long.toString(sig[i] & 0xFF, 16));
			}
			sigHex = sb.toString().getBytes();
		} catch (Exception e) {
			sigHex = new byte[0];
		}
		return sigHex;
	}

	public static String formatElapsed(final long elapsedMillis) {
		long t = elapsedMillis / 1000;
		int d = (int) (t / (24 * 3600));
		if (d != 0)
			t -= d * 24L * 3600L;
		int h = (int) (t / 3600);
		if (h != 0)
			t -= h * 3600;
		int m = (int) (t / 60);
		if (m != 0)
			t -= m * 60;

		String ts = "";
		boolean printZeroes = false;
		if (d != 0 || printZeroes) {
			ts += d + ".";
			printZeroes |= (d != 0);
		}

		if (h != 0 || printZeroes) {
			ts += h < 10 ? "0" + h + ":" : h + ":";
			printZeroes |= (h != 0);
		}

		if (m != 0 || printZeroes) {
			ts += m < 10 ? "0" + m + ":" : m + ":";
			printZeroes |= (m != 0);
		}

		if (t < 10 && printZeroes)
			ts += "0" + t;
		else
			ts += t;

		return ts;

	}

	public static String bytesToHex(final byte[] buf) {
		if (buf == null)
			return null;

		char[] charset = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			byte b = (byte) ((buf[i] & 0xF0) >> 4);
			sb.append(charset[b]);
			b = (byte) (buf[i] & 0x0F);
			sb.append(charset[b]);
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(final String hexString) {
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i + 1), 16));
		}
		return data;
	}

	public static String verifyPayload(byte[] response) {
		String payload = null;
		try {
			byte[] hash64 = new byte[16];
			System.arraycopy(response, 0, hash64, 0, hash64.length);
			byte[] payload64 = new byte[response.length - hash64.length];
			System.arraycopy(response, hash64.length, payload64, 0, payload64.length);
			payload = new String(payload64, "UTF-8");
			byte[] hash64e = sha1Hex((payload + IH).getBytes());

			byte[] hash64t = new byte[16];
			System.arraycopy(hash64e, 0, hash64t, 0, hash64t.length);

			if (!Arrays.equals(hash64, hash64t))
				payload = null;
		} catch (UnsupportedEncodingException e2) {
			return null;
		}
		return payload;
	}
}
