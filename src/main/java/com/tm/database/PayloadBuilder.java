package com.tm.database;

import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.LibraryInfo;
import com.tm.prefs.local.CounterSet;
import com.tm.prefs.local.LocalPreferences;
import com.tm.prefs.local.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the encoded upload payload and derives device keys.
 */
public final class PayloadBuilder {
    /**
     * Header flag word: base flags plus a size value capped at 4096.
     */
    protected static int getFlagBits() {
        int flags = CoreMediator.getConfig().getBoolean("core.flag.tmplus", false) ? 14715904 : 14683136;
        int bytes = CoreMediator.getBufferSize();
        return flags + (bytes < 0 || bytes > 4096 ? 4096 : bytes);
    }

    protected static String encryptString(String message) {
        try {
            return ('_' + "11") + Base64.encodeToString(encryptAes(CodecUtils.gzipCompress(message.getBytes("utf-8")), false), 2);
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * Appends a field as tag, value length in bytes (two hex digits) and hex value.
     */
    private static String appendField(String cur, String f) {
        return cur + String.format("%02X", Integer.valueOf(f.length() / 2)) + f;
    }

    protected static String buildPayload(String message, boolean isEncrypted, boolean isAppendNeighborInfo, CounterSet cellInfo, int coverage, int net) {
        try {
            boolean appendCell = isAppendNeighborInfo && cellInfo != null;
            StringBuilder payloadBuilder = new StringBuilder("payload=");
            StringBuilder headerBuilder = new StringBuilder();
            headerBuilder.append("00E6");
            Formatter headerFormatter = new Formatter();
            headerFormatter.format("%08X", new Object[]{Integer.valueOf(getFlagBits())});
            headerBuilder.append(headerFormatter.toString());
            headerBuilder.append("1").append(isEncrypted ? "2" : isEncrypted ? "1" : "0").append("A3");
            StringBuilder gsmInfo = new StringBuilder();
            gsmInfo.append(appendField("10", String.format("%02X", new Object[]{Integer.valueOf(net)})));
            gsmInfo.append(appendField("11", "00000000"));
            gsmInfo.append(appendField("12", String.format("%08X", new Object[]{Integer.valueOf(coverage)}).substring(2, 6)));
            if (appendCell && cellInfo != null) {
                String tmpStr = String.format("%08X", new Object[]{Integer.valueOf(coverage)});
                gsmInfo.append(appendField("13", tmpStr.substring(6, tmpStr.length())));
                gsmInfo.append(appendField("14", String.format("%04X", new Object[]{Integer.valueOf(cellInfo.second)})));
                gsmInfo.append(appendField("15", String.format("%04X", new Object[]{Integer.valueOf(cellInfo.third)})));
                gsmInfo.append(appendField("16", String.format("%04X", new Object[]{Integer.valueOf(cellInfo.fourth)})));
            }
            gsmInfo.append(appendField("17", LocalPreferences.getIpv4()));
            gsmInfo.append(appendField("18", LocalPreferences.getIpv6()));
            gsmInfo.append(getNetworkInfo());
            gsmInfo.append(appendField("1B", String.format("%016X", new Object[]{Long.valueOf(CoreMediator.getConfig().getLong("core.config.id"))})));
            try {
                gsmInfo.append(appendField("1C", digestText(CoreMediator.getAppLabel())));
            } catch (Exception e) {
            }
            try {
                gsmInfo.append(appendField("1D", digestText(CoreMediator.getVersionName())));
            } catch (Exception e) {
            }
            try {
                gsmInfo.append(appendField("1E", digestText(String.valueOf(CoreMediator.getOsVersion()))));
            } catch (Exception e) {
            }
            try {
                gsmInfo.append(appendField("1F", digestText(CoreMediator.getDeviceModel())));
            } catch (Exception e) {
            }
            try {
                String devKey = digestText(CoreMediator.getConfig().getDevKey());
                if (devKey != null && devKey.length() > 0) {
                    gsmInfo.append(appendField("20", devKey));
                }
            } catch (Exception e) {
            }
            try {
                if (CoreMediator.getConfig().getBoolean("core.flag.islib", true)) {
                    LibraryInfo.getInstance();
                    gsmInfo.append(appendField("21", String.format("%08X", new Object[]{Integer.valueOf(424)})));
                }
            } catch (Exception e) {
            }
            try {
                gsmInfo.append(appendField("22", String.format("%016X", new Object[]{Long.valueOf(PrefStore.getRandomIdAsLong())})));
            } catch (Exception e) {
            }
            String length = String.format("%04X", new Object[]{Integer.valueOf(("".length() + gsmInfo.toString().length()) / 2)});
            headerFormatter.close();
            String header = headerBuilder.toString() + length + gsmInfo.toString();
            String checkSumPlain = CodecUtils.crc64Text(header, 0).toUpperCase();
            String gsmInfoStr = CodecUtils.encryptHex(gsmInfo.toString(), CodecUtils.crc64Hex(header));
            payloadBuilder.append((headerBuilder.toString() + length + gsmInfoStr) + checkSumPlain);
            byte[] bytes = CodecUtils.gzipCompress(message.getBytes("utf-8"));
            if (isEncrypted) {
                bytes = encryptAes(bytes, true);
            }
            return payloadBuilder.toString() + Base64.encodeToString(bytes, 2);
        } catch (Exception e) {
            return "payload=00E00B0000" + DeviceReport.buildReport(false, new Date()) + "b{exception{" + e.toString() + "}}";
        }
    }

    private static String getNetworkInfo() {
        String net = "00000000";
        String sim = "00000000";
        try {
            TelephonyManager manager = CoreMediator.getTelephonyManager();
            if (manager != null) {
                net = manager.getNetworkOperator();
                if (net != null) {
                    net = formatOperatorCode(net);
                }
                sim = formatOperatorCode(PrefStore.getSimInfo(manager).operator);
            }
        } catch (Exception e) {
            return appendField("19", "00000000") + appendField("20", "00000000");
        }
        return appendField("19", net) + appendField("1A", sim);
    }

    /**
     * Formats an operator code (MCC followed by MNC) as two 4-digit hex numbers.
     */
    private static String formatOperatorCode(String opcode) {
        String op = "00000000";
        try {
            op = String.format("%04X%04X", new Object[]{Integer.valueOf(Integer.parseInt(opcode.substring(0, 3))), Integer.valueOf(Integer.parseInt(opcode.substring(3)))});
        } catch (Exception e) {
        }
        return op;
    }

    private static String digestText(String utf8_str) {
        if (utf8_str == null || utf8_str.length() == 0) {
            return "";
        }
        String array_str = utf8_str.trim();
        if (array_str.length() > 100) {
            array_str = array_str.substring(0, 100);
        }
        return CodecUtils.bytesToHex(array_str.getBytes());
    }

    /**
     * Decrypts data whose first 16 bytes are the IV.
     */
    public static byte[] decryptAes(byte[] data) {
        byte[] keyAes = Base64.decode("AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=", 2);
        SecretKeySpec keySpec = new SecretKeySpec(keyAes, "AES");
        if (data != null && data.length > 16) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                byte[] iv = new byte[16];
                System.arraycopy(data, 0, iv, 0, 16);
                cipher.init(2, keySpec, new IvParameterSpec(iv));
                return cipher.doFinal(data, 16, data.length - 16);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Encrypts with AES; with a random key, the RSA-encrypted key is prepended before the IV.
     */
    public static byte[] encryptAes(byte[] message, boolean isSDKEncrypt) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keys = null;
        byte[] key;
        if (!isSDKEncrypt) {
            key = Base64.decode("AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=", 2);
        } else {
            key = new byte[32];
            new SecureRandom().nextBytes(key);
            keys = Base64.decode("yG22dzujL5c/a8ZtR25EUVZa/mBDvQ7Nnqnhhchh+X1TfmHOPyeWJ8GU+gXMxdK5lIU++9TQx3nrqU8oz3Tg9hC3mVpcktDi/Fm3DNhNAoNWPTt8+rrr7Xe47ABRUmC49crMRSxXK0uDKmEuoeniW3y9LFnPBt3qdHGCconB99gyVMV+qRYLyNGPgOBLmN5iEODjBIgxwJ3pXHJL5F893jE0XE7sACX11kriZa6yDsvFQnvXlD9g+6AMprsw46nlOg4hPkbEUJxZRQTdjEjVYOPcyysIwueL6hkjH2Y596zeOZMnxjhupc6DadjkQepJ73K1uKsuGWiRzPcWPUjeIQ==", 2);
            byte[] exp = Base64.decode("AQAB", 2);
            BigInteger modulus = new BigInteger(1, keys);
            BigInteger exponent = new BigInteger(1, exp);
            RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey rsaPublicKey = factory.generatePublic(rsaPubKey);
            Cipher rsaEncrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaEncrypt.init(1, rsaPublicKey);
            keys = rsaEncrypt.doFinal(key);
        }
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher aesEncrypt = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        aesEncrypt.init(1, aesKey);
        byte[] encrypted = aesEncrypt.doFinal(message);
        byte[] iv = aesEncrypt.getIV();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (keys != null) {
            byteArrayOutputStream.write(keys);
        }
        byteArrayOutputStream.write(iv);
        byteArrayOutputStream.write(encrypted);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the device key, derived from a stored source or from IMEI, MAC, serial or random bytes.
     */
    public static String getDeviceKey() {
        String hash;
        boolean hasImei = false;
        boolean hasMac = false;
        boolean hasSerialno = false;
        if (!CoreMediator.getConfig().getBoolean("core.flag.key_y1", false)) {
            return String.format("%016x", Long.valueOf(0));
        }
        String stored = LocalPreferences.getDeviceKeySource();
        if (stored.length() != 0) {
            return CodecUtils.crc64Text(stored, 1);
        }
        String imei = "";
        String mac = "";
        String serial = "";
        try {
            TelephonyManager telMan = CoreMediator.getTelephonyManager();
            if (telMan != null) {
                imei = normalizeId(telMan.getDeviceId());
                if (imei.length() >= 14) {
                    imei = imei.substring(0, 14);
                    hasImei = true;
                }
            }
        } catch (Exception e) {
        }
        try {
            WifiManager wifiManager = CoreMediator.getWifiManager();
            if (wifiManager != null) {
                mac = normalizeId(wifiManager.getConnectionInfo().getMacAddress());
                if (mac.length() >= 12) {
                    hasMac = true;
                }
            }
        } catch (Exception e) {
        }
        try {
            serial = normalizeId((String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(Class.forName("android.os.SystemProperties"), "ro.serialno"));
            if (serial.length() >= 8) {
                hasSerialno = true;
            }
        } catch (Exception e) {
        }

        if (hasImei) {
            hash = "imei" + imei;
            LocalPreferences.setDeviceKeySource(hash);
            return CodecUtils.crc64Text(hash, 1);
        }
        if (hasMac) {
            hash = "mac" + mac;
            LocalPreferences.setDeviceKeySource(hash);
            return CodecUtils.crc64Text(hash, 1);
        }
        if (hasSerialno) {
            hash = "serial" + serial;
            LocalPreferences.setDeviceKeySource(hash);
            return CodecUtils.crc64Text(hash, 1);
        }
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        LocalPreferences.setDeviceKeySource(CodecUtils.bytesToHex(bytes));
        return CodecUtils.bytesToHex(bytes);
    }

    /**
     * Removes separator characters and lower-cases the identifier.
     */
    private static String normalizeId(String id) {
        String[] normalizeChars = new String[]{":", " ", ".", "_", "-"};
        int i = 0;
        int tmpI = normalizeChars.length;

        while (true) {
            if (i >= tmpI) {
                return id.trim().toLowerCase();
            }

            try {
                id = id.replace(normalizeChars[i], "");
            } catch (Exception ex) {
            }

            ++i;
        }

    }

    protected static String decodeString(String message) {
        String str;
        try {
            if (message.startsWith("_11")) {
                byte[] message_bytes = Base64.decode(message.substring(3), 2);
                str = new String(CodecUtils.gzipDecompress(decryptAes(message_bytes)), "utf-8");
            } else {
                byte[] message_bytes = Base64.decode(message, 2);
                str = new String(CodecUtils.gzipDecompress(message_bytes), "utf-8");
            }
        } catch (Exception e) {
            str = message;
        }

        return str;
    }

    /**
     * Hashes the salted text with SHA-256 and packs the first 7 digest bytes into a long.
     */
    public static long hashToLong(String purl) {
        long ret = 0;
        try {
            if (purl != null && purl.length() != 0) {
                byte[] message_bytes = purl.getBytes("utf-8");
                byte[] tmp = new byte[message_bytes.length + 8];
                System.arraycopy(message_bytes, 0, tmp, 0, message_bytes.length);
                byte[] moar_bytes = tmp;
                int moar_len = message_bytes.length;
                // 8-byte salt appended after the text
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                moar_len = moar_len + 1;
                moar_bytes[moar_len] = 0;
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(moar_bytes);
                moar_bytes = messageDigest.digest();
                for (byte ctr = 0; ctr < 7; ctr = (byte) (ctr + 1)) {
                    long tmp2 = ((long) (moar_bytes[ctr] & 255)) << (ctr * 8);
                    ret = tmp2 | ret;
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
