/*
 * One entry of money or coin history, as listed by moneyHistory and coinHistory.
 */
package com.bravevia.solution.model;

public class History {

    String from;
    int amount;
    String date;
    String status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        // An empty status reads as null, so callers can test only for null.
        return status==null||status.isEmpty()?null:status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
