package nortavan.me.nortavan.settings;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

import nortavan.me.nortavan.ServiceMp3;

/**
 * Reads the player's saved modes, repeat and shuffle, from files back into ServiceMp3.
 */
public class ReadSettings {

    public static String files = "";

    public void main() {
        File file = new File(files);
        // Without a saved file the modes keep their current values.
        if (!file.exists()) return;
        try {
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream reader = new FileInputStream(file)) {
                reader.read(data);
            }
            JSONObject settings = new JSONObject(new String(data));
            ServiceMp3.repeat = settings.getBoolean("play");
            ServiceMp3.rand = settings.getBoolean("rand");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
