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
     * Show a guide (e.g. {@link lorvivan.lib.ui.AppGuide}) as an overlay of the activity,
     * replacing the one shown there before
     */
    public void show(ViewManager context, View guide) {
        dismiss(context);
        context.addOverlay(guide, new android.view.ViewGroup.LayoutParams(-1, -1));
        guides.put(context, guide);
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
