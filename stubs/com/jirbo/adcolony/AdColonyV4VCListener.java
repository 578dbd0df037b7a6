/*
 * Stand-in for the AdColony SDK's listener of video rewards (see AdColony).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
