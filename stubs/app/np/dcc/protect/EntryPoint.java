package np.dcc.protect;

/**
 * Stand-in for the protector's runtime: stub(int) loads the native library that holds
 * AppEntry's bodies (src/main/c/AppEntry.c), and does nothing else.
 */
public class EntryPoint
{
  public static void stub(int id)
  {
    System.loadLibrary("AppEntry");
  }
}
