/*
 * Holds one station as a serializable value. It is built empty and filled through setters, built
 * with just an id to match a favourite for removal, or built with the full set of fields to store
 * one. audioRecording marks a saved recording, which the player plays from its stored file instead
 * of streaming.
 */
package com.app.recordradiotune.models;

import java.io.Serializable;

/**
 * A station of a feed, a favourite row or a saved recording (audioRecording true, its date as
 * duration).
 */
public class ItemRadio implements Serializable {

    /**
     * A numeric id separate from radio_id, set only through setId.
     */
    private int id;
    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    /**
     * This field is public and has no setter, so callers assign it directly. For a recording it
     * holds the date shown instead of a length.
     */
    public String duration;
    /**
     * False by default, so every station built by these constructors counts as a stream until
     * setAudioRecording(true) is called.
     */
    private boolean audioRecording = false;

    public ItemRadio() {
    }

    /**
     * Only radio_id is set, which is all that a removal by id needs.
     */
    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isAudioRecording() {
        return audioRecording;
    }

    public void setAudioRecording(boolean audioRecording) {
        this.audioRecording = audioRecording;
    }
}
