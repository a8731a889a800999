/*
 * Runs AppEntry under Robolectric and checks the lines the wrapper stub logs under its tag. The
 * tests cover the wrapper's creation, its lifecycle and key callbacks, and a second route through
 * the service connection once an installed runtime exists. Every runtimeLog() call reads the log
 * afresh, so it sees all lines logged so far.
 */
package air.agara.games.Chessmaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The runtime stand-in is on this run's class path: the app's own class loader finds it. */
@RunWith(RobolectricTestRunner.class)
public class BundledRuntimeTest {
  private static List<String> runtimeLog() {
    return ShadowLog.getLogsForTag("AndroidActivityWrapper").stream().map(item -> item.msg).collect(Collectors.toList());
  }

  @Test
  public void onCreateCreatesTheWrapperAndRunsItsOnCreate() {
    AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
    // indexOf gives -1 for a missing line, so onCreate at index 0 would pass even without the
    // constructor line; the next assertion closes that gap, and the whole log is the failure
    // message.
    assertTrue(runtimeLog().toString(), runtimeLog().indexOf("onCreate") > runtimeLog().indexOf("new " + activity + " false"));
    assertTrue(runtimeLog().contains("new " + activity + " false"));
    assertSame(activity, AppEntry.sThis);
  }

  @Test
  public void callbacksReachTheWrapperWhileActivityStillActs() {
    // setup() runs create, start and resume before pause(), so onPause should already be logged.
    ActivityController<AppEntry> controller = Robolectric.buildActivity(AppEntry.class).setup().pause();
    assertTrue(runtimeLog().contains("onPause"));
    assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    assertTrue(runtimeLog().contains("onKeyDown " + KeyEvent.KEYCODE_A));
    controller.get().onBackPressed();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void serviceConnectionRunsTheInstalledRuntimesWrapper() {
    AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
    // Flags 0 leave the runtime off external storage. Resetting sRuntimeClassesLoaded and clearing
    // the log make the onCreate checked below come only from the connection callback, not from
    // setup().
    shadowOf(activity.getPackageManager()).installPackage(InstalledRuntimeTest.runtime(0));
    AppEntry.sRuntimeClassesLoaded = false;
    ShadowLog.clear();
    new AppEntry$3(activity).onServiceConnected(null, null);
    assertTrue(runtimeLog().contains("onCreate"));
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
  }
}
