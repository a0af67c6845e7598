package com.melrator.www.http;

public class ServerPath {
    //服务器地址, from the system property melrator.server where it is set
    public static final String SERVER = System.getProperty("melrator.server", "http://203.0.113.10:8888");

     public static final String PATH = SERVER + "/program/";

    public static final String DEVICEPATH = SERVER + "/device/";

}
