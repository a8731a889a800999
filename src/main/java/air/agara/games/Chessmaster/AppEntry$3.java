/*
 * Service connection that, once connected, unbinds at once, loads the shared runtime code and
 * builds the activity wrapper. It then runs the wrapper's creation step if
 * AppEntry.sRuntimeClassesLoaded is set, and otherwise calls AppEntry.KillSelf.
 */
package air.agara.games.Chessmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AppEntry$3 implements ServiceConnection
{
  final AppEntry entry;

  AppEntry$3(AppEntry entry)
  {
    this.entry = entry;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    // Unbinding first means the connection only signals that the service came up; the binder
    // passed in is never used.
    entry.unbindService(this);
    entry.loadSharedRuntimeDex();
    entry.createActivityWrapper(false);
    // The flag is read after the two native calls above, so the order of these steps must be kept.
    if (AppEntry.sRuntimeClassesLoaded)
    {
      entry.InvokeWrapperOnCreate();
    }
    else
    {
      AppEntry.KillSelf();
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name) {}
}
