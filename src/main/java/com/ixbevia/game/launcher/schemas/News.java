/*
 * Public fields named as the keys of one story in the config's news list.
 */
package com.ixbevia.game.launcher.schemas;

public class News {
    public String button;
    public String description;
    public String image_url;
    public String link;
    public String title;
}
