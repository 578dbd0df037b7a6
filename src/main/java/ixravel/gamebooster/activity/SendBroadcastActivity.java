/*
 * Copies the "gamebooster" and "numberOfGames" extras from the launching intent into a local
 * broadcast with action GAMEBOOSTERDATA, then finishes at once. Missing extras become false and 0.
 * LocalBroadcastManager delivers only to receivers registered in this process.
 */
package ixravel.gamebooster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class SendBroadcastActivity extends BaseBoosterActivity
{
  public static final String GAMEBOOSTERDATA = "com.ixravel.thecleaner.GAMEBOOSTER_DATA";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    boolean gamebooster =  intent.getBooleanExtra("gamebooster", false);
    int numberOfGames = intent.getIntExtra("numberOfGames", 0);

    Intent sendGameboosterIntent = new Intent(GAMEBOOSTERDATA);
    sendGameboosterIntent.putExtra("gamebooster", gamebooster);
    sendGameboosterIntent.putExtra("numberOfGames", numberOfGames);

    LocalBroadcastManager.getInstance(this).sendBroadcast(sendGameboosterIntent);

    finish();


  }



}
