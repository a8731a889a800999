/*
 * Handles both cancelling a dialog and clicking one of its buttons by calling
 * InstallOfferPingUtils.PingAndExit with the shared activity and ping URL, without opening the
 * store first.
 */
package air.agara.games.Chessmaster;

import android.content.DialogInterface;

import com.adobe.air.InstallOfferPingUtils;

class AppEntry$2 implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
  final AppEntry entry;

  AppEntry$2(AppEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Unlike AppEntry$1, no store launch comes first and the first flag is false.
    InstallOfferPingUtils.PingAndExit(AppEntry.sThis, AppEntry.AIR_PING_URL, false, false, true);
  }

  /**
   * The Exit button exits as cancelling does.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    onCancel(dialog);
  }
}
