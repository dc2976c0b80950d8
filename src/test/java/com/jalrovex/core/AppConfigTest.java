/*
 * Removes the "SOURCE" entry from the app's manifest metadata through Robolectric's package
 * manager shadow, then checks that getSource falls back to "10000". The removal comes before
 * AppConfig.getInstance so the configuration is built without that entry.
 */
package com.jalrovex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.telnolix.openaccount.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppConfigTest {

    @Test
    public void channelFallsBackTo10000WhenTheManifestHasNone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("SOURCE");
        AppConfig.getInstance(app);
        assertEquals("10000", AppConfig.getSource());
    }
}
