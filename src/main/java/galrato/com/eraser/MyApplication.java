/*
 * Application subclass that adds no state or behavior of its own.
 */
package galrato.com.eraser;

import android.app.Application;

public class MyApplication extends Application {}
