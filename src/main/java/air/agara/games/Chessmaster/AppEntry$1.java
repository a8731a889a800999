/*
 * Handles a dialog button click by calling the activity's store-launch method, then
 * InstallOfferPingUtils.PingAndExit with the shared activity and ping URL.
 */
package air.agara.games.Chessmaster;

import android.content.DialogInterface;

import com.adobe.air.InstallOfferPingUtils;

class AppEntry$1 implements DialogInterface.OnClickListener
{
  final AppEntry entry;

  AppEntry$1(AppEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    entry.launchMarketPlaceForAIR();
    // The first flag is true here but false in the cancel path of AppEntry$2; the other two flags
    // are the same in both.
    InstallOfferPingUtils.PingAndExit(AppEntry.sThis, AppEntry.AIR_PING_URL, true, false, true);
  }
}
