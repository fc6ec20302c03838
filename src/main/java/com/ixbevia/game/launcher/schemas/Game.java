/*
 * Public fields named as the keys of the config's game node: download addresses, the update switch
 * and version numbers.
 */
package com.ixbevia.game.launcher.schemas;

public class Game {
    public String cache_url;
    public boolean enable_update;
    public int files_count;
    public String launcher_url;
    public String samp_url;
    public String settings_file_url;
    public int space_available;
    public int version_game;
    public int version_launcher;
    public int version_samp;
}
