/*
 * Launches AppEntry with no runtime package, one on external storage, or one installed normally,
 * then checks the dialog, the ping the InstallOfferPingUtils stub logs, and the AIR service
 * binding. launch() installs the optional package before setup() and returns the newest dialog;
 * click() presses a button, drains the main looper, and checks the first ping and that the
 * activity finishes.
 */
package air.agara.games.Chessmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** No runtime is bundled on this run's class path: AppEntry turns to the installed one. */
@RunWith(RobolectricTestRunner.class)
public class InstalledRuntimeTest {
  /**
   * The flags go straight into applicationInfo.flags, so FLAG_EXTERNAL_STORAGE marks the package
   * as on external storage and 0 as a normal install; BundledRuntimeTest reuses this.
   */
  static PackageInfo runtime(int flags) {
    PackageInfo runtime = new PackageInfo();
    runtime.packageName = "com.adobe.air";
    runtime.applicationInfo = new ApplicationInfo();
    runtime.applicationInfo.packageName = runtime.packageName;
    runtime.applicationInfo.sourceDir = "/data/app/com.adobe.air/base.apk";
    runtime.applicationInfo.flags = flags;
    return runtime;
  }

  /**
   * A null runtime installs nothing. The result is null when no dialog was shown, as in the
   * normal-install test.
   */
  private static AlertDialog launch(PackageInfo runtime) {
    if (runtime != null) {
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(runtime);
    }
    Robolectric.buildActivity(AppEntry.class).setup();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog dialog, int button, String ping) {
    dialog.getButton(button).performClick();
    // Idling the main looper runs work the click posted before the ping and finishing are checked.
    shadowOf(Looper.getMainLooper()).idle();
    // Only the first ping logged is compared, in the stub's form: the URL plus the three flags
    // joined by spaces.
    assertEquals(AppEntry.AIR_PING_URL + ping, ShadowLog.getLogsForTag("InstallOfferPingUtils").get(0).msg);
    assertTrue(AppEntry.sThis.isFinishing());
  }

  @Test
  public void noRuntimeOffersInstallOrExit() {
    AlertDialog dialog = launch(null);
    assertEquals("Runtime", shadowOf(dialog).getTitle().toString());
    assertTrue(shadowOf(dialog).getMessage().toString().contains(" needs a runtime"));
    assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    // Install differs from Exit only in the first flag.
    click(dialog, AlertDialog.BUTTON_POSITIVE, " true false true");
    Intent store = shadowOf(AppEntry.sThis).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.adobe.air", store.getDataString());
  }

  @Test
  public void exitPingsWithoutTheStore() {
    click(launch(null), AlertDialog.BUTTON_NEGATIVE, " false false true");
    assertNull(shadowOf(AppEntry.sThis).getNextStartedActivity());
  }

  @Test
  public void cancelPingsAsExitDoes() {
    // Cancelling sends the same flags as Exit; finishing is not checked here.
    launch(null).cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AppEntry.AIR_PING_URL + " false false true", ShadowLog.getLogsForTag("InstallOfferPingUtils").get(0).msg);
  }

  @Test
  public void runtimeOnExternalStorageOffersOnlyExit() {
    AlertDialog dialog = launch(runtime(ApplicationInfo.FLAG_EXTERNAL_STORAGE));
    assertTrue(shadowOf(dialog).getMessage().toString().contains("external storage"));
    // The Install button is hidden, not removed, so getButton still returns it.
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
  }

  @Test
  public void installedRuntimeIsBoundThenUnboundAndTheProcessEndsWithoutItsClasses() {
    // A normally installed runtime brings no dialog; AppEntry addresses the runtime's AIRService
    // instead.
    assertNull(launch(runtime(0)));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.adobe.air.AIRService", service.getComponent().getClassName());
    assertEquals("com.adobe.air", service.getComponent().getPackageName());
    // Draining the looper lets the connection run. Without the wrapper classes on this class path,
    // it unbinds once and kills its own process.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }
}
