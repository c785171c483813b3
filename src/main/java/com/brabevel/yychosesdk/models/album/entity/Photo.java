// Photo: one picked item (picture, GIF or video); path is the local copy in the app's cache.
package com.brabevel.yychosesdk.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
