/*
 * Shares one cache directory path across the process through a single instance backed by static
 * fields. getCacheDir returns null until setCacheDir is called, and the template holds a %s
 * placeholder.
 */
package app.cache;

public final class CacheLocation {
    public static final CacheLocation instance = new CacheLocation();

    private static String cacheDirTemplate =
            "/storage/emulated/0/Android/data/%s/cache";

    private static String cacheDir = null;

    private CacheLocation() {
    }

    public final String getCacheDirTemplate() {
        return cacheDirTemplate;
    }

    public final String getCacheDir() {
        return cacheDir;
    }

    public final void setCacheDir(String path) {
        cacheDir = path;
    }
}
