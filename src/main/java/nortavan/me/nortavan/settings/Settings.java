/*
 * Shows two checkboxes set from ServiceMp3's static repeat and rand flags and writes each change
 * back to them. One shared listener handles both boxes: it stores the new state, unchecks the
 * other box when one is turned on, then saves both flags as JSON to ReadSettings.files under the
 * keys ReadSettings reads.
 */
package nortavan.me.nortavan.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONObject;

import java.io.FileOutputStream;

import nortavan.me.nortavan.R;
import nortavan.me.nortavan.ServiceMp3;

/**
 * Shows the player's two modes, repeat and shuffle, and saves them to ReadSettings.files on
 * every change.
 */
public class Settings extends AppCompatActivity {
    CheckBox repeat;
    CheckBox shuffle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        repeat = findViewById(R.id.repeat);
        shuffle = findViewById(R.id.shuffle);
        // The boxes are set before the listener is attached, so showing the screen saves nothing.
        repeat.setChecked(ServiceMp3.repeat);
        shuffle.setChecked(ServiceMp3.rand);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (button == repeat) ServiceMp3.repeat = isChecked;
                else ServiceMp3.rand = isChecked;
                // Repeat and shuffle exclude each other, as on the player's buttons.
                if (isChecked) (button == repeat ? shuffle : repeat).setChecked(false);
                save();
            }
        };
        repeat.setOnCheckedChangeListener(listener);
        shuffle.setOnCheckedChangeListener(listener);
    }

    void save() {
        // Each save overwrites the whole file, so it always holds both flags.
        try (FileOutputStream writer = new FileOutputStream(ReadSettings.files)) {
            // "play" carries repeat, matching the key ReadSettings reads it from.
            String record = new JSONObject().put("play", ServiceMp3.repeat).put("rand", ServiceMp3.rand).toString();
            writer.write(record.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
