/* AppEntry's native bodies: start the AIR runtime, bundled or installed, and hand it the activity's callbacks. */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define APP "air/agara/games/Chessmaster/AppEntry"
#define J(name) Java_air_agara_games_Chessmaster_AppEntry_##name
#define STR "Ljava/lang/String;"
#define CLASS "Ljava/lang/Class;"
#define LOADER "Ljava/lang/ClassLoader;"
#define BUILDER "Landroid/app/AlertDialog$Builder;"
#define WRAPPER "com.adobe.air.AndroidActivityWrapper"
#define FLAG_EXTERNAL_STORAGE (1 << 18)
#define BIND_AUTO_CREATE 1

static jobject get(JNIEnv *e, const char *name, const char *sig)
{
  jclass c = (*e)->FindClass(e, APP);
  return (*e)->GetStaticObjectField(e, c, (*e)->GetStaticFieldID(e, c, name, sig));
}

static void set(JNIEnv *e, const char *name, const char *sig, jobject v)
{
  jclass c = (*e)->FindClass(e, APP);
  (*e)->SetStaticObjectField(e, c, (*e)->GetStaticFieldID(e, c, name, sig), v);
}

/* sRuntimeClassesLoaded, after setting it to v unless v is -1 */
static jboolean loaded(JNIEnv *e, int v)
{
  jclass c = (*e)->FindClass(e, APP);
  jfieldID f = (*e)->GetStaticFieldID(e, c, "sRuntimeClassesLoaded", "Z");
  if (v >= 0) (*e)->SetStaticBooleanField(e, c, f, v);
  return (*e)->GetStaticBooleanField(e, c, f);
}

/* o's method, on class c without virtual dispatch when c is set; a method that o lacks is skipped */
static jvalue invoke(JNIEnv *e, jobject o, jclass c, const char *name, const char *sig, va_list ap)
{
  jvalue r = {.j = 0};
  char k = strchr(sig, ')')[1];
  jmethodID m = (*e)->GetMethodID(e, c ? c : (*e)->GetObjectClass(e, o), name, sig);
  if (!m) (*e)->ExceptionClear(e);
  else if (k == 'V') c ? (*e)->CallNonvirtualVoidMethodV(e, o, c, m, ap) : (*e)->CallVoidMethodV(e, o, m, ap);
  else if (k == 'Z') r.z = c ? (*e)->CallNonvirtualBooleanMethodV(e, o, c, m, ap) : (*e)->CallBooleanMethodV(e, o, m, ap);
  else r.l = c ? (*e)->CallNonvirtualObjectMethodV(e, o, c, m, ap) : (*e)->CallObjectMethodV(e, o, m, ap);
  return r;
}

static jvalue call(JNIEnv *e, jobject o, jclass c, const char *name, const char *sig, ...)
{
  va_list ap;
  va_start(ap, sig);
  jvalue r = invoke(e, o, c, name, sig, ap);
  va_end(ap);
  return r;
}

static jobject make(JNIEnv *e, const char *name, const char *sig, ...)
{
  va_list ap;
  va_start(ap, sig);
  jclass c = (*e)->FindClass(e, name);
  jmethodID m = (*e)->GetMethodID(e, c, "<init>", sig);
  jobject o = m ? (*e)->NewObjectV(e, c, m, ap) : NULL;
  va_end(ap);
  return o;
}

static char *utf(JNIEnv *e, jstring s, char *b)
{
  (*e)->GetStringUTFRegion(e, s, 0, (*e)->GetStringLength(e, s), b);
  b[(*e)->GetStringUTFLength(e, s)] = 0;
  return b;
}

/* Activity's own method, then the wrapper's of the same name and signature when it has one */
static jvalue forward(JNIEnv *e, jobject t, const char *name, const char *sig, ...)
{
  va_list ap, aq;
  jobject w = get(e, "sAndroidActivityWrapper", "Ljava/lang/Object;");
  char k = strchr(sig, ')')[1];
  va_start(ap, sig);
  va_copy(aq, ap);
  jvalue r = invoke(e, t, (*e)->FindClass(e, "android/app/Activity"), name, sig, ap), v = {.j = 0};
  if (w && !(*e)->ExceptionCheck(e)) v = invoke(e, w, NULL, name, sig, aq);
  va_end(aq);
  va_end(ap);
  if (k == 'Z') r.z = r.z || v.z;
  else if (k != 'V' && v.l) r.l = v.l;
  return r;
}

/* "string.button_install" is the field button_install of RESOURCE_CLASS$string */
static jint res(JNIEnv *e, const char *name)
{
  char c[256], *p, *dot = strchr(name, '.');
  strncat(strcat(utf(e, get(e, "RESOURCE_CLASS", STR), c), "$"), name, dot - name);
  for (p = c; *p; p++) if (*p == '.') *p = '/';
  jclass k = (*e)->FindClass(e, c);
  return (*e)->GetStaticIntField(e, k, (*e)->GetStaticFieldID(e, k, dot + 1, "I"));
}

/* the resource that the String field RESOURCE_... names */
static jint resource(JNIEnv *e, const char *field)
{
  char b[128];
  return res(e, utf(e, get(e, field, STR), b));
}

static jobject packageManager(JNIEnv *e, jobject t)
{
  return call(e, t, NULL, "getPackageManager", "()Landroid/content/pm/PackageManager;").l;
}

/* the installed runtime's ApplicationInfo, or NULL */
static jobject runtimeInfo(JNIEnv *e, jobject t)
{
  jobject i = call(e, packageManager(e, t), NULL, "getApplicationInfo", "(" STR "I)Landroid/content/pm/ApplicationInfo;",
                   get(e, "RUNTIME_PACKAGE_ID", STR), 0).l;
  (*e)->ExceptionClear(e);
  return i;
}

static jstring appName(JNIEnv *e, jobject t)
{
  jobject i = call(e, t, NULL, "getApplicationInfo", "()Landroid/content/pm/ApplicationInfo;").l;
  jobject label = call(e, i, NULL, "loadLabel", "(Landroid/content/pm/PackageManager;)Ljava/lang/CharSequence;", packageManager(e, t)).l;
  return call(e, label, NULL, "toString", "()" STR).l;
}

/* the runtime's wrapper class through loader: found, it is kept and sRuntimeClassesLoaded set */
static jboolean loadWrapperClass(JNIEnv *e, jobject loader)
{
  jclass c = (*e)->FindClass(e, "java/lang/Class");
  jobject k = !loader ? NULL : (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "forName", "(" STR "Z" LOADER ")" CLASS),
                                                             (*e)->NewStringUTF(e, WRAPPER), JNI_TRUE, loader);
  if (!k)
  {
    (*e)->ExceptionClear(e);
    return JNI_FALSE;
  }
  set(e, "sAndroidActivityWrapperClass", CLASS, k);
  return loaded(e, 1);
}

JNIEXPORT void JNICALL J(KillSelf)(JNIEnv *e, jclass c)
{
  jclass p = (*e)->FindClass(e, "android/os/Process");
  jint pid = (*e)->CallStaticIntMethod(e, p, (*e)->GetStaticMethodID(e, p, "myPid", "()I"));
  (*e)->CallStaticVoidMethod(e, p, (*e)->GetStaticMethodID(e, p, "killProcess", "(I)V"), pid);
}

JNIEXPORT jboolean JNICALL J(loadCaptiveRuntimeClasses)(JNIEnv *e, jobject t)
{
  return loadWrapperClass(e, call(e, t, NULL, "getClassLoader", "()" LOADER).l);
}

JNIEXPORT jboolean JNICALL J(isRuntimeInstalled)(JNIEnv *e, jobject t)
{
  return runtimeInfo(e, t) != NULL;
}

JNIEXPORT jboolean JNICALL J(isRuntimeOnExternalStorage)(JNIEnv *e, jobject t)
{
  jobject i = runtimeInfo(e, t);
  return ((*e)->GetIntField(e, i, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, i), "flags", "I")) & FLAG_EXTERNAL_STORAGE) != 0;
}

JNIEXPORT void JNICALL J(showDialog)(JNIEnv *e, jobject t, jint id, jstring appName, jint first, jint second)
{
  const char *button = "(ILandroid/content/DialogInterface$OnClickListener;)" BUILDER;
  jobject d = make(e, "android/app/AlertDialog$Builder", "(Landroid/content/Context;)V", t);
  jobject exit = make(e, APP "$2", "(L" APP ";)V", t);
  jobjectArray args = (*e)->NewObjectArray(e, 1, (*e)->FindClass(e, "java/lang/Object"), appName);
  call(e, d, NULL, "setTitle", "(I)" BUILDER, resource(e, "RESOURCE_TITLE_ADOBE_AIR"));
  call(e, d, NULL, "setMessage", "(Ljava/lang/CharSequence;)" BUILDER,
       call(e, t, NULL, "getString", "(I[Ljava/lang/Object;)" STR, id, args).l);
  if (first) call(e, d, NULL, "setPositiveButton", button, first, make(e, APP "$1", "(L" APP ";)V", t));
  call(e, d, NULL, "setNegativeButton", button, second, exit);
  call(e, d, NULL, "setOnCancelListener", "(Landroid/content/DialogInterface$OnCancelListener;)" BUILDER, exit);
  call(e, d, NULL, "show", "()Landroid/app/AlertDialog;");
}

JNIEXPORT void JNICALL J(showRuntimeNotInstalledDialog)(JNIEnv *e, jobject t)
{
  J(showDialog)(e, t, resource(e, "RESOURCE_TEXT_RUNTIME_REQUIRED"), appName(e, t),
                resource(e, "RESOURCE_BUTTON_INSTALL"), resource(e, "RESOURCE_BUTTON_EXIT"));
}

JNIEXPORT void JNICALL J(showRuntimeOnExternalStorageDialog)(JNIEnv *e, jobject t)
{
  J(showDialog)(e, t, res(e, "string.text_runtime_on_external_storage"), appName(e, t), 0, resource(e, "RESOURCE_BUTTON_EXIT"));
}

JNIEXPORT void JNICALL J(loadSharedRuntimeDex)(JNIEnv *e, jobject t)
{
  jobject i = runtimeInfo(e, t);
  jclass c = (*e)->GetObjectClass(e, i);
  jobject cache = call(e, t, NULL, "getCodeCacheDir", "()Ljava/io/File;").l;
  jobject loader = make(e, "dalvik/system/DexClassLoader", "(" STR STR STR LOADER ")V",
                        (*e)->GetObjectField(e, i, (*e)->GetFieldID(e, c, "sourceDir", STR)),
                        call(e, cache, NULL, "getAbsolutePath", "()" STR).l,
                        (*e)->GetObjectField(e, i, (*e)->GetFieldID(e, c, "nativeLibraryDir", STR)),
                        call(e, t, NULL, "getClassLoader", "()" LOADER).l);
  set(e, "sDloader", "Ldalvik/system/DexClassLoader;", loader);
  loadWrapperClass(e, loader);
}

JNIEXPORT void JNICALL J(createActivityWrapper)(JNIEnv *e, jobject t, jboolean fromDialog)
{
  jclass c = get(e, "sAndroidActivityWrapperClass", CLASS);
  jmethodID m = c ? (*e)->GetMethodID(e, c, "<init>", "(Landroid/app/Activity;Z)V") : NULL;
  jobject w = m ? (*e)->NewObject(e, c, m, t, fromDialog) : NULL;
  if (w) set(e, "sAndroidActivityWrapper", "Ljava/lang/Object;", w);
  else if (c)
  {
    (*e)->ExceptionClear(e);
    loaded(e, 0);
  }
}

JNIEXPORT void JNICALL J(launchAIRService)(JNIEnv *e, jobject t)
{
  char service[256];
  jstring id = get(e, "RUNTIME_PACKAGE_ID", STR);
  jobject intent = make(e, "android/content/Intent", "()V");
  call(e, intent, NULL, "setClassName", "(" STR STR ")Landroid/content/Intent;", id,
       (*e)->NewStringUTF(e, strcat(utf(e, id, service), ".AIRService")));
  call(e, t, NULL, "bindService", "(Landroid/content/Intent;Landroid/content/ServiceConnection;I)Z", intent,
       make(e, APP "$3", "(L" APP ";)V", t), BIND_AUTO_CREATE);
}

JNIEXPORT jobject JNICALL J(InvokeMethod)(JNIEnv *e, jobject t, jobject method, jobjectArray params)
{
  jobject r = call(e, method, NULL, "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;",
                   get(e, "sAndroidActivityWrapper", "Ljava/lang/Object;"), params).l;
  (*e)->ExceptionClear(e);
  return r;
}

JNIEXPORT void JNICALL J(InvokeWrapperOnCreate)(JNIEnv *e, jobject t)
{
  jobject m = call(e, get(e, "sAndroidActivityWrapperClass", CLASS), NULL, "getMethod",
                   "(" STR "[Ljava/lang/Class;)Ljava/lang/reflect/Method;", (*e)->NewStringUTF(e, "onCreate"), NULL).l;
  if (m) J(InvokeMethod)(e, t, m, NULL);
  else (*e)->ExceptionClear(e);
}

JNIEXPORT void JNICALL J(launchMarketPlaceForAIR)(JNIEnv *e, jobject t)
{
  char url[256] = "market://details?id=";
  jclass u = (*e)->FindClass(e, "android/net/Uri");
  utf(e, get(e, "RUNTIME_PACKAGE_ID", STR), url + strlen(url));
  jobject uri = (*e)->CallStaticObjectMethod(e, u, (*e)->GetStaticMethodID(e, u, "parse", "(" STR ")Landroid/net/Uri;"),
                                             (*e)->NewStringUTF(e, url));
  call(e, t, NULL, "startActivity", "(Landroid/content/Intent;)V",
       make(e, "android/content/Intent", "(" STR "Landroid/net/Uri;)V",
            (*e)->NewStringUTF(e, "android.intent.action.VIEW"), uri));
}

JNIEXPORT void JNICALL J(onCreate)(JNIEnv *e, jobject t, jobject state)
{
  call(e, t, (*e)->FindClass(e, "android/app/Activity"), "onCreate", "(Landroid/os/Bundle;)V", state);
  set(e, "sThis", "L" APP ";", t);
  if (J(loadCaptiveRuntimeClasses)(e, t))
  {
    J(createActivityWrapper)(e, t, JNI_FALSE);
    if (loaded(e, -1)) J(InvokeWrapperOnCreate)(e, t);
    else J(KillSelf)(e, NULL);
  }
  else if (!J(isRuntimeInstalled)(e, t)) J(showRuntimeNotInstalledDialog)(e, t);
  else if (J(isRuntimeOnExternalStorage)(e, t)) J(showRuntimeOnExternalStorageDialog)(e, t);
  else J(launchAIRService)(e, t);
}

/* One line a callback, with its arity and parameter types; the overloads give their JNI long names. */
#define P0()
#define P1(A) , A a
#define P2(A, B) , A a, B b
#define P3(A, B, C) , A a, B b, C c
#define A0()
#define A1(A) , a
#define A2(A, B) , a, b
#define A3(A, B, C) , a, b, c
#define CB(T, R, f, jname, name, sig, n, ...) \
  JNIEXPORT T JNICALL J(jname)(JNIEnv *e, jobject t P##n(__VA_ARGS__)) { R forward(e, t, #name, sig A##n(__VA_ARGS__))f; }
#define V(name, ...) VN(name, name, __VA_ARGS__)
#define VN(jname, ...) CB(void, , , jname, __VA_ARGS__)
#define Z(name, ...) CB(jboolean, return, .z, name, name, __VA_ARGS__)
#define L(name, ...) LN(name, name, __VA_ARGS__)
#define LN(jname, ...) CB(jobject, return, .l, jname, __VA_ARGS__)
#define KEY "Landroid/view/KeyEvent;"
#define MENU "Landroid/view/Menu;"
#define MOTION "(Landroid/view/MotionEvent;)Z"

V(onResume, "()V", 0)
V(onPause, "()V", 0)
V(onDestroy, "()V", 0)
V(onRestart, "()V", 0)
V(onStart, "()V", 0)
V(onStop, "()V", 0)
LN(onCreateDialog__I, onCreateDialog, "(I)Landroid/app/Dialog;", 1, jint)
LN(onCreateDialog__ILandroid_os_Bundle_2, onCreateDialog, "(ILandroid/os/Bundle;)Landroid/app/Dialog;", 2, jint, jobject)
Z(onTouchEvent, MOTION, 1, jobject)
Z(onOptionsItemSelected, "(Landroid/view/MenuItem;)Z", 1, jobject)
Z(onCreateOptionsMenu, "(" MENU ")Z", 1, jobject)
Z(dispatchGenericMotionEvent, MOTION, 1, jobject)
Z(dispatchKeyEvent, "(" KEY ")Z", 1, jobject)
V(finishActivityFromChild, "(Landroid/app/Activity;I)V", 2, jobject, jint)
V(finishFromChild, "(Landroid/app/Activity;)V", 1, jobject)
V(onActivityResult, "(IILandroid/content/Intent;)V", 3, jint, jint, jobject)
V(onApplyThemeResource, "(Landroid/content/res/Resources$Theme;IZ)V", 3, jobject, jint, jboolean)
V(onAttachedToWindow, "()V", 0)
V(onBackPressed, "()V", 0)
V(onChildTitleChanged, "(Landroid/app/Activity;Ljava/lang/CharSequence;)V", 2, jobject, jobject)
V(onConfigurationChanged, "(Landroid/content/res/Configuration;)V", 1, jobject)
V(onContentChanged, "()V", 0)
Z(onContextItemSelected, "(Landroid/view/MenuItem;)Z", 1, jobject)
V(onContextMenuClosed, "(" MENU ")V", 1, jobject)
V(onCreateContextMenu, "(Landroid/view/ContextMenu;Landroid/view/View;Landroid/view/ContextMenu$ContextMenuInfo;)V", 3, jobject, jobject, jobject)
L(onCreateDescription, "()Ljava/lang/CharSequence;", 0)
Z(onCreatePanelMenu, "(I" MENU ")Z", 2, jint, jobject)
L(onCreatePanelView, "(I)Landroid/view/View;", 1, jint)
Z(onCreateThumbnail, "(Landroid/graphics/Bitmap;Landroid/graphics/Canvas;)Z", 2, jobject, jobject)
L(onCreateView, "(" STR "Landroid/content/Context;Landroid/util/AttributeSet;)Landroid/view/View;", 3, jobject, jobject, jobject)
V(onDetachedFromWindow, "()V", 0)
Z(onKeyDown, "(I" KEY ")Z", 2, jint, jobject)
Z(onKeyLongPress, "(I" KEY ")Z", 2, jint, jobject)
Z(onKeyMultiple, "(II" KEY ")Z", 3, jint, jint, jobject)
Z(onKeyUp, "(I" KEY ")Z", 2, jint, jobject)
V(onLowMemory, "()V", 0)
Z(onMenuItemSelected, "(ILandroid/view/MenuItem;)Z", 2, jint, jobject)
Z(onMenuOpened, "(I" MENU ")Z", 2, jint, jobject)
V(onNewIntent, "(Landroid/content/Intent;)V", 1, jobject)
V(onOptionsMenuClosed, "(" MENU ")V", 1, jobject)
V(onPanelClosed, "(I" MENU ")V", 2, jint, jobject)
V(onPostCreate, "(Landroid/os/Bundle;)V", 1, jobject)
V(onPostResume, "()V", 0)
VN(onPrepareDialog__ILandroid_app_Dialog_2, onPrepareDialog, "(ILandroid/app/Dialog;)V", 2, jint, jobject)
VN(onPrepareDialog__ILandroid_app_Dialog_2Landroid_os_Bundle_2, onPrepareDialog, "(ILandroid/app/Dialog;Landroid/os/Bundle;)V", 3, jint, jobject, jobject)
Z(onPrepareOptionsMenu, "(" MENU ")Z", 1, jobject)
Z(onPreparePanel, "(ILandroid/view/View;" MENU ")Z", 3, jint, jobject, jobject)
V(onRequestPermissionsResult, "(I[Ljava/lang/String;[I)V", 3, jint, jobject, jobject)
V(onRestoreInstanceState, "(Landroid/os/Bundle;)V", 1, jobject)
L(onRetainNonConfigurationInstance, "()Ljava/lang/Object;", 0)
V(onSaveInstanceState, "(Landroid/os/Bundle;)V", 1, jobject)
Z(onSearchRequested, "()Z", 0)
V(onTitleChanged, "(Ljava/lang/CharSequence;I)V", 2, jobject, jint)
Z(onTrackballEvent, MOTION, 1, jobject)
V(onUserInteraction, "()V", 0)
V(onUserLeaveHint, "()V", 0)
V(onWindowAttributesChanged, "(Landroid/view/WindowManager$LayoutParams;)V", 1, jobject)
V(onWindowFocusChanged, "(Z)V", 1, jboolean)
