package lorvivan;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.Arrays;

import lorvivan.lib.oracle.Rest;

/**
 * The app as Robolectric runs it (robolectric.properties): before onCreate it starts the content
 * providers of the merged manifest, highest initOrder first, as the phone does. Robolectric leaves
 * them until first use, so Firebase and Picasso would find no context. Each test has a new app:
 * LocalBroadcastManager, which keeps the first app it meets (and its receivers), Rest's request
 * queue, with the requests a former test left in it, and the stand-in's data start afresh too.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        try {
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            Field requests = Rest.class.getDeclaredField("queue");
            requests.setAccessible(true);
            if (requests.get(null) != null) ((RequestQueue) requests.get(null)).stop();
            requests.set(null, null);
            TestSupport.store().reset();
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo info : providers)
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance())
                        .attachInfo(this, info);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
