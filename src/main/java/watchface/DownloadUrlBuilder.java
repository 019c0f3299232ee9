/*
 * Builds watch-face download addresses from a server setting; getInstance ignores its context and
 * always gives the one shared instance.
 */
package watchface;

import android.content.Context;

import app.core.main.util.PreferenceStore;

/**
 * Where watch faces and their previews are downloaded: under the server that the DIAL_SERVER
 * setting names, by type, product, product key and face id.
 */
public class DownloadUrlBuilder {
    private static final DownloadUrlBuilder instance = new DownloadUrlBuilder();

    public static DownloadUrlBuilder getInstance(Context context) {
        return instance;
    }

    public String getDownloadUrl(String productId, String productKey, Integer faceId, String type) {
        // Type "dial", product "P1", key "K" and face 7 give <server>/dial/P1/K/7; a null faceId
        // becomes "null".
        return PreferenceStore.INSTANCE.getString("DIAL_SERVER", "http://localhost:8080") + "/" + type + "/" + productId + "/" + productKey + "/" + faceId;
    }
}
