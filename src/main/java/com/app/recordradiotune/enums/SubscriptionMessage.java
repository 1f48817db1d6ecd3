/*
 * Six plain constants, from RecordingsMax to Chromecast, with no fields.
 */
package com.app.recordradiotune.enums;

public enum SubscriptionMessage {
    RecordingsMax,FavouritesMax,AddStation,SupportDeveloper,GenreSearch,Chromecast
}
