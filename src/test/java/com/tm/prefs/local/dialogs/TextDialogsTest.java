package com.tm.prefs.local.dialogs;

import static com.tm.prefs.local.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.prefs.local.SettingsActivity;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The texts: the FAQ is downloaded through its config file and cached, so it still shows
 * with the server gone; the privacy text falls back to the bundled copy when the server has none.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDialogsTest {

    @Test
    public void faqIsDownloadedAndCachedPrivacyFallsBack() throws Exception {
        File dir = Files.createTempDirectory("texts").toFile();
        write(new File(dir, "web/mobile_clients/misc/tm/faq/faq_conf.txt"), "{\"tm\":{\"default\":\"faq_x.txt\"}}");
        write(new File(dir, "web/mobile_clients/misc/tm/faq/faq_x.txt"), "{\"faq\":[{\"q\":\"Served?\",\"a\":\"Yes\"}]}");
        StandInServer server = StandInServer.start(dir);
        CoreMediator.getConfig().setValue("core.url.text", server.baseUrl());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Served?", faqQuestion(settings));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "FAQ_STORE.txt").isFile());
        server.stop();
        assertEquals("Served?", faqQuestion(settings));

        click(settings, "PRIVACY");
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.privacy_text);
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            Harness.idle(10);
        }
        assertTrue(text.getText().toString().startsWith("The app measures"));
    }

    private static String faqQuestion(SettingsActivity settings) throws InterruptedException {
        click(settings, "FAQ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(ResourceIds.list);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            Harness.idle(10);
        }
        dialog.dismiss();
        return ((FAQItem) list.getItemAtPosition(0)).getQuestion();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
