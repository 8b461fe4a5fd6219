/*
 * Plain data holder for one repair-shop entry in a list, filled field by field through its public
 * fields; the list fields stay null until assigned.
 */
package com.lormevio.xiucheche.ui;

import java.util.ArrayList;

/**
 * 修理厂列表中的一项
 */
public class StoreItem {
    public int id;
    public String name;
    public String score;
    public String order_size;
    public String address;
    public String icon;
    public String distance;
    public String locationX;
    public String locationY;
    public ArrayList<String> service_type;
    public ArrayList<String> list_vehicle_logo;
    public boolean has_rescue;
    public boolean is_three_auth;

    public StoreItem() {
    }
}
