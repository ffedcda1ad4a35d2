/*
 * Binds a list of ListAudio entries to rows of the audio_item layout and turns a tap on a row into
 * a play request. getView reuses the recycled row when one is given, fills the title and a time
 * text chosen by MainActivity.type, and sets a click listener. That listener sends the row
 * position and the entry's path to ServiceMp3 as the "poz" and "patch" extras, and the service
 * then loads that path or, if it is already the current one, toggles pause and play. The adapter
 * keeps the caller's ArrayList itself, so count and items follow changes to that list.
 */
package nortavan.me.nortavan.AdapterList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nortavan.me.nortavan.MainActivity;
import nortavan.me.nortavan.R;
import nortavan.me.nortavan.SaveClass.ListAudio;
import nortavan.me.nortavan.ServiceMp3;

public class Adapter extends BaseAdapter {
    Context ctx;
    private LayoutInflater lInflater;
    ArrayList<ListAudio> objects;
    private static String TAG = "Adapter";

    public Adapter(Context context, ArrayList<ListAudio> audio) {
        ctx = context;
        objects = audio;
        lInflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different entry once the list order
        // changes.
        return position;
    }

    private ListAudio getListAudio(int position) {
        return ((ListAudio) getItem(position));
    }

    /**
     * Formats a millisecond count as mm:ss, e.g. 185000 gives 185 s, so 3 minutes and 5 seconds,
     * "03:05"; minutes are not capped and print in full past 99.
     */
    private String getTimex(Long s){
        Long minutes = (s / 1000)  / 60;
        Long second = (s / 1000) % 60;
        String xs, xm;
        if(minutes < 10) xm = "0" + minutes; else xm = String.valueOf(minutes);
        if(second < 10) xs = "0" + second; else xs = String.valueOf(second);
        return  xm + ":" + xs;
    }

    /**
     * Same format from a count of seconds: 125 gives 2 minutes and 5 seconds, "02:05".
     */
    private String getTimeVk(Long x){
        Long second = x % 60;
        Long minutes = x / 60;
        String xs, xm;
        if(minutes < 10) xm = "0" + minutes; else xm = String.valueOf(minutes);
        if(second < 10) xs = "0" + second; else xs = String.valueOf(second);
        return  xm + ":" + xs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ListAudio p = getListAudio(position);

        // используем созданные, но не используемые view
        if (view == null) {
            view = lInflater.inflate(R.layout.audio_item, parent, false);
        }
        TextView title = view.findViewById(R.id.audio_title);
        TextView time = view.findViewById(R.id.time);
        ImageView artwork = view.findViewById(R.id.iv_artwork);
        RelativeLayout rl = view.findViewById(R.id.iv_rl);

        if(title!= null)
            title.setText(p.getTitle());
        if(time!= null){
            // The time text depends on the list type. Folder entries must hold a decimal
            // millisecond count and VK entries a count of seconds, or Long.valueOf throws.
            if(MainActivity.type.equals("radio"))time.setText("live");
            if(MainActivity.type.equals("folder"))time.setText(getTimex(Long.valueOf(p.getTime())));
            if(MainActivity.type.equals("vk"))time.setText(getTimeVk(Long.valueOf(p.getTime())));
        }

        // The listener captures this call's position and entry, so a recycled row gets a new
        // listener on each bind and plays the entry it now shows.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentMyIntentService = new Intent(ctx, ServiceMp3.class);
                ctx.startService(intentMyIntentService.putExtra("poz", position).putExtra("patch", p.getPatch()));
                // Set here as well as by the service, which also records the position when it
                // loads a new path.
                MainActivity.thisAudio = position;
            }
        });

        return view;
    }
}
