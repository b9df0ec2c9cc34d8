package app.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralvemex.shortplayu.MintsApplication;

import java.util.function.Supplier;

/**
 * The app's version name as the manifest gives it, read once.
 */
public class AppConfig2 {

    public static final Supplier<AppConfig2> instance = new Supplier<AppConfig2>() {
        private AppConfig2 config;

        @Override
        public synchronized AppConfig2 get() {
            if (config == null) config = new AppConfig2(MintsApplication.getContext());
            return config;
        }
    };

    private final String version;

    private AppConfig2(Context context) {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        version = name == null ? "" : name;
    }

    public String getVersion() {
        return version;
    }
}
