package com.melrator.www.http;

public class ServerPath {
    //服务器地址
     public static final String PATH = "http://203.0.113.10:8888/program/";

    public static final String DEVICEPATH = "http://203.0.113.10:8888/device/";

}
