package com.adobe.air;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AIR runtime's install-offer ping: logs the ping and finishes the activity.
 * No network.
 */
public class InstallOfferPingUtils
{
  public static void PingAndExit(Activity activity, String url, boolean first, boolean second, boolean third)
  {
    Log.i("InstallOfferPingUtils", url + " " + first + " " + second + " " + third);
    if (activity != null)
    {
      activity.finish();
    }
  }
}
