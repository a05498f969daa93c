package com.soldetra.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.soldetra.fb.model.DevReply;
import com.soldetra.fb.request.RequestFactory;
import com.soldetra.fb.resource.AnimResources;
import com.soldetra.fb.resource.DrawableResources;
import com.soldetra.fb.resource.IdResources;
import com.soldetra.fb.resource.LayoutResources;
import com.soldetra.fb.resource.StringResources;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feedback library as a host app uses it: the app names its key in the manifest
 * meta-data, the library builds the ids and the device description of a feedback request, reads a
 * developer's reply, and finds its screens' resources in the app by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackLibraryExampleTest {

    @Test
    public void buildsARequestAndResolvesItsResources() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.soldetra.APPKEY", "demo-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        JSONObject device = RequestFactory.buildDeviceInfo(app);
        assertEquals("demo-key", device.getString("appkey"));
        assertEquals("com.tm", device.getString("package"));
        assertTrue(device.getString("idmd5").matches("[0-9a-f]{32}"));
        assertTrue(RequestFactory.buildFbId(app).matches("FB\\[demo-key_" + device.getString("idmd5") + "\\]\\d{17}"));
        assertTrue(RequestFactory.buildReplyId().matches("RP\\d{17}"));

        JSONObject reply = new JSONObject().put("feedback_id", "FB1").put("reply_id", "RP1").put("content", "Thanks")
                .put("datetime", "2024-01-01 10:00:00").put("type", "DEV_REPLY").put("user_name", "dev");
        assertEquals("dev", new DevReply(reply).toJson().getString("user_name"));
        try {
            new DevReply(reply.put("type", "USER_REPLY"));
            fail("a user's reply is no developer's reply");
        } catch (JSONException expected) {
        }

        for (Class<?> type : new Class<?>[] { LayoutResources.class, IdResources.class, StringResources.class,
                AnimResources.class, DrawableResources.class }) {
            for (Method m : type.getDeclaredMethods()) {
                if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
                    assertTrue(type.getSimpleName() + "." + m.getName(), (Integer) m.invoke(null, app) != 0);
                }
            }
        }
    }
}
