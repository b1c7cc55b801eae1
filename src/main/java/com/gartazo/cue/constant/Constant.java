package com.gartazo.cue.constant;

public class Constant {

    /** The backend's base URL; the system property cue.server.url points it elsewhere. */
    public static final String SERVER_URL = System.getProperty("cue.server.url", "http://127.0.0.1:8080/");
}
