/*
 * Plain data object for one recording: an id, a name, image and audio file names, and a recorded
 * time. Every field is public, so callers may go through the getters and setters or touch the
 * fields directly.
 */
package com.app.recordradiotune.models;

/**
 * Recording Object - this is the data object
 *
 */
public class Recording
{
    public int id;
    public String name;
    public String imagename;
    public String audiofilename;
    @Deprecated
    public String kitname;
    public long dateRecorded;


    /**
     * Leaves the id and date at zero and every string null, for filling through the setters.
     */
    public Recording() {

    }

    /**
     * Parameter order differs from field order: kitname comes before audiofilename, so positional
     * arguments must follow this signature and not the field list.
     */
    public Recording(int id, String name, String imagename, String kitname, String audiofilename, long dateRecorded) {
        this.id = id;
        this.name = name;
        this.imagename = imagename;
        this.kitname = kitname;
        this.dateRecorded = dateRecorded;
        this.audiofilename = audiofilename;
    }

    public String getAudiofilename() {
        return audiofilename;
    }

    public long getDateRecorded() {
        return dateRecorded;
    }

    public int getId() {
        return id;
    }

    public String getImagename() {
        return imagename;
    }

    @Deprecated
    public String getKitname() {
         return kitname;
    }

    public String getName() {
         return name;
    }

    public void setAudiofilename(String audiofilename) {
        this.audiofilename = audiofilename;
    }

    public void setDateRecorded(long dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    @Deprecated
    public void setKitname(String kitname) {
        this.kitname = kitname;
    }

    public void setName(String name) {
        this.name = name;
    }
}
