package lorvivan.lib.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content uris for the application's own files, through its file provider
 */
public final class ProviderTool {

    private ProviderTool() {
    }

    /**
     * @return the content uri of the file, or null when the provider with this authority does not
     * serve it
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
