package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK (not served): the web page to share, under the one-letter names
 * the app calls: b(title), a(description), a(thumb).
 */
public class j {
    private String url;
    private String title;
    private String description;
    private UMImage thumb;

    public j(String url) {
        this.url = url;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(String description) {
        this.description = description;
    }

    public void a(UMImage thumb) {
        this.thumb = thumb;
    }
}
