/*
 * Holds one reply with its author, text, time, likes and nested replies; equals compares only rid,
 * so list lookups match replies by id.
 */
package com.lormevio.xiucheche.ui;

import java.util.ArrayList;

public class Reply {
    public int rid;
    public int replys;
    public String info;
    public String nickname;
    public String time;
    public int likes;

    @Override
    public boolean equals(Object o) {
        if (o instanceof Reply) {
            return ((Reply) o).rid==this.rid;
        }
        return false;
    }

    public String avatar_url;
    public ArrayList<Reply> list_reply2;
    public boolean islike;

}
