package nortavan.me.nortavan.vk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nortavan.me.nortavan.MainActivity;

/**
 * Loads the VK audio list into MainActivity's list with the session saved by Authorization.
 * execute takes the offset into the list and the session file.
 */
public class VK extends AsyncTask<String, String, String> {
    Context context;

    public VK(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            BufferedReader session = new BufferedReader(new FileReader(params[1]));
            String cookie = session.readLine();
            session.close();

            URL obj = new URL(MainActivity.vkUrl + "/audio?offset=" + params[0]);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Cookie", cookie);

            // One track a line: its stream address, title and length in seconds, split by tabs.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                String[] track = inputLine.split("\t");
                MainActivity.addAudio(track[0], track[1], track[2]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hands the list to the screen on the UI thread.
        new MainActivity.MyThreads().start();
        return null;
    }
}
