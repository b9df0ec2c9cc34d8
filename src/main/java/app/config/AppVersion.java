/*
 * The supplier builds one AppVersion from the application context on the first get, under its own
 * lock, and hands back that same object afterwards.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralvemex.shortplayu.MintsApplication;

import java.util.function.Supplier;

/**
 * The app's version name as the manifest gives it, read once.
 */
public class AppVersion {

    public static final Supplier<AppVersion> instance = new Supplier<AppVersion>() {
        private AppVersion config;

        @Override
        public synchronized AppVersion get() {
            // getContext returns the instance that MintsApplication.onCreate stores, so the first
            // get has to come after that.
            if (config == null) config = new AppVersion(MintsApplication.getContext());
            return config;
        }
    };

    private final String version;

    private AppVersion(Context context) {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing package and a null versionName both give an empty string, so getVersion never
        // returns null.
        version = name == null ? "" : name;
    }

    public String getVersion() {
        return version;
    }
}
