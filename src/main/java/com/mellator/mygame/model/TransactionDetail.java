/*
 * Holds a bid's game, time, result and amount with its list of Bid entries. getBidDetails returns
 * the stored list itself, and a missing key leaves that list null rather than empty.
 */
package com.mellator.mygame.model;

import java.util.List;

/**
 * Data holder for one placed bid and its numbers, filled by Gson from /bids; result is null until declared.
 */
public class TransactionDetail {
    String game;
    String createdAt;
    String result;
    int totalAmount;
    List<Bid> bidDetails;

    public String getGame() {
        return game;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getResult() {
        return result;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public List<Bid> getBidDetails() {
        return bidDetails;
    }
}
