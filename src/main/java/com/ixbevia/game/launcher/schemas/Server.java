/*
 * Public fields named as the keys of one entry in the config's server list.
 */
package com.ixbevia.game.launcher.schemas;

public class Server {
    public boolean double_exp;
    public String image_url;
    public int max_online;
    public String name;
    public int online;
    public boolean shipping;
    public boolean update;
}
