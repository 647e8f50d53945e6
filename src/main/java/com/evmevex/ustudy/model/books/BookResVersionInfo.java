/*
 * Wraps a status code and a nested static version string, which getVersion reads directly, so data
 * must be non-null.
 */
package com.evmevex.ustudy.model.books;

public class BookResVersionInfo {

    public int code;
    public BookResVersion data;

    public static class BookResVersion {
        public String staticVersion;
    }

    public String getVersion() {
        return data.staticVersion;
    }
}
