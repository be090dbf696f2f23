/*
 * Android application class that, on creation, installs a crash handler, records itself as the
 * shared instance, loads the text font and may start the MQTT message service depending on a
 * stored preference. Other code reaches it through getInstance to get a lazily built Volley
 * request queue with a 25 MB disk cache, the loaded fonts and the icon font. getIconFont and
 * loadFonts read assets through the static instance field, so they rely on onCreate having
 * assigned it first. The crash handler writes logcat output to a file in the images cache
 * directory and then ends the process.
 */
package com.bravotro.base.contorller;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;

import com.bravotro.base.Service.MqttMessageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.bravotro.app.prefs.Prefs;

/**
 * Application singleton holding the request queue, the fonts and the crash logger.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Assigned in onCreate; volatile so other threads see the assignment.
     */
    private static volatile AppController instance;
    private RequestQueue requestQueue;
    public Typeface[] fonts = null;
    public Typeface iconFont = null;

    /**
     * When false, getRequestQueue skips the custom disk cache and uses Volley's default queue.
     */
    public static boolean useDiskCache = true;

    /**
     * Lazy initialization of AppController singleton
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Tags a request with TAG and adds it to the request queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging every request with TAG lets them be found as one group on the shared queue.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Returns (and creates if necessary) the "images" directory inside the
     * external cache dir, or the internal cache dir if there is none.
     */
    public File getImagesCacheDir() {
        // Falls back to internal cache storage when external storage is not available.
        File cacheDir = getExternalCacheDir();

        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        File mediaStorageDir = new File(cacheDir, "images");
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        return mediaStorageDir;
    }

    public Typeface getIconFont() {
        if (iconFont == null) {
            // Created on first call and reused afterwards.
            iconFont = Typeface.createFromAsset(
                    AppController.instance.getAssets(), "fonts/fontawesome_regular.ttf");
        }
        return iconFont;
    }


    /**
     * Loads the font faces from the assets
     */
    public void loadFonts() {
        try {
            // Only one font is loaded, so valid getFont indexes are 0 only; if loading throws, the
            // exception is swallowed.
            fonts = new Typeface[1];
            fonts[0] = Typeface.createFromAsset(
                    AppController.instance.getAssets(), "fonts/iran_sans_medium.ttf");
        } catch (Exception e) {

        }
    }

    /**
     * Gets the number of loaded fonts
     */
    public int getFontCount() {
        // Zero when loadFonts has not run, so callers such as applyFont skip font lookup.
        if (fonts == null) {
            return 0;
        }
        return fonts.length;
    }

    /**
     * Gets a specific font face
     */
    public Typeface getFont(int font) {
        // No bounds check; callers must keep the index below getFontCount.
        return fonts[font];
    }

    /**
     * Returns the request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built only once; later calls return the same queue.
            if (useDiskCache) {
                try {
                    HurlStack stack = new HurlStack();
                    BasicNetwork network = new BasicNetwork(
                            stack);
                    DiskBasedCache cache = new DiskBasedCache(
                            getImagesCacheDir(), 1024 * 1024 * 25);
                    requestQueue = new RequestQueue(
                            cache, network);
                    // A queue built by hand must be started before it dispatches requests.
                    requestQueue.start();
                } catch (Exception e) {
                    // If building the disk-cached queue throws, Volley's default queue is used
                    // instead.
                    requestQueue = Volley.newRequestQueue(
                            getApplicationContext());
                }
            } else {
                requestQueue = Volley.newRequestQueue(
                        getApplicationContext());
            }
        }
        return requestQueue;
    }

    /**
     * Writes the logcat output to log.p in the cache directory, then exits the process
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
      try {
          e.printStackTrace();
          File log = new File(getImagesCacheDir() + "/log.p");
          if (!log.exists()) {
                try {
                    log.createNewFile();
               } catch (IOException e1) {
                   e1.printStackTrace();
               }
            }
            FileOutputStream out;
            try {
                    out = new FileOutputStream(log);
                    Process process;
                    final int sdkVersion = Build.VERSION.SDK_INT;
                    String logcat = "logcat -d -v time";
                    // On API level 15 and below, the logcat command is narrowed to a few tags and
                    // all others are silenced.
                    if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                      logcat = "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s";
                   }
                   process = Runtime.getRuntime().exec(logcat);
                   InputStreamReader reader = new InputStreamReader(
                        process.getInputStream());
                   // A second writer opens the same file, and the dump is written through it
                   // rather than through out.
                   OutputStreamWriter writer = new FileWriter(log);
                   writer.write("Android version: " + sdkVersion + "\n");
                   char[] buffer = new char[10000];
                   // Copies the logcat output in chunks of up to 10000 chars until read returns -1
                   // at end of stream.
                   do {
                       int n = reader.read(buffer, 0, buffer.length);
                       if (n == -1) {
                           break;
                       }
                       writer.write(buffer, 0, n);
                   } while (true);
                    writer.close();
                    out.close();
             } catch (IOException ex) {
                    ex.printStackTrace();
              }
       } catch (Exception e2) {
       }
       // Reached whether or not the dump succeeded, so any uncaught exception ends the process
       // with status 1.
       System.exit(1);
    }


    public void startMqttServiceIfNeeded() {
        try {
            Prefs prefs = new Prefs();
            // The service starts only when this stored value is non-empty; any exception, such as
            // a null value, skips starting it.
            String beat = prefs.getString(getInstance(), "keyTypeOfSwitchBeatWeenRab2");
            if (!beat.isEmpty()) {
                Intent intent = new Intent(instance, MqttMessageService.class);
                startService(intent);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed before anything else in onCreate, so failures during font loading or service
        // start are also logged.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread,
                                                  Throwable e) {
                        handleUncaughtException(thread, e);
                    }
                });

        // Must come before loadFonts and startMqttServiceIfNeeded, which use the static instance.
        instance = this;

        loadFonts();
        startMqttServiceIfNeeded();


    }
}
