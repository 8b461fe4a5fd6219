/*
 * Plain holder for a car type: a numeric id and its name.
 */
package com.lormevio.xiucheche.obj;

/**
 * 车型
 */

public class CarType {
    public int id;
    public String name;
}
