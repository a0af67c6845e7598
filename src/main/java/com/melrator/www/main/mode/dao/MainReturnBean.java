/*
 * Serializable holder of five string values, each with a getter and a setter. The fields are
 * package-private, so classes in this package can read them directly. Every value is a string,
 * screenNum included, and stays null until set.
 */
package com.melrator.www.main.mode.dao;

import java.io.Serializable;

public class MainReturnBean implements Serializable {

    String material;
    String pattern;
    String screenNum;
    String resolution;
    String list;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getScreenNum() {
        return screenNum;
    }

    public void setScreenNum(String screenNum) {
        this.screenNum = screenNum;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
