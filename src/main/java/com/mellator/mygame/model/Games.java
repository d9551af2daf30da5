/*
 * Exposes one market's fields read-only; a key missing from the answer leaves id at 0, working
 * false and the texts null.
 */
package com.mellator.mygame.model;

/**
 * Data holder for one market, filled by Gson from /games; times are "HH:mm:ss".
 */
public class Games {
    int id;
    String name;
    String openTime;
    String closeTime;
    boolean working;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public boolean isWorking() {
        return working;
    }
}
