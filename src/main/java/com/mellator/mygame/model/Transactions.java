/*
 * Holds one wallet entry's description, time and credit, debit and balance amounts as ints; a
 * missing key leaves a number at 0, which is also what bidId holds for entries without a bid.
 */
package com.mellator.mygame.model;

/**
 * Data holder for one wallet transaction, filled by Gson from /transactions; bidId is 0 when no bid belongs to it.
 */
public class Transactions {
    String description;
    String createdAt;
    int credit;
    int debit;
    int balance;
    int bidId;

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCredit() {
        return credit;
    }

    public int getDebit() {
        return debit;
    }

    public int getBalance() {
        return balance;
    }

    public int getBidId() {
        return bidId;
    }
}
