/*
 * Holds eight text fields, one per payment or contact detail, each read through a getter only.
 * With no annotations, Gson matches each JSON key to the field of the same name, and any key
 * absent from the answer leaves its field null.
 */
package com.mellator.mygame.model;

/**
 * Data holder for the payment and contact details, filled by Gson from /gameSettings.
 */
public class GameSetting {
    String whatsapp;
    String paytm;
    String phonePay;
    String googlePay;
    String upi;
    String accountName;
    String accountNo;
    String accountIFSC;

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getPaytm() {
        return paytm;
    }

    public String getPhonePay() {
        return phonePay;
    }

    public String getGooglePay() {
        return googlePay;
    }

    public String getUpi() {
        return upi;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountIFSC() {
        return accountIFSC;
    }
}
