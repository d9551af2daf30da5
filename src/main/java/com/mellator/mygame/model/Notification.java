/*
 * Holds counters and a title and text three times over: the plain pair and the pairs ending in Hi
 * and Mr, each with its own getter. Any key absent from the answer stays null, or 0 for the
 * counters.
 */
package com.mellator.mygame.model;

/**
 * Data holder for the current notification in three languages, filled by Gson from /notifications.
 */
public class Notification {
    int id;
    int likes;
    int onlineCount;
    String title;
    String text;
    String titleHi;
    String textHi;
    String titleMr;
    String textMr;

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTitleHi() {
        return titleHi;
    }

    public String getTextHi() {
        return textHi;
    }

    public String getTitleMr() {
        return titleMr;
    }

    public String getTextMr() {
        return textMr;
    }
}
