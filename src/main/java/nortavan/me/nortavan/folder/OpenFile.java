package nortavan.me.nortavan.folder;

import android.media.MediaMetadataRetriever;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

import nortavan.me.nortavan.MainActivity;

/**
 * Reads back the JSON index that NewFile writes to fileDir/filename and registers each track with
 * MainActivity.
 */
public class OpenFile {

    public static void main(String fileDir, String filename) throws Exception {
        File file = new File(fileDir, filename);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream reader = new FileInputStream(file)) {
            reader.read(data);
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        JSONArray music = new JSONObject(new String(data)).getJSONArray("music");
        for (int i = 0; i < music.length(); i++) {
            String s = music.getJSONObject(i).getString("patch");
            String note = music.getJSONObject(i).getString("name");
            // A file that can't be read any more is left out, as NewFile leaves it out.
            try {
                mmr.setDataSource(s);
            } catch (Exception e) {
                continue;
            }
            // The duration in milliseconds, read as NewFile reads it, which is what Adapter parses.
            String x = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            MainActivity.addAudio(s, note, x);
        }
        mmr.release();
    }
}
