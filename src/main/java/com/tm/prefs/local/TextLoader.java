/*
 * Fetches the FAQ or privacy text on a background thread and delivers it to a Handler. The
 * constructor picks one of two fixed sets of file names, server paths, message code and bundle
 * key, along with the language and timestamp of the last stored download. doInBackground reads the
 * stored copy and decides whether a refresh is due. If so, it downloads a config that names the
 * localized content file, then downloads that file, and replaces the stored copy only when the
 * content parses as JSON. When nothing is stored or loaded, the text shipped in the assets is sent
 * instead.
 */
package com.tm.prefs.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.tm.database.AppHelper;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.database.TimeUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the FAQ or privacy text, from the server if due, else from the stored copy or the assets
 */
public final class TextLoader extends AsyncTask {
    Handler handler;
    Context context;
    private String bundleKey;
    private String configFileName;
    /**
     * Time of the last successful download, read from TmPreferences and compared with the current
     * time to decide whether a refresh is due.
     */
    private long lastUpdate = 0;
    private String sourceFileName;
    private String storeFileName;

    /**
     * Last used locale
     */
    private String storedLanguage;
    /**
     * The Message.what sent with the result: 200 for FAQ and 300 for privacy, so one handler can
     * tell the two apart.
     */
    private int messageWhat;
    private String configPath;
    private String configHost;
    private String contentHost;
    private String contentPath;

    /**
     * Constructor
     */
    public TextLoader(Handler hnd, Context context, String sourceFileName) {
        this.handler = hnd;
        this.context = context;
        // host of the config and content files
        final String host = CoreMediator.getConfig().getString("core.url.text", "http://cfg.example");

        // Only the exact names FAQ.txt and Privacy.txt select a set of values.
        if (sourceFileName.equals("FAQ.txt")) {
            this.storedLanguage = TmPreferences.getLastKnownLocaleForFaqs();
            this.lastUpdate = TmPreferences.getLastFaqRequestTs();
            this.storeFileName = ("FAQ_STORE.txt");
            this.sourceFileName = "FAQ.txt";
            this.configHost = host;
            this.configPath = "mobile_clients/misc/tm/faq";
            this.configFileName = "faq_conf.txt";
            this.contentHost = host;
            this.contentPath = "mobile_clients/misc/tm/faq";
            this.messageWhat = 200;
            this.bundleKey = "KEY_FAQ_DATA";
        } else if (sourceFileName.equals("Privacy.txt")) {
            storedLanguage = TmPreferences.getLastKnownLocaleForPrivacy();
            lastUpdate = TmPreferences.getLastPrivacyRequestTs();
            storeFileName = "PRIVACY_STORE.txt";
            this.sourceFileName = "Privacy.txt";
            this.configHost = host;
            this.configPath = "mobile_clients/misc/tm/privacy";
            this.configFileName = "privacy_conf.txt";
            this.contentHost = host;
            this.contentPath = "mobile_clients/misc/tm/privacy";
            this.messageWhat = 300;
            this.bundleKey = "KEY_PRIVACY_DATA";
        }
    }

    /**
     * Parses config file content and extracts language specific part
     */
    private String parseLocalizedContent(String cfgContent) {
        String extract = "";
        try {
            // The config is expected as an object keyed by "tm" or "tmplus". Each of these holds
            // an object that maps a lowercase language code, or "default", to a file name.
            final JSONObject json = new JSONObject(cfgContent);

            final String targetDevice =
                    CoreMediator.getConfig().getBoolean("core.flag.tmplus", false) ? "tmplus" : "tm";

            final boolean hasTarget = json.has(targetDevice);
            if (hasTarget) {
                final JSONObject targetContent = json.getJSONObject(targetDevice);

                // Example: with device language "de" and only the keys "en" and "default" present,
                // the "default" value is returned. If the target key, the locale, or both the
                // language and default entries are missing, the result is "", and the same holds
                // on a JSON parse error.
                final Locale locale = context.getResources().getConfiguration().locale;
                if (locale != null) {
                    final String language = locale.getLanguage().toLowerCase();

                    final boolean hasContent = targetContent.has(language);
                    if (hasContent) {
                        extract = targetContent.optString(language, "");
                    } else {
                        final boolean hasDefault = targetContent.has("default");
                        if (hasDefault) {
                            extract = targetContent.optString("default", "");
                        }
                    }
                }
            }

        } catch (final JSONException ex) {
            CoreMediator.logError(ex);
        }

        return extract;
    }

    /*
     * @see android.os.AsyncTask#doInBackground(Params [])
     */
    @Override
    protected final Object doInBackground(Object[] arg0) {
        byte[] cfgBuff;
        byte[] dataBuff;
        String content;
        String storedContent = "";
        String currentLanguage = null;
        try {
            content = "";
            long now = System.currentTimeMillis();

            // Math.abs counts a stored time in the future as elapsed time as well; with lastUpdate
            // 0, the delay equals the current time and passes the threshold.
            long delay = Math.abs(now - this.lastUpdate);
            // Two days, expressed as MILLIS_PER_DAY times two.
            long threshold = TimeUtils.MILLIS_PER_DAY * 2L;
            // trigger update every two days
            boolean isUpdate = (delay >= threshold);

            // check if stored file available
            boolean faqAvailable = false;
            FileInputStream ins = null;
            String[] existingFiles = context.fileList();
            // The store file is first looked up in the app's file list, so openFileInput is called
            // only when the file exists.
            for (int i = 0; i < existingFiles.length; i++) {
                if (existingFiles[i].equals(this.storeFileName)) {
                    faqAvailable = true;
                }
            }

            if (faqAvailable) {
                ins = context.openFileInput(this.storeFileName);
                if (ins != null) {
                    // The stored copy is also kept in storedContent, so an exception during the
                    // refresh can fall back to it.
                    byte[] buff = new byte[ins.available()];
                    ins.read(buff);
                    ins.close();
                    content = new String(buff);
                    storedContent = content;
                }
            }

            // override delay threshold if locale has changed
            boolean isLocaleChanged = false;

            final Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                currentLanguage = locale.getLanguage().toLowerCase();
                // A null stored language never equals the current one, so the first run counts as
                // a locale change.
                if (!currentLanguage.equals(this.storedLanguage)) {
                    isLocaleChanged = true;
                }
            }

            // a missing stored file always triggers an update
            if (isLocaleChanged || !faqAvailable) {
                // A changed language forces a refresh regardless of age; with an unchanged
                // language and a stored copy, only a delay of at least the threshold refreshes.
                isUpdate = true;
            } else if (faqAvailable) {
                if (delay < threshold) {
                    isUpdate = false;
                }
            }

            final boolean isConnectedToInternet = NetworkUtils.isDataConnected();
            // With no data connection, or no refresh due, content stays the stored copy, or ""
            // when there is none.
            if (isConnectedToInternet && isUpdate) {
                String url = this.configHost + "/" + this.configPath + "/" + this.configFileName;
                // Both downloads are Base64 text of gzip data and are decoded in that order; the
                // timeout argument is 5000.
                cfgBuff = CodecUtils.loadBytesMode(url, 5000);
                if (cfgBuff != null && cfgBuff.length > 0) {

                    dataBuff = Base64.decode(cfgBuff, Base64.NO_WRAP);
                    byte[] decodedData = CodecUtils.gzipDecompress(dataBuff);

                    // config maps target and language to the name of the content file
                    String cfgContent = new String(decodedData);
                    // The returned name depends on the target build and the device language; an
                    // empty name skips the content download.
                    String fileName = parseLocalizedContent(cfgContent);

                    if (fileName != null && fileName.length() > 0) {

                        url = this.contentHost + "/" + this.contentPath + "/" + fileName;
                        cfgBuff = CodecUtils.loadBytesMode(url, 5000);

                        if (cfgBuff != null && cfgBuff.length > 0) {
                            dataBuff = Base64.decode(cfgBuff, Base64.NO_WRAP);
                            decodedData = CodecUtils.gzipDecompress(dataBuff);

                            content = new String(decodedData);
                            // exception, if content is not parsable as JSON
                            new JSONObject(content);

                            // remove previous content

                            context.deleteFile(storeFileName);

                            // save new content
                            FileOutputStream outs = context.openFileOutput(storeFileName, Context.MODE_PRIVATE);
                            // The old copy is deleted and the new bytes written only after the
                            // JSON check above passes, so a malformed download leaves the stored
                            // copy in place.
                            outs.write(decodedData);
                            outs.close();
                            // The timestamp and language are saved only after a successful write,
                            // and the language only when it changed, so the next run compares
                            // against it.
                            if (sourceFileName.equals("FAQ.txt")) {
                                TmPreferences.setLastFaqRequestTs(System.currentTimeMillis());
                                if (isLocaleChanged) {
                                    TmPreferences.setLastKnownLocaleForFaqs(currentLanguage);
                                }
                            } else if (sourceFileName.equals("Privacy.txt")) {
                                TmPreferences.setLastPrivacyRequestTs(System.currentTimeMillis());
                                if (isLocaleChanged) {
                                    TmPreferences.setLastKnownLocaleForPrivacy(currentLanguage);
                                }
                            }

                        }

                    }
                }
            }

        } catch (final Exception ex) {
            CoreMediator.logError(ex);
            // Any failure, whether network, decoding, JSON or file, falls back to the stored copy
            // read earlier, or to "" if the failure came before that read.
            content = storedContent;
        }

        // fall back to the text shipped in the assets
        String text = content.length() <= 0
                ? AppHelper.readAssetText(context.getAssets(), sourceFileName).toString() : content;

        // hand the text to the UI
        Bundle bundle = new Bundle();
        // The text is sent from the worker thread through the handler under this type's bundle
        // key; the task's own return value stays null.
        bundle.putString(bundleKey, text);
        final Message msg = new Message();
        msg.what = messageWhat;
        msg.setData(bundle);
        handler.sendMessage(msg);

        return null;
    }
}
