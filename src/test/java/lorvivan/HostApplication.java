package lorvivan;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Arrays;

import lorvivan.lib.oracle.Rest;

/**
 * The app as Robolectric runs it (robolectric.properties): before onCreate it starts the content
 * providers of the merged manifest, highest initOrder first, as the phone does. Robolectric leaves
 * them until first use, so Firebase and Picasso would find no context. Each test has a new app:
 * LocalBroadcastManager, which keeps the first app it meets (and its receivers), and the
 * stand-in's data start afresh too. When a test ends, the answers and pictures still on their way
 * are dropped, since their threads would hand them to the main looper in the next test: Rest's
 * queue cancels its requests (Volley hands a cancelled request's answer to no listener), and each
 * Picasso's dispatcher stops, the shared one with the rest of its threads.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        try {
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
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

    @Override
    public void onTerminate() {
        try {
            Field requests = Rest.class.getDeclaredField("queue");
            requests.setAccessible(true);
            RequestQueue queue = (RequestQueue) requests.get(null);
            if (queue != null) {
                queue.cancelAll(request -> true);
                queue.stop();
            }
            requests.set(null, null);
            Field pictures = Picasso.class.getDeclaredField("singleton");
            pictures.setAccessible(true);
            Picasso picasso = (Picasso) pictures.get(null);
            pictures.set(null, null);
            if (picasso != null) picasso.shutdown();
            // The map.ir pictures are loaded each through a Picasso of their own.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().equals("Picasso-Dispatcher")) ((HandlerThread) thread).quit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
