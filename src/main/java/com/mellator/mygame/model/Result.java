/*
 * Exposes a game's id, name, open and close values and creation time as text; createdAt keeps the
 * server's string, which Utils.isoToDateString can turn into a local day.
 */
package com.mellator.mygame.model;

/**
 * Data holder for one game's result of a day, filled by Gson from /result; closeValue is null until declared.
 */
public class Result {
    int gameId;
    String game;
    String openValue;
    String closeValue;
    String createdAt;

    public int getGameId() {
        return gameId;
    }

    public String getGame() {
        return game;
    }

    public String getOpenValue() {
        return openValue;
    }

    public String getCloseValue() {
        return closeValue;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
