/*
 * Holds one list entry: its path, its title and its time text, which Adapter reads as milliseconds
 * or seconds depending on the list type.
 */
package nortavan.me.nortavan.SaveClass;

public class ListAudio {

    private String patch;
    private String title;
    private String time;

    public ListAudio(String patch, String title, String time){
        this.patch = patch;
        this.title = title;
        this.time = time;
    }

    public String getPatch() {
        return patch;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {return time;}


    public String setPatch() {
        return patch;
    }

    public String setTitle() {
        return title;
    }


}
