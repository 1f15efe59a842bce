/*
 * Singleton that resolves the library's strings and bitmaps from resource files on the class
 * loader: res/values strings XML and res/drawable-* PNG files. Resource ids are mapped to names
 * through reflection on the R inner classes. init must run first with an Activity, because it
 * records the context, the density bucket and the language that getString and getBitmap read.
 * Strings are parsed once into two SparseArray caches keyed by R.string id, and the localized
 * cache is consulted first when the language is not "en". One XmlPullParser, built in the
 * constructor, is reused for every parse. When no packaged strings file exists, getString falls
 * back to the Android resources through the context.
 */
package com.elnerio.android.lib.checkout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceUtil {
    /** Resource util instance. */
    private static ResourceUtil instance = new ResourceUtil();

    /**
     * Assigned by init. getString uses it only on the Android-resources fallback path.
     */
    private Context context;
    /**
     * One of "hdpi", "mdpi" or "ldpi", chosen in init from the display density. It names the
     * drawable folder tried first.
     */
    private String densityBucket;
    /**
     * The language code of the default locale at init. It picks the values-<language> file and
     * decides whether the localized cache is used.
     */
    private String language;

    /**
     * Maps R.string ids to default-language text. It is filled on the first getString call that
     * finds the default file and is not rebuilt afterwards.
     */
    private SparseArray stringCache;
    /**
     * Maps R.string ids to localized text. It is built once and is not rebuilt if init later
     * records a different language.
     */
    private SparseArray localizedStringCache;

    /** Pull parser. */
    private XmlPullParser parser;

    /**
     * If the parser cannot be created, parser stays null, and later parses fail inside the catch
     * block of parseStrings, which only logs the error.
     */
    private ResourceUtil() {
        try {
            final XmlPullParserFactory pullFactory = XmlPullParserFactory
                    .newInstance();
            pullFactory.setNamespaceAware(true);
            parser = pullFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        } catch (XmlPullParserException e) {
            Log.w(CheckoutActivity.TAG, "Error to create resource util.", e);
        }
    }

    /**
     * Init manager.
     * @param context {@link Context}
     */
    public static void init(Context context) {
        instance.context = context;

        String bucket = "hdpi";
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)instance.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Densities other than high, medium and low, such as xhdpi, keep the default "hdpi".
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
            bucket = "hdpi";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            bucket = "mdpi";
            break;
        case DisplayMetrics.DENSITY_LOW:
            bucket = "ldpi";
            break;
        }
        instance.densityBucket = bucket;
        instance.language = Locale.getDefault().getLanguage();
    }

    /**
     * Return resource string.
     * @param resourceId - resource id.
     * @return resource string.
     */
    public static String getString(int resourceId) {
        String result = "";
        InputStream defaultStream = null;
        InputStream localizedStream = null;
        try {
            // Both streams are opened on every call, even when the caches are already filled, and
            // the finally block closes them.
            defaultStream = ResourceUtil.class.getClassLoader()
                    .getResourceAsStream("res/values/strings.xml");
            localizedStream = ResourceUtil.class.getClassLoader()
                    .getResourceAsStream("res/values-" + instance.language + "/strings.xml");

            // With no packaged strings file, the text comes from the Android resources, but only
            // when resourceId equals a field of R.string. Otherwise the result stays "".
            if (defaultStream == null) {
                Class stringClass = getResourceClass("string");
                for (Field f : stringClass.getDeclaredFields()) {
                    if (f.getInt(stringClass) == resourceId) {
                        result = instance.context.getResources().getString(resourceId);
                    }
                }
                return result;
            } else {
                if (instance.stringCache == null) {
                    instance.stringCache = new SparseArray();
                    parseStrings(defaultStream, instance.stringCache, "string");
                }

                // For a non-English language each id is looked up in the localized cache first and
                // falls back to the default cache. If the localized parse fails, the cache stays
                // empty or partial, so lookups fall back to the default text.
                if (!instance.language.equalsIgnoreCase("en")) {
                    if (instance.localizedStringCache == null) {
                        instance.localizedStringCache = new SparseArray();
                        parseStrings(localizedStream, instance.localizedStringCache, "string");
                    }
                    result = (String) instance.localizedStringCache.get(resourceId);
                    if (result == null) {
                        result = (String) instance.stringCache.get(resourceId);
                    }
                } else {
                    result = (String) instance.stringCache.get(resourceId);
                }
            }
        } catch (Exception e) {
            Log.w(CheckoutActivity.TAG, "Error to get string.", e);
        } finally {
            if (defaultStream != null) {
                try {
                    defaultStream.close();
                } catch (IOException e) {
                    Log.w(CheckoutActivity.TAG,
                            "Error to clode input stream.", e);
                }
            }
            if (localizedStream != null) {
                try {
                    localizedStream.close();
                } catch (IOException e) {
                    Log.w(CheckoutActivity.TAG,
                            "Error to clode input stream.", e);
                }
            }
        }

        // The result is "" if an exception is thrown before any assignment, and null when the id
        // is in neither cache.
        return result;
    }

    /**
     * Plain alias of getString.
     */
    public static String getString2(int resourceId) {
        return getString(resourceId);
    }

    /**
     * Return bitmap resource.
     * @param resourceId - resource id.
     * @return bitmap.
     */
    public static Bitmap getBitmap(int resourceId) {
        Bitmap result = null;
        try {
            Class drawableClass = getResourceClass("drawable");
            // The R.drawable field whose value equals the id gives the file name, so id X named
            // "logo" is read as res/drawable-<bucket>/logo.png.
            for (Field f : drawableClass.getDeclaredFields()) {
                if (f.getInt(drawableClass) == resourceId) {
                    InputStream is = ResourceUtil.class.getClassLoader()
                                .getResourceAsStream("res/drawable-"
                                        + instance.densityBucket + "/"
                                        + f.getName() + ".png");
                    // A file found in the density folder, or any lookup in the hdpi bucket, is
                    // decoded directly with no further fallback.
                    if (instance.densityBucket.equals("hdpi") || (is != null)) {
                        result = BitmapFactory.decodeStream(is);
                    } else {
                        // Fallback order: tablets try xhdpi and then hdpi, landscape tries land
                        // and then hdpi, and everything else goes straight to hdpi.
                        if (AppSession.getInstance().getBoolean("IS_TABLET")) {
                            is = ResourceUtil.class.getClassLoader()
                                    .getResourceAsStream("res/drawable-xhdpi/"
                                            + f.getName() + ".png");
                            if (is == null) {
                                is = ResourceUtil.class.getClassLoader()
                                        .getResourceAsStream("res/drawable-hdpi/"
                                                + f.getName() + ".png");
                            }
                        } else if (!AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
                            is = ResourceUtil.class.getClassLoader()
                                    .getResourceAsStream("res/drawable-land/"
                                            + f.getName() + ".png");
                            if (is == null) {
                                is = ResourceUtil.class.getClassLoader()
                                        .getResourceAsStream("res/drawable-hdpi/"
                                                + f.getName() + ".png");
                            }
                        } else {
                            is = ResourceUtil.class.getClassLoader()
                                    .getResourceAsStream("res/drawable-hdpi/"
                                            + f.getName() + ".png");
                        }
                        result = BitmapFactory.decodeStream(is);
                    }
                    if (is != null) {
                        is.close();
                    }
                    // The search stops at the first field that matches.
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(CheckoutActivity.TAG, "Error to get bitmap.", e);
        }

        return result;
    }


    /**
     * Return resource subclass
     * @param resourceClass {@link String}
     * @return Class
     */
    private static Class getResourceClass(String resourceClass) {
        Class result = null;

        try {
            // The code first searches R's nested classes by simple name and then loads R$<name> by
            // its binary name. On failure the error is logged and null is returned.
            Class rClass = Class.forName(R.class.getName());
            if (rClass != null) {
                for (Class clazz : rClass.getDeclaredClasses()) {
                    if (clazz.getSimpleName().equals(resourceClass)) {
                        result = clazz;
                        break;
                    }
                }
            }

            if (result == null) {
                result = Class.forName("com.elnerio.android.lib.R$" + resourceClass);
            }
        } catch (Exception e) {
            Log.w(CheckoutActivity.TAG, "Error to get resource inner class.", e);
        }

        return result;
    }

    /**
     * Parse strings from xml.
     * @param is input stream
     * @param cache sparse array
     * @param classFile string
     */
    private static void parseStrings(InputStream is, SparseArray cache, String classFile) {
        // A start tag with exactly one attribute, such as <string name="title">, sets start and
        // records that attribute's value as the name. The next TEXT event is stored under the id
        // of that name.
        boolean start = false;
        String name = null;

        try {
            Class resourceClass = getResourceClass(classFile);
            Object instance = resourceClass.newInstance();

            XmlPullParser parser = ResourceUtil.instance.parser;
            parser.setInput(is, "UTF-8");
            // After setInput the parser is at START_DOCUMENT, so this call moves it to the first
            // real event before the loop starts.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.v(CheckoutActivity.TAG, "--- Start XML ---");
                } else if (eventType == XmlPullParser.START_TAG) {
                    Log.v(CheckoutActivity.TAG, "START_TAG: " + parser.getName());
                    if (Xml.asAttributeSet(parser).getAttributeCount() == 1) {
                        start = true;
                        name = Xml.asAttributeSet(parser).getAttributeValue(0);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    Log.v(CheckoutActivity.TAG, "END_TAG: " + parser.getName());
                } else if (eventType == XmlPullParser.TEXT && start) {
                    String value = parser.getText();
                    // These lines undo the Android string escapes: a literal backslash-n becomes
                    // the platform line separator, and \? and \' become plain characters.
                    value = value.replaceAll("\\\\n", System.getProperty("line.separator"));
                    value = value.replace("\\?", "?");
                    value = value.replace("\\'", "'");

                    // A name with no matching field gives key 0, so all unmatched strings
                    // overwrite each other under id 0.
                    int key = findFieldValue(instance, resourceClass, name);
                    cache.put(key, value);
                    // Resetting start means that whitespace or text after the element is not
                    // stored under the same name.
                    start = false;
                }
                eventType = parser.next();
            }
            Log.v(CheckoutActivity.TAG, "\n--- End XML ---");
        } catch(Exception e) {
            Log.w(CheckoutActivity.TAG, e.getMessage(), e);
        }
    }

    /**
     * Find field value.
     * @param instance object
     * @param resourceClazz class
     * @param key key
     * @return int value for find field
     * @throws IllegalAccessException
     */
    private static int findFieldValue(Object instance, Class resourceClazz, String key)
            throws IllegalAccessException {
        // Stays 0 when no declared field has the given name.
        int value = 0;

        for (Field clazzF : resourceClazz.getDeclaredFields()) {
            if (key.equals(clazzF.getName())) {
                value = clazzF.getInt(instance);
                break;
            }
        }

        return value;
    }
}
