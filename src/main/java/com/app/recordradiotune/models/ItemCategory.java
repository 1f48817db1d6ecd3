package com.app.recordradiotune.models;

/**
 * A country of the countries feed, filled by Gson from its keys.
 */
public class ItemCategory {

    private String cid;
    private String category_name;
    private String category_image;
    private String number_of_stations;

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getNumber_of_stations() {
        return number_of_stations;
    }
}
