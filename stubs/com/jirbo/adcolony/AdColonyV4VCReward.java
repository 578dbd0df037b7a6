/*
 * Stand-in for the AdColony SDK's reward of a watched video (see AdColony).
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private final int amount;

    AdColonyV4VCReward(int amount) {
        this.amount = amount;
    }

    public int amount() {
        return amount;
    }
}
