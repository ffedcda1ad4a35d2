/*
 * Opens Settings from the drawer, turns shuffle on and then repeat, and checks that only repeat
 * stays on. Starting the app again must read the saved modes back into ServiceMp3. With no saved
 * file, start must leave the modes as they are.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import nortavan.me.nortavan.settings.Settings;

public class SettingsTest extends AppTest {

    @Test
    public void settingsSaveModesThatStartReadsBack() {
        start();
        navigate(R.id.nav_manage);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        CheckBox repeat = settings.findViewById(R.id.repeat);
        CheckBox shuffle = settings.findViewById(R.id.shuffle);
        shuffle.performClick();
        assertTrue(ServiceMp3.rand);
        repeat.performClick();
        // Clicking repeat unchecks shuffle, whose listener clears rand and saves again.
        assertTrue(ServiceMp3.repeat && !ServiceMp3.rand && !shuffle.isChecked());

        // The flags are set opposite to the saved values, so only a read-back can restore them.
        ServiceMp3.repeat = false;
        ServiceMp3.rand = true;
        start();
        assertTrue(ServiceMp3.repeat);
        assertFalse(ServiceMp3.rand);
    }

    @Test
    public void missingSettingsFileLeavesModes() {
        ServiceMp3.rand = true;
        start();
        // The file is missing because each test starts with fresh app data.
        assertTrue(ServiceMp3.rand && !ServiceMp3.repeat);
    }
}
