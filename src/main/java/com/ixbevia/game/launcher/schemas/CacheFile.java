/*
 * Public fields named as the keys of one file entry in the config's unzip list.
 */
package com.ixbevia.game.launcher.schemas;

public class CacheFile {
    public String name;
    public String path;
    public int size;
    public String url;
}
