/*
 * Launcher activity whose lifecycle and event callbacks are all declared native, so their
 * behaviour lives in native code and not in Java. Static fields shared with the helper classes
 * AppEntry$1, $2 and $3 hold the activity handle, the ping URL and a flag telling whether runtime
 * classes loaded. Those helpers call back into the package-private native methods
 * loadSharedRuntimeDex, createActivityWrapper, InvokeWrapperOnCreate, launchMarketPlaceForAIR and
 * KillSelf. A static initializer first calls EntryPoint.stub and then sets the static fields to
 * their starting values.
 */
package air.agara.games.Chessmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

import np.dcc.protect.EntryPoint;

/**
 * Every overridden Activity method is native; the Java body holds only field declarations, native
 * declarations and the static initializer.
 */
public class AppEntry extends Activity
{
    private static final String LOG_TAG = "AppEntry";

    /**
     * AppEntry$3 reads this to choose between InvokeWrapperOnCreate and KillSelf; it starts false
     * in the static block.
     */
    static boolean sRuntimeClassesLoaded;
    private static DexClassLoader sDloader;
    /**
     * Static, so it outlives any single activity instance; it starts null in the static block.
     */
    private static Object sAndroidActivityWrapper;
    private static Class<?> sAndroidActivityWrapperClass;
    /**
     * Passed by AppEntry$1 and AppEntry$2 to PingAndExit; it starts null in the static block.
     */
    static AppEntry sThis;
    
    /**
     * Resource names in type.name form, matching fields of R's nested classes, such as
     * title_adobe_air in R.string.
     */
    private static final String RESOURCE_TITLE_ADOBE_AIR = "string.title_adobe_air";
    private static final String RESOURCE_BUTTON_INSTALL = "string.button_install";
    private static final String RESOURCE_BUTTON_EXIT = "string.button_exit";
    private static final String RESOURCE_TEXT_RUNTIME_REQUIRED = "string.text_runtime_required";
    /**
     * Concatenation gives the fully qualified name of this package's R class,
     * air.agara.games.Chessmaster.R.
     */
    private static final String RESOURCE_CLASS = "air." + "agara.games.Chessmaster" + ".R";
	
	/**
	 * Called by AppEntry$3 when the runtime classes did not load.
	 */
	static native void KillSelf();
	
	private static String RUNTIME_PACKAGE_ID;

	/**
	 * Read by both dialog helpers as the ping URL; it is set only in the static block.
	 */
	static String AIR_PING_URL;

	// the protection stub runs before the fields are assigned
	static
	{
	    EntryPoint.stub(20);
		// These resets repeat the Java defaults, since none of these fields has an initializer of
		// its own.
		sRuntimeClassesLoaded = false;
		sAndroidActivityWrapper = null;
		sThis = null;
		// Assigned here instead of as constants, so they take their values only after the stub
		// call above.
		RUNTIME_PACKAGE_ID = "com.adobe.air";
		AIR_PING_URL = "https://airdownload2.adobe.com/air?";
	}

	private native boolean loadCaptiveRuntimeClasses();
	private native boolean isRuntimeInstalled();

	// native interface to view
	private native void showDialog(int id, String appName, int first, int second);
	private native void showRuntimeNotInstalledDialog();
	
	private native boolean isRuntimeOnExternalStorage();
	private native void showRuntimeOnExternalStorageDialog();
	
	private native void registerForNotifications();
	private native void BroadcastIntent(String dataType, String url);
	
	/**
	 * Package-private and final so the helper classes in this package can call them; AppEntry$3
	 * calls this before createActivityWrapper.
	 */
	final native void loadSharedRuntimeDex();
	/**
	 * AppEntry$3 passes false here.
	 */
	final native void createActivityWrapper(boolean fromDialog);
	
	private native void launchAIRService();
	
	/**
	 * Varargs, so callers pass the target method's arguments as a flat list and get the result
	 * back as Object.
	 */
	private native Object InvokeMethod(Method method, Object... params);
	final native void InvokeWrapperOnCreate();
	
	/**
	 * Called by AppEntry$1 before it pings and exits.
	 */
	final native void launchMarketPlaceForAIR();

	/**
	 * Android requires super.onCreate and the other lifecycle supers to be called, so with these
	 * declared native that duty falls on the native code.
	 */
	@Override
    public native void onCreate(Bundle savedInstanceState);
	@Override
    public native void onResume();
	@Override
    public native void onPause();
	@Override
	public native void onDestroy();
	@Override
	public native void onRestart();
    @Override
    public native void onStart();
    @Override
    public native void onStop();
	/**
	 * Both onCreateDialog overloads are native, so dialog ids are resolved in native code.
	 */
	@Override
	protected native Dialog onCreateDialog(int id);
	@Override
	protected native Dialog onCreateDialog(int id, Bundle args);

	@Override
	public native boolean onTouchEvent (MotionEvent ev);
	@Override
    public native boolean onOptionsItemSelected(MenuItem item);
	@Override
	public native boolean onCreateOptionsMenu(Menu menu);

	/**
	 * Overriding the dispatch methods puts native code ahead of per-event callbacks such as
	 * onKeyDown, which the platform reaches only through dispatch.
	 */
	@Override
	public native boolean dispatchGenericMotionEvent(MotionEvent event);
	@Override
	public native boolean dispatchKeyEvent(KeyEvent event);
	@Override
	public native void finishActivityFromChild(Activity child, int requestCode);
	@Override
	public native void finishFromChild(Activity child);
	@Override
	protected native void onActivityResult(int requestCode, int resultCode, Intent data);
	@Override
	protected native void onApplyThemeResource(Resources.Theme theme, int resid, boolean first);
	@Override
	public native void onAttachedToWindow();
	@Override
	public native void onBackPressed();
	@Override
	protected native void onChildTitleChanged(Activity childActivity, CharSequence title);
	@Override
	public native void onConfigurationChanged(Configuration newConfig);
	@Override
	public native void onContentChanged();
	@Override
	public native boolean onContextItemSelected(MenuItem item);
	@Override
	public native void onContextMenuClosed(Menu menu);
	@Override
	public native void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
	@Override
	public native CharSequence onCreateDescription();
	@Override
	public native boolean onCreatePanelMenu(int featureId, Menu menu);
	@Override
	public native View onCreatePanelView(int featureId);
	@Override
	public native boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);
	@Override
	public native View onCreateView(String name, Context context, AttributeSet attrs);
	@Override
	public native void onDetachedFromWindow();
	@Override
	public native boolean onKeyDown(int keyCode, KeyEvent event);
	@Override
	public native boolean onKeyLongPress(int keyCode, KeyEvent event);
	@Override
	public native boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);
	@Override
	public native boolean onKeyUp(int keyCode, KeyEvent event);
	@Override
	public native void onLowMemory();
	@Override
	public native boolean onMenuItemSelected(int featureId, MenuItem item);
	@Override
	public native boolean onMenuOpened(int featureId, Menu menu);
	@Override
	protected native void onNewIntent(Intent intent);
	@Override
	public native void onOptionsMenuClosed(Menu menu);
	@Override
	public native void onPanelClosed(int featureId, Menu menu);
	@Override
	protected native void onPostCreate(Bundle savedInstanceState);
	@Override
	protected native void onPostResume();
	@Override
	protected native void onPrepareDialog(int id, Dialog dialog);
	@Override
	protected native void onPrepareDialog(int id, Dialog dialog, Bundle args);
	@Override
	public native boolean onPrepareOptionsMenu(Menu menu);
	@Override
	public native boolean onPreparePanel(int featureId, View view, Menu menu);
	/**
	 * Receives the platform's result after a runtime permission request; handling is native like
	 * every other callback.
	 */
	@Override
	public native void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	@Override
	protected native void onRestoreInstanceState(Bundle savedInstanceState);
	@Override
	public native Object onRetainNonConfigurationInstance();
	@Override
	protected native void onSaveInstanceState(Bundle outState);
	@Override
	public native boolean onSearchRequested();
	@Override
	protected native void onTitleChanged(CharSequence title, int color);
	@Override
	public native boolean onTrackballEvent(MotionEvent event);
	@Override
	public native void onUserInteraction();
	@Override
	protected native void onUserLeaveHint();
	@Override
	public native void onWindowAttributesChanged(WindowManager.LayoutParams params);
	@Override
	public native void onWindowFocusChanged(boolean hasFocus);
	
}
