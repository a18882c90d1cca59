package lorvivan.lib.instance;

import android.view.View;

import java.util.WeakHashMap;

import lorvivan.lib.activity.ViewManager;

/**
 * Keeps the guide overlay shown on each activity, so the back key can close it first
 */
public final class GuideInstance {

    private static GuideInstance instance;
    private final WeakHashMap<ViewManager, View> guides = new WeakHashMap<>();

    private GuideInstance() {
    }

    public static synchronized GuideInstance getInstance() {
        if (instance == null) instance = new GuideInstance();
        return instance;
    }

    /**
     * Remove the guide shown on the activity
     *
     * @return true when there was one to remove
     */
    public boolean dismiss(ViewManager context) {
        View guide = guides.remove(context);
        if (guide == null) return false;
        context.removeOverlay(guide);
        return true;
    }
}
