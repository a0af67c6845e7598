/*
 * Serializable holder for the raw device code, which the services salt and hash into the
 * device_code query parameter.
 */
package com.melrator.www.main.mode.dao;

import java.io.Serializable;

public class MainRequestBean implements Serializable {

    String device_code;

    public String getDevice_code() {
        return device_code;
    }

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

}
