/*
 * Builds the folder list of MP3 files and saves it as JSON. main scans a fixed directory with
 * findFilesExtList, which renames files whose names contain a double quote or a brace and fills
 * the parallel static lists path and name. It then opens each path with MediaMetadataRetriever,
 * skips those it can't open, passes path, name and duration text to MainActivity.addAudio and
 * writes {"music":[{"patch":...,"name":...},...]} to fileDir/filename. fileDir and filename choose
 * only the output file, not the scanned directory.
 */
package nortavan.me.nortavan.folder;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

import nortavan.me.nortavan.MainActivity;
import nortavan.me.nortavan.SaveClass.ListAudio;

public class NewFile {

    static ArrayList<ListAudio> audio = new ArrayList<>();
    static ArrayList<String> path = new ArrayList<>();
    static ArrayList<String> name = new ArrayList<>();

    /**
     * Flags names holding a double quote or a brace, characters that would break the JSON text
     * built in main, where names are inserted without escaping.
     */
    public static boolean checkForWord (String line)
    {
        return
                line.contains("\"") || line.contains("}")  || line.contains("{") ;

    }
    static class MyFileFilter implements FilenameFilter {
        private String ext;
        public MyFileFilter(String ext){
            this.ext = ext;
        }
        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    private static void findFilesExtList(String srcPath, String[] extlist, ArrayList<String> list ) {
        try{
            // Both lists are cleared here, so each scan replaces the previous results, and index i
            // of path matches index i of name because both are added in the same iteration.
            path.clear();
            name.clear();
            File dir = new File(srcPath);
            for(int j=0; j < extlist.length; j++){
                // Получаем массив имен, которые соответствуют фильтру
                String ext = extlist[j];
                // listFiles gives null when the directory is missing or unreadable; the loop then
                // throws and the catch prints it, leaving the lists empty.
                File[] files = dir.listFiles(new MyFileFilter(ext));
                for (int i = 0; i < files.length; i++) {
                    // Метод для переименования файла
                    if(checkForWord(files[i].getName())) {
                        File source = new File(srcPath + "/" + files[i].getName());
                        // Each of the three characters becomes a single quote, e.g. a{b}.mp3
                        // becomes a'b'.mp3.
                        File dest = new File(srcPath + "/" + files[i].getName().replace('\"', '\'').replace('{', '\'').replace('}', '\''));
                        boolean success = source.renameTo(dest);
                        if (success) {
                            // Переименование удаче.
                            System.out.println("Файл переименован успешно" + files[i].getName());
                        } else {
                            // Не удалось.
                            System.out.println("Файл не был переименован");
                        }
                    }
                    // The recorded path uses the cleaned name whether or not the rename succeeded.
                    path.add(srcPath + "/" + files[i].getName().replace('\"', '\'').replace('{', '\'').replace('}', '\''));
                    // Drops the last four characters, the ".mp3" suffix the filter matched.
                    String x = files[i].getName().substring(0, files[i].getName().length() - 4);
                    name.add(x.replace('\"', '\'').replace('{', '\'').replace('}', '\''));
                }
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    public void main(String fileDir, String filename) {
        // Поиск в папке, заданной полным адресом
        ArrayList<String> list  = new ArrayList<>();
        String jsonForm = "";


        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        String[] extlist = new String[] { ".mp3"};
        try {
            findFilesExtList("/storage/emulated/0/Music", extlist, list);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // Opening the stream creates or truncates the file before any entry is known.
        File newfile = new File(fileDir, filename);

        // The writer is closed however the block ends.
        try (FileOutputStream writer = new FileOutputStream(newfile)) {

            jsonForm = "{\"music\":[";
            String entries = "";


            for (int i = 0; i < path.size(); i++) {

                String note = name.get(i);
                String s = path.get(i);
                // A file that the retriever can't read is left out of the list and the index, and
                // the scan goes on with the next one.
                try {
                    mmr.setDataSource(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                entries += "{\"patch\":\"" +  s + "\",\"name\":\"" + note+ "\"}," ;

                // Duration text in milliseconds as the retriever reports it; Adapter parses it
                // with Long.valueOf in folder mode.
                String x = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                MainActivity.addAudio(s, note,  x );
            }
            mmr.release();

            // убираем последнюю запятую
            jsonForm =  jsonForm + entries.substring(0, entries.length() - 1) + "]}";
            writer.write(jsonForm.getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
