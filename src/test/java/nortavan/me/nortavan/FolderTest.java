/*
 * Builds a real Music folder on the emulated storage path with a plain file, a file with braces in
 * its name and a file whose metadata read throws. Choosing the folder item must list two rows with
 * mm:ss times, rename the braced file, and write folder.txt without the broken file. The finally
 * block removes only the files and directories the test made.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class FolderTest extends AppTest {

    @Test
    public void folderItemListsRenamesAndIndexesMusicFolder() throws Exception {
        File music = new File("/storage/emulated/0/Music");
        File made = music;
        while (!made.getParentFile().exists()) made = made.getParentFile();
        boolean existed = music.exists();
        music.mkdirs();
        File plain = new File(music, "plain song.mp3");
        File braced = new File(music, "b{x}.mp3");
        File renamed = new File(music, "b'x'.mp3");
        File broken = new File(music, "a broken.mp3");
        Files.write(plain.toPath(), new byte[]{1});
        Files.write(braced.toPath(), new byte[]{1});
        Files.write(broken.toPath(), new byte[]{1});
        track(plain.getPath(), 185000);
        // Metadata is registered under the renamed path, because the listed track is read after
        // the rename.
        track(renamed.getPath(), 65000);
        // A throwing retriever makes the app skip this file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        try {
            start();
            navigate(R.id.folder);
            waitFor(() -> list().getAdapter().getCount() == 2);
            Map<String, String> rows = new HashMap<>();
            // Rows are keyed by title because their order is not asserted.
            for (int i = 0; i < 2; i++) rows.put(text(row(i), R.id.audio_title), text(row(i), R.id.time));
            // 185000 ms is 185 s, which is 3 min 5 s.
            assertEquals("03:05", rows.get("plain song"));
            assertEquals("01:05", rows.get("b'x'"));
            assertTrue(renamed.exists());
            assertFalse(braced.exists());
            String index = new String(Files.readAllBytes(new File(MainActivity.fileDir, "folder.txt").toPath()));
            assertTrue(index.startsWith("{\"music\":[") && index.contains("\"patch\":\"" + renamed.getPath() + "\""));
            assertFalse(index.contains("broken"));
        } finally {
            plain.delete();
            braced.delete();
            renamed.delete();
            broken.delete();
            if (!existed) {
                // Walks up from Music, stopping below made's parent, so only directories that
                // mkdirs created are deleted; a directory that is not empty is not removed.
                for (File f = music; !f.equals(made.getParentFile()); f = f.getParentFile()) f.delete();
            }
        }
    }
}
