/*
 * Holds one bid's values, with a getter and setter per field and no other logic. Ten fields are
 * strings, including the winner flag and the win amount, so callers must parse them. Only amount
 * is an int. The fields are package-private. An unset string stays null, and an unset amount stays
 * 0.
 */
package com.mellator.mygame.model;

public class Bid {
    String gameType;
    /**
     * Kept as text rather than a boolean, so its meaning depends on the string the caller stores.
     */
    String isWinner;
    String winAmount;
    String resultStatus;
    String gameTypeId;
    String bidType;
    /**
     * Open and close each have a single-number field and a number field, and the four are set
     * independently.
     */
    String numberSingleOpen;
    String numberOpen;
    String numberSingleClose;
    String numberClose;
    /**
     * This is the only numeric field, and it defaults to 0 when never set.
     */
    int amount;

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getIsWinner() {
        return isWinner;
    }

    public void setIsWinner(String isWinner) {
        this.isWinner = isWinner;
    }

    public String getWinAmount() {
        return winAmount;
    }

    public void setWinAmount(String winAmount) {
        this.winAmount = winAmount;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getGameTypeId() {
        return gameTypeId;
    }

    public void setGameTypeId(String gameTypeId) {
        this.gameTypeId = gameTypeId;
    }

    public String getBidType() {
        return bidType;
    }

    public void setBidType(String bidType) {
        this.bidType = bidType;
    }

    public String getNumberSingleOpen() {
        return numberSingleOpen;
    }

    public void setNumberSingleOpen(String numberSingleOpen) {
        this.numberSingleOpen = numberSingleOpen;
    }

    public String getNumberOpen() {
        return numberOpen;
    }

    public void setNumberOpen(String numberOpen) {
        this.numberOpen = numberOpen;
    }

    public String getNumberSingleClose() {
        return numberSingleClose;
    }

    public void setNumberSingleClose(String numberSingleClose) {
        this.numberSingleClose = numberSingleClose;
    }

    public String getNumberClose() {
        return numberClose;
    }

    public void setNumberClose(String numberClose) {
        this.numberClose = numberClose;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
