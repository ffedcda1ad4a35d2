/*
 * Runs the player screen: it keeps the shared static track list audio, wires the play, next,
 * previous, repeat and shuffle buttons and the seek bar to the static controls of ServiceMp3, and
 * switches between the folder, vk and radio sources from the navigation drawer. Each drawer choice
 * first empties the list through rzdelNew and then refills it, from the saved folder file, through
 * the Ip lookup, or from fixed stream addresses. After that it starts MyThread, which sets the
 * adapter on the list view again on the UI thread. Once started through seek(), JThread moves the
 * seek bar about every 300 ms and watches for stalled folder playback. Static fields such as mn,
 * context, title and the buttons let these threads and ServiceMp3 reach the most recently created
 * activity.
 */
package nortavan.me.nortavan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import nortavan.me.nortavan.AdapterList.Adapter;
import nortavan.me.nortavan.SaveClass.ListAudio;
import nortavan.me.nortavan.folder.NewFile;
import nortavan.me.nortavan.folder.OpenFile;
import nortavan.me.nortavan.settings.ReadSettings;
import nortavan.me.nortavan.settings.Settings;
import nortavan.me.nortavan.vk.Authorization;
import nortavan.me.nortavan.vk.VK;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final int REQUEST_READ_PHONE_STATE = 10001;
    /**
     * Track list shared by the whole screen; the adapter is built on this same list object, so
     * clear and add change what the list view shows once the adapter is set again.
     */
    static ArrayList<ListAudio> audio = new ArrayList<>();
    /**
     * Name of the folder list file; startopenfile joins it to the app data directory.
     */
    public static String filename = "folder.txt";
    /**
     * Settings file name; onCreate appends it to fileDir for ReadSettings.files.
     */
    public static String fileSetting = "settings.txt";
    // Addresses of the address-echo service and of VK's site; a run or test here points them at
    // the stand-in in stubs/.
    public static String ipUrl = "http://checkip.amazonaws.com";
    /**
     * Base address of the VK site; Ip appends the login path to it for the Authorization screen.
     */
    public static String vkUrl = "https://m.vk.com";
    /**
     * Full path of the folder list file, set by startopenfile; empty until then.
     */
    public static String fileName = "";
    /**
     * App data directory with a trailing separator, set by startopenfile; every other file path
     * here is built by appending a name to it.
     */
    public static String fileDir = "";
    public static LayoutInflater lInflater;
    /**
     * Response body from ipUrl, used by Ip as a file name under fileDir; null until a fetch
     * succeeds.
     */
    public static String filenameVk;
    /**
     * False while the user holds the seek bar thumb, so that JThread does not move the bar under
     * the finger.
     */
    static boolean seek = true;
    static TextView title;
    /**
     * Current source, one of "folder", "vk" or "radio". Radio turns off the near-end skip in
     * onProgressChanged, and the stall watchdog runs only for folder.
     */
    public static String type = "folder";
    public static PackageManager packageManager;
    public static String dataDir;
    public static ImageButton btn_play = null;
    static ImageButton btn_prev = null;
    static ImageButton btn_next = null;
    static ImageButton btn_shuffle = null;
    static ImageButton btn_repeat = null;
    static SeekBar seekBarProgress;
    /**
     * Last created activity, through which the static thread classes post work to the UI thread.
     */
    static MainActivity mn;
    static Context context;
    /**
     * Index in audio of the track that the play button sends to the service.
     */
    public static int thisAudio = 0;
    /**
     * Remaining play time in ms, written by onProgressChanged and by each JThread run. JThread
     * compares it between runs to tell whether playback is moving.
     */
    public static int remainingTime = 21;
    /**
     * remainingTime as seen by the previous watchdog run of JThread.
     */
    public static int lastRemainingTime = 0;
    /**
     * Number of consecutive watchdog runs with unchanged remainingTime; at 25 the track is
     * skipped.
     */
    public static int schetchik = 0;

    Adapter adapter;
    ServiceMp3.MusicIntentReceiver myReceiver;

    /**
     * Wires the screen. Order matters: startopenfile must run before ReadSettings.files is built
     * and before rs.main, because it sets fileDir.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        title = findViewById(R.id.textView2);
        btn_play = findViewById(R.id.btn_play);
        btn_prev = findViewById(R.id.btn_prev);
        btn_next = findViewById(R.id.btn_next);
        btn_shuffle = findViewById(R.id.btn_shuffle);
        btn_repeat = findViewById(R.id.btn_repeat);
        // Icons come from ServiceMp3's static flags, so a recreated activity shows the state left
        // by earlier playback.
        if (ServiceMp3.isPLAYING) {
            btn_play.setImageResource(R.drawable.ic_stop);
        } else {
            btn_play.setImageResource(R.drawable.ic_play);
        }
        if (ServiceMp3.repeat) {
            DrawableCompat.setTint(btn_repeat.getBackground(),
                    ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            DrawableCompat.setTint(btn_repeat.getBackground(),
                    ContextCompat.getColor(context, R.color.colorBlack));
        }
        mn = this;
        lInflater = getLayoutInflater();
        // Emptied before the adapter is built and before startopenfile refills it, so each create
        // reloads the list from the folder file and does not append to it.
        audio.clear();
        // Получаем Экзепляр класса DrawerLayout
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        adapter = new Adapter(context, audio);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Sets fileDir and loads the saved folder list; without this call, ReadSettings.files
        // would be only "settings.txt".
        startopenfile();
        ReadSettings.files = fileDir + fileSetting;
        // Attaches the adapter through a posted UI task, so the list shows what startopenfile
        // loaded.
        MyThread mt = new MyThread();
        mt.start();

        // Получаем элемент из разметки
        seekBarProgress = findViewById(R.id.seekBar);

        // максимум диапазона
        seekBarProgress.setMax(500);

        // регистр onSeekBarChangeListener
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Изменение progress
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // If reading the player throws, remainingTime keeps its previous value and the
                // check below uses that instead.
                try {
                    remainingTime = ServiceMp3.mediaFileLengthInMilliseconds - ServiceMp3.mPlayer.getCurrentPosition();
                    Log.d("Main", remainingTime + "");

                } catch (Exception e) {

                }
                // Skips to the next track when less than a second is left, for example length
                // 180000 ms and position 179500 ms gives 500. Streams are excluded because their
                // length does not bound playback.
                if (remainingTime < 1000 && !type.equals("radio")) {
                    btn_play.setImageResource(R.drawable.ic_stop);
                    ServiceMp3.repeatNext();
                }
            }

            // Нажатие на полосу SeekBar
            public void onStartTrackingTouch(SeekBar seekBar) {
                // One progress step is length/500 ms, with integer division first: 200000 ms gives
                // 400 ms a step, so progress 250 seeks to 100000 ms, while 1999 ms gives 3 ms a
                // step, so progress 500 reaches only 1500 ms.
                int playPositionInMilliseconds = (ServiceMp3.mediaFileLengthInMilliseconds / 500) * seekBar.getProgress();
                ServiceMp3.mPlayer.seekTo(playPositionInMilliseconds);
                // Stops JThread from pushing progress while the thumb is held; onStopTrackingTouch
                // turns this back on.
                seek = false;
            }

            //  Отпускание полосы SeekBar
            public void onStopTrackingTouch(SeekBar seekBar) {
                int playPositionInMilliseconds = (ServiceMp3.mediaFileLengthInMilliseconds / 500) * seekBar.getProgress();
                ServiceMp3.mPlayer.seekTo(playPositionInMilliseconds);
                seek = true;
            }
        });

        // One Intent is reused for every tap, and its extras are overwritten each time.
        final Intent service = new Intent(this, ServiceMp3.class);
        btn_play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                try {
                    // Sends the index and path of the current track. On an empty list audio.get
                    // throws, the catch swallows it, and the service is never started.
                    startService(service.putExtra("poz", thisAudio).putExtra("patch", audio.get(thisAudio).getPatch()));

                    // startService returns before the service acts, so isPLAYING still holds the
                    // old state; the icon is therefore set to the opposite of it.
                    if (!ServiceMp3.isPLAYING) {
                        btn_play.setImageResource(R.drawable.ic_stop);
                    } else {
                        btn_play.setImageResource(R.drawable.ic_play);
                    }
                } catch (Exception e) {

                }
            }
        });

        btn_repeat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Repeat and shuffle exclude each other: toggling repeat clears rand, and both
                // buttons are retinted to match the flags.
                ServiceMp3.repeatButton(ServiceMp3.repeat);
                ServiceMp3.rand = false;

                if (ServiceMp3.repeat) {
                    DrawableCompat.setTint(btn_repeat.getBackground(),
                            ContextCompat.getColor(context, R.color.colorPrimary));

                } else {
                    DrawableCompat.setTint(btn_repeat.getBackground(),
                            ContextCompat.getColor(context, R.color.colorBlack));
                }
                if (ServiceMp3.rand) {
                    DrawableCompat.setTint(btn_shuffle.getBackground(),
                            ContextCompat.getColor(context, R.color.colorPrimary));

                } else {
                    DrawableCompat.setTint(btn_shuffle.getBackground(),
                            ContextCompat.getColor(context, R.color.colorBlack));
                }
            }
        });

        // As with btn_play, an empty list makes numAudio throw and the catch swallows it, so
        // nothing is started.
        btn_next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    ServiceMp3.next();
                } catch (Exception e) {
                }
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    ServiceMp3.prev();
                } catch (Exception e) {
                }
            }
        });

        btn_shuffle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Mirror of the repeat handler: repeat is cleared before shuffle is toggled.
                ServiceMp3.repeat = false;
                ServiceMp3.randButton(ServiceMp3.rand);
                if (ServiceMp3.rand) {
                    DrawableCompat.setTint(btn_shuffle.getBackground(),
                            ContextCompat.getColor(context, R.color.colorPrimary));

                } else {
                    DrawableCompat.setTint(btn_shuffle.getBackground(),
                            ContextCompat.getColor(context, R.color.colorBlack));
                }
                if (ServiceMp3.repeat) {
                    DrawableCompat.setTint(btn_repeat.getBackground(),
                            ContextCompat.getColor(context, R.color.colorPrimary));

                } else {
                    DrawableCompat.setTint(btn_repeat.getBackground(),
                            ContextCompat.getColor(context, R.color.colorBlack));
                }
            }
        });

        // All three permissions are requested together if any one is missing.
        int rps = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int wes = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // если хоть одно разрешение не выдано
        if (rps != PackageManager.PERMISSION_GRANTED ||
                wes != PackageManager.PERMISSION_GRANTED ||
                res != PackageManager.PERMISSION_GRANTED) {
            // запросить разрешение
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
        // Reads settings from the path set in ReadSettings.files above.
        ReadSettings rs = new ReadSettings();
        rs.main();
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Утанавливаем в меню
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.communication) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each source branch calls rzdelNew before it fills audio again, and every source branch ends
     * by starting MyThread to attach the adapter again.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // получить id Menu
        int id = item.getItemId();

        // определить нажатие на menu
        if (id == R.id.folder) {
            rzdelNew();
            seekBarProgress.setVisibility(View.VISIBLE);
            btn_shuffle.setVisibility(View.VISIBLE);
            btn_repeat.setVisibility(View.VISIBLE);
            // Passes the data directory and the folder file name to NewFile.
            NewFile x = new NewFile();
            x.main(fileDir, filename);
            type = "folder";
            MyThread mt = new MyThread();
            mt.start();
        }
        if (id == R.id.vk) {
            seekBarProgress.setVisibility(View.VISIBLE);
            btn_shuffle.setVisibility(View.VISIBLE);
            btn_repeat.setVisibility(View.VISIBLE);
            rzdelNew();
            type = "vk";
            // Ip runs in the background while MyThread attaches the adapter at once, so entries Ip
            // adds later show up on the list through the same list object.
            Ip mt = new Ip();
            mt.execute();
            MyThread mty = new MyThread();
            mty.start();

        }
        if (id == R.id.radio) {
            rzdelNew();
            seekBarProgress.setVisibility(View.GONE);
            btn_shuffle.setVisibility(View.GONE);
            btn_repeat.setVisibility(View.GONE);
            // Radio entries have an empty time; the seek bar, shuffle and repeat are hidden
            // because the entries are live streams.
            type = "radio";
            addAudio("http://ic7.101.ru:8000/a100?userid=0", "Авторадио", "");
            addAudio("http://ep256.hostingradio.ru:8052/europaplus256.mp3", "Европа плюс", "");
            addAudio("http://icecast.vgtrk.cdnvideo.ru/vestifm_mp3_192kbps", "Вести FM", "");
            addAudio("http://ic7.101.ru:8000/a99?userid=0&setst=0a6c9a99685bd5a8454ef8803447eced", "Energy FM", "");
            MyThread mt = new MyThread();
            mt.start();
        }
        if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);

        }

        // The drawer closes for every item, including unmatched ones.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Appends one entry; callers must attach the adapter again (MyThread or MyThreads) for the
     * list view to show it.
     */
    public static void addAudio(String patch, String title, String time) {
        //добавления аудиозаписи в список
        audio.add(new ListAudio(patch, title, time));
    }

    /**
     * Resolves the app data directory through the package manager, sets fileName and fileDir from
     * it, and loads the folder list when that file exists.
     */
    public void startopenfile() {
        // открыть и прочитать файл

        packageManager = getPackageManager();
        // If the lookup fails, dataDir stays the bare package name and the paths below are built
        // from it.
        dataDir = getPackageName();
        try {
            PackageInfo p = packageManager.getPackageInfo(dataDir, 0);
            dataDir = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PackageName", "Error Package name not found ", e);
        }
        fileName = dataDir + File.separator + filename;
        fileDir = dataDir + File.separator;
        // OpenFile runs only when the file exists; its exceptions are swallowed, which leaves
        // audio as it was.
        if (fileExists(fileName)) {
            try {
                OpenFile.main(fileDir, filename);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Path of the track at index; an index outside 0..size-1, including any index on an empty
     * list, throws IndexOutOfBoundsException.
     */
    public static String numAudio(int index) {
        return audio.get(index).getPatch();
    }

    public static int maxAudio() {
        return audio.size();
    }

    public boolean fileExists(String filename) {
        //проверка на существование файла
        Log.w("dir file ", filename);
        return new File(filename).exists();
    }

    /**
     * Stops playback, resets the title, the bar and the play icon, clears repeat and shuffle and
     * empties the list; the caller must refill audio and attach the adapter again.
     */
    public void rzdelNew() {
        ServiceMp3.stopPlaying();
        btn_play.setImageResource(R.drawable.ic_play);
        title.setText("");
        seekBarProgress.setProgress(0);
        ServiceMp3.rand = false;
        ServiceMp3.repeat = false;
        audio.clear();
    }

    /**
     * Each call starts a new JThread, and each run ends by calling seek() again after its sleep,
     * so one call starts a chain that never stops on its own.
     */
    public static void seek() {
        JThread tt = new JThread("JThread");
        // Стартуем поток
        tt.start();
    }

    static class JThread extends Thread {
        JThread(String name) {
            super(name);
        }

        public void run() {
            System.out.printf("%s started... \n", Thread.currentThread().getName());

            try {

                // The stall watchdog below reads remainingTime, so it follows the player itself
                // here, also while the bar stands still (a held thumb, or a step of a long track).
                remainingTime = ServiceMp3.mediaFileLengthInMilliseconds - ServiceMp3.mPlayer.getCurrentPosition();
                // Progress on the 0..500 scale: position 60000 of 240000 gives 0.25 * 500 = 125.
                // The float cast keeps the fraction from truncating to 0.
                int d = (int) ((float) ServiceMp3.mPlayer.getCurrentPosition() / ServiceMp3.mediaFileLengthInMilliseconds * 500.f);
                if (seek) {
                    seekBarProgress.setProgress(d);
                }
            } catch (Exception e) {

            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                System.out.println("Thread has been interrupted");
            }

            // The next thread is started before this one posts its icon update and runs the
            // watchdog, so two runs can overlap briefly.
            seek();

            System.out.printf("%s fiished... \n", Thread.currentThread().getName());
            // Refreshes the play icon on the UI thread in every cycle, so it follows changes made
            // outside the activity.
            mn.runOnUiThread(new Runnable() {
                public void run() {
                    if (ServiceMp3.isPLAYING) {
                        btn_play.setImageResource(R.drawable.ic_stop);
                    } else {
                        btn_play.setImageResource(R.drawable.ic_play);
                    }

                }
            });

            // Stall watchdog for folder playback. schetchik counts consecutive runs in which
            // remainingTime did not change.
            if (type.equals("folder") && ServiceMp3.isPLAYING) {


                // With a 300 ms sleep, 25 unchanged runs means playback has not moved for at least
                // about 7.5 s.
                if (remainingTime != lastRemainingTime) {
                    System.out.println("remainingTime!=lastRemainingTime" + lastRemainingTime + " " + remainingTime);

                    lastRemainingTime = remainingTime;
                    schetchik = 0;

                } else {
                    schetchik++;
                    System.out.println("remainingTime==lastRemainingTime" + lastRemainingTime + " " + remainingTime);

                }
                if (schetchik == 25) {
                    schetchik = 0;
                    // Setting remainingTime to 1 and lastRemainingTime to 0 makes them differ, so
                    // the next run resets the counter instead of skipping again.
                    remainingTime = 1;
                    lastRemainingTime = 0;
                    ServiceMp3.repeatNext();
                    System.out.println("ServiceMp3.repeatNext();");

                }

            }
        }
    }

    /**
     * Shows the title of the track at ServiceMp3.getPoz() by posting to the UI thread through mn.
     */
    public static class button extends Thread {
        @Override
        public void run() {
            mn.runOnUiThread(new Runnable() {
                public void run() {
                    Log.w("button", "size" + audio.size());
                    title.setText(audio.get(ServiceMp3.getPoz()).getTitle());

                }
            });

        }
    }

    /**
     * Same adapter reset as MyThread, but static and reaching the activity through mn, so code
     * without an activity instance can call it.
     */
    public static class MyThreads extends Thread {
        public void run() {
            mn.runOnUiThread(new Runnable() {
                public void run() {
                    Log.w("List", "size" + audio.size());
                    ListView lvMain = mn.findViewById(R.id.listView);
                    lvMain.setAdapter(mn.adapter);
                }
            });

        }
    }

    /**
     * Fetches the body of ipUrl, with its lines joined without separators, into filenameVk. If a
     * file of that name exists under fileDir, it passes its path to VK; otherwise it opens
     * Authorization with the login URL and that path as the target.
     */
    public class Ip extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL obj = new URL(ipUrl);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(inputLine);
                System.out.println(response.toString());

                filenameVk = response.toString();

            } catch (Exception e) {

            }
            // The name must resolve inside fileDir: a body such as "../x" resolves to a path
            // outside it and is ignored, so neither VK nor Authorization is started.
            if (filenameVk != null && isInsideDir(fileDir, filenameVk)) {
                String filename = fileDir + filenameVk;
                if (new File(filename).exists()) {
                    Log.d("MainActiviti", "Существует" + filename);
                    VK v = new VK(context);
                    v.execute("0", filename);

                } else {
                    Log.d("MainActiviti", "Не Существует" + filename);
                    Intent i = new Intent(context, Authorization.class);
                    i.putExtra("url", vkUrl + "/login?role=fast&to=YXVkaW8-&s=0");
                    i.putExtra("dir", filename);
                    context.startActivity(i);
                }

            }
            // Returns filenameVk even when the fetch failed, which is then null or the value from
            // an earlier run.
            return filenameVk;
        }

        /**
         * Compares canonical paths. An empty dir stands for ".", and the base gets a trailing
         * separator so that base "/data/app" does not accept the target "/data/app2/x".
         */
        private boolean isInsideDir(String dir, String name) {
            try {
                String base = new File(dir.isEmpty() ? "." : dir).getCanonicalPath();
                String target = new File(dir + name).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Listens for headset plug and unplug events from the first resume until the activity is
     * destroyed. Later resumes keep the one receiver.
     */
    public void onResume() {
        //BroadcastReceiver для работы с наушниками
        if (myReceiver == null) {
            myReceiver = new ServiceMp3.MusicIntentReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(myReceiver, filter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onResume registered the receiver.
        if (myReceiver != null) unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Only posts the adapter reset to the UI thread; the background thread does nothing else.
     */
    public class MyThread extends Thread {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.w("List", "size" + audio.size());
                    ListView lvMain = findViewById(R.id.listView);
                    lvMain.setAdapter(adapter);
                }
            });

        }
    }
}
