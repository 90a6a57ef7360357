package com.evtera;

public class TutXml {

    private String str;

    public TutXml(String s) {
        str = s;
    }

    public String getStr() {
        return str;
    }
}
