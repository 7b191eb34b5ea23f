/*
 * Static helpers for an ad module: device and locale identifiers, bitmap decoding, launching
 * browsers and activities, filling tokens in ad URLs, and replacing the application's class loader
 * with one that loads an SDK jar. updateSdkClassLoader reads and then writes the loader held by
 * the Application base context's mPackageInfo object, through getFieldValue, setFieldValue,
 * findDeclaredField and invokeField, which log reflection failures and swallow them. getFormatUrl
 * takes identifiers from getDeviceId and getAndroidId and passes each through encode before it is
 * substituted. The only shared mutable state is the cached Display used by the screen-axis
 * helpers.
 */
package com.norbelor.multiaccount.support.ad.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Browser;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.norbelor.multiaccount.util.DigestHelper;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class AdUtils {
	/**
	 * Filled on the first getDefaultDisplay call and reused after that, whatever context later
	 * callers pass; there is no locking around it.
	 */
	private static Display display = null;

	/**
	 * Locale.toString form, for example "en_US", or just "en" when the locale has no country.
	 */
	public static String getLocale(Context context) {
	    return context.getResources().getConfiguration().locale.toString();
	}

	/**
	 * Only the pre-KitKat branch calls mkdirs, so on KitKat and later the returned directory may
	 * not exist yet and callers must not assume it does.
	 */
	@SuppressWarnings("deprecation")
	public static File getLauncherExternalCacheDirectory(Context context) {
		File dir = null;

		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			try {
				// buildExternalStorageAppDataDirs is not public API, so it is looked up by
				// reflection and invoked as a static method with the package name.
				Method m = Environment.class.getMethod("buildExternalStorageAppDataDirs", String.class);
				File[] dirs = (File[]) m.invoke(Environment.class,context.getPackageName());
				// Only the first returned directory is used, with "cache" appended; an empty array
				// throws here and drops into the fallback below.
				dir = new File(dirs[0], "cache");
			} catch (Exception e) {
				// The fallback builds the conventional path by hand: external storage root, then
				// /Android/data/<package>/cache.
				dir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/Android/data/"
						+ context.getPackageName()
						+ "/cache");
			}
		} else {
			dir = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/" + context.getPackageName() + "/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}
	
    /**
     * Each call stacks a new loader on top of the current host loader, so classes from earlier
     * jars still resolve through the parent chain.
     */
    public static ClassLoader updateSdkClassLoader(Context context, File sdkJarFile) {

        // Locking on the class keeps the read of the current loader and the write of the new one
        // together, so two concurrent calls cannot both chain onto the same parent.
        synchronized (AdUtils.class) {
            // The jar's own directory is used as the optimized dex output directory, so that
            // directory must be writable by the app.
            ClassLoader sdkClassLoader = new DexClassLoader(sdkJarFile.getAbsolutePath(),
                                                            sdkJarFile.getParentFile().getAbsolutePath(),
                                                            null,
                                                            getHostClassLoader(context));
            if (sdkClassLoader != null) {
                setHostClassLoader(context, sdkClassLoader);
            }
            
            return sdkClassLoader;
        }
    }

    /**
     * The loader is read from the base context of AdSettings' access-config Application. If
     * mPackageInfo cannot be read, the null passed on makes getFieldValue throw
     * NullPointerException from instance.getClass().
     */
    private static ClassLoader getHostClassLoader(Context context) {
		Object loadedApkObject = getFieldValue(AdSettings.getAccessConfig().getApplication().getBaseContext(), "mPackageInfo");
        return (ClassLoader) getFieldValue(loadedApkObject, "mClassLoader");
    }
    
    private static void setHostClassLoader(Context context, ClassLoader classLoader) {
		Object loadedApkObject = getFieldValue(AdSettings.getAccessConfig().getApplication().getBaseContext(), "mPackageInfo");
		setFieldValue(loadedApkObject, "mClassLoader", classLoader);
    }

    /**
     * Only fields declared directly on the instance's runtime class are found. A missing field
     * gives null, which invokeField logs before returning null.
     */
    private static Object getFieldValue(Object instance, String fieldName) {
        Field field = findDeclaredField(instance.getClass(), fieldName);

        return invokeField(instance, field);
    }

    private static void setFieldValue(Object instance, String fieldName, Object value) {
        Field field = findDeclaredField(instance.getClass(), fieldName);

        invokeField(instance, field, value);
    }

    /**
     * Gets field's value by reflection.
     *
     * @param instance the instance object whose field's value will be get.
     * @param field the Field object's field to be get the value from.
     */
    public static Object invokeField(Object instance, Field field) {
        Object result = null;
        try {
            // The previous accessibility flag is recorded so it can be put back once the value has
            // been read.
            boolean accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            result = field.get(instance);
            if (!accessible) {
                field.setAccessible(false);
            }
        } catch (IllegalArgumentException e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        } catch (IllegalAccessException e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        } catch (Throwable e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        }
        // Null means either that the field holds null or that reading it failed; callers cannot
        // tell the two apart.
        return result;
    }

    public static Object invokeField(Object instance, Field field, Object value) {
        Object result = null;
        try {
            boolean accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            field.set(instance, value);
            if (!accessible) {
                field.setAccessible(false);
            }
        } catch (IllegalArgumentException e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        } catch (IllegalAccessException e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        } catch (Throwable e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        }
        // Always returns null; success or failure of the write shows only in the log.
        return result;
    }

    /**
     * getDeclaredField does not search superclasses, so a field declared on a parent class is
     * reported as missing and null is returned.
     */
    private static Field findDeclaredField(final Class<?> objectClass, final String fieldName) {
        Field field = null;
        try {
            // Get the field
            field = objectClass.getDeclaredField(fieldName);

        } catch (NoSuchFieldException e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        } catch (Throwable e) {
        	AdLog.errorWithCause("ad.Utils", "exception", e);
        }

        return field;
    }
	
	/**
	 * A recycled bitmap counts as invalid even though it is not null.
	 */
	public static boolean isValidBitmap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}
	
	public static void recycleBitmap(Bitmap bmp) {
		if (isValidBitmap(bmp)) {
			bmp.recycle();
		}
	}
	
	/**
	 * Passes the screen density as the source density. decodeFileWithDensity also uses it as the
	 * target, so the two match and the decoded bitmap keeps its pixel size.
	 */
	public static Bitmap decodeFile(Context context, String pathName, boolean configureOptions) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return decodeFileWithDensity(context, pathName, configureOptions, metrics.densityDpi);
	}

	/**
	 * Returns null for a null or missing path, or when decoding throws. Any Throwable,
	 * OutOfMemoryError included, is swallowed.
	 */
	private static Bitmap decodeFileWithDensity(Context context, String pathName, boolean configureOptions, int density) {
		Bitmap bitmap = null;

		try {
			if (pathName != null && new File(pathName).exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				
				if (configureOptions) {
					opts = configureDecodeOptions(opts);
				}

				// BitmapFactory scales by inTargetDensity / inDensity. A density of 160 with a 480
				// dpi screen would scale the image 3x in each direction.
				opts.inDensity = density;
				opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

				bitmap = BitmapFactory.decodeFile(pathName, opts);
			}
		} catch (Throwable t) {
		}

		return bitmap;
	}
	
	/**
	 * Configures BitmapFactory.Options to save memory as much as we can.
	 */
	private static BitmapFactory.Options configureDecodeOptions(BitmapFactory.Options opts) {
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}

		opts.inPurgeable = true;
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha, so a 100x100
		// image takes 20,000 bytes instead of 40,000.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = false;
		opts.inInputShareable = true;

		return opts;
	}

    public static void launchBrowserIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        // EXTRA_APPLICATION_ID tells the browser which app sent the URL, so it can reuse the
        // window it opened for this package.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        launchIntent(context, intent);
    }

    /**
     * An Activity context starts the intent directly, and a failure there is not caught. Any other
     * context gets FLAG_ACTIVITY_NEW_TASK, and a failure is silently ignored.
     */
    public static void launchIntent(Context context, Intent intent) {
        if (context instanceof Activity) {
        	AdLog.debug("ad.Utils", "context instanceof Launcher startActivitySafely intent " + intent + " action " + intent.getAction());
            ((Activity) context).startActivity(intent);
        } else {
            // Starting an activity from a context that is not an Activity needs a new task,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
            }
        }
    }

	/**
	 * Null becomes "". Otherwise the text is form-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
	 */
	public static String encode(String s) {
		String result = null;
		try {
			result = s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on the platform, so this branch keeps the raw text only in
			// theory.
			result = s == null ? "" : s;
		}
		return result;
	}

	/**
	 *<br> [方法说明] 对广告url做一些处理
	 */
	public static String getFormatUrl(Context context, String url, String placement) {

		// A null or empty URL is returned unchanged. Each bracketed token is replaced wherever it
		// appears, and tokens that are absent leave the URL as it is.
		if (!TextUtils.isEmpty(url)) {
			String imei = AdUtils.getDeviceId(context), androidId = AdUtils.getAndroidId(context);
			String gaid = AdSettings.getAccessConfig().getGaid(context);

			// replaceAll treats '$' and '\' in the replacement text specially. The encoded values
			// contain neither, but placement goes in raw and is subject to that rule. The
			// random_uuid value is a digest of the current time in milliseconds.
			url = url.replaceAll("\\[androidid\\]", AdUtils.encode(androidId))
					.replaceAll("\\[imei\\]", AdUtils.encode(imei))
					.replaceAll("\\[gaid\\]", AdUtils.encode(gaid))
					.replaceAll("\\[androidid_md5\\]", AdUtils.encode(DigestHelper.digest(androidId)))
					.replaceAll("\\[imei_md5\\]", AdUtils.encode(DigestHelper.digest(imei)))
					.replaceAll("\\[gaid_md5\\]", AdUtils.encode(DigestHelper.digest(gaid)))
					.replaceAll("\\[random_uuid\\]", AdUtils.encode(DigestHelper.digest(System.currentTimeMillis() + "")))
					.replaceAll("\\[app\\]", AdUtils.encode(AdSettings.getAccessConfig().getPid(context)))
					.replaceAll("\\[placement\\]", placement);
		}
		return url;

	}

	/**
	 * Stays "" if anything is thrown, for example a SecurityException when phone-state permission
	 * is missing.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Throwable e) {
		}
		return deviceId;
	}

	/**
	 * The context is not consulted; the release string comes from Build.
	 */
	public static String getAndroidVersion(Context context) {
		String release = "";
		try {
			release = Build.VERSION.RELEASE;
		} catch (Throwable e) {
		}
		return release;
	}

	/**
	 * Stays "" if the content resolver lookup throws.
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		} catch (Throwable e) {
		}
		return androidId;
	}

	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getPackageVersionCode(Context context, String packageName) {
		PackageInfo info;
		int versionCode = 0;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Returns -1 only if reading SDK_INT throws.
	 */
	public static int getAndroidSdk(Context context) {
		int sdk = -1;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (Throwable e) {
		}
		return sdk;
	}

	/**
	 * getNetworkOperator yields the MCC followed by the MNC as digits. The result stays "" on
	 * failure.
	 */
	public static String getCarrier(Context context) {
		String carrier = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			carrier = tm.getNetworkOperator();
		} catch (Throwable e) {
		}
		return carrier;
	}

	/**
	 * Takes the smaller of width and height, so a 1080x1920 screen gives 1080 in either
	 * orientation.
	 */
	public static int getScreenShortAxisWidth(Context context) {
		Display displayTmp = AdUtils.getDefaultDisplay(context);
		return displayTmp.getWidth() < displayTmp.getHeight() ? displayTmp.getWidth() : displayTmp.getHeight();
	}

	/**
	 * Takes the larger of width and height, so a 1080x1920 screen gives 1920 in either
	 * orientation.
	 */
	public static int getScreenLongAxisWidth(Context context) {
		Display displayTmp = AdUtils.getDefaultDisplay(context);
		return displayTmp.getWidth() < displayTmp.getHeight() ? displayTmp.getHeight() : displayTmp.getWidth();
	}

	/**
	 * Uses the application context so that no Activity is kept alive by the static cache.
	 */
	public static Display getDefaultDisplay(Context context) {
		if (display == null) {
			display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		return display;
	}

	/**
	 * True exactly when getApplicationInfo succeeds for the package name.
	 */
	public static boolean isPackageExists(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(targetPackage, 0);
		} catch (NameNotFoundException e) {
		}
		if (info == null) {
			return false;
		}
		return true;
	}

	/**
	 * True on API 14 and above. If reading SDK_INT failed, -1 would make it false.
	 */
	public static boolean isIceCreamSandwich() {
		int sdk = -1;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (Throwable e) {
		}
		return sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
