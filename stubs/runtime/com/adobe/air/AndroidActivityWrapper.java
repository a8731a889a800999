package com.adobe.air;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Stand-in for the AIR runtime, the engine that runs the game: logs what it receives. Compiled
 * apart from the app's classes, so that only a bundled-runtime run has it on its class path.
 */
public class AndroidActivityWrapper
{
  private static final String LOG_TAG = "AndroidActivityWrapper";

  public AndroidActivityWrapper(Activity activity, boolean fromDialog)
  {
    Log.i(LOG_TAG, "new " + activity + " " + fromDialog);
  }

  public void onCreate()
  {
    Log.i(LOG_TAG, "onCreate");
  }

  public void onResume()
  {
    Log.i(LOG_TAG, "onResume");
  }

  public void onPause()
  {
    Log.i(LOG_TAG, "onPause");
  }

  public void onDestroy()
  {
    Log.i(LOG_TAG, "onDestroy");
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Log.i(LOG_TAG, "onKeyDown " + keyCode);
    return true;
  }
}
