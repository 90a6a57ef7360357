/*
 * Holds an XML field's text as a plain string, which appendXml and nextXml carry.
 */
package com.evtera;

public class TutXml {

    private String str;

    public TutXml(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
