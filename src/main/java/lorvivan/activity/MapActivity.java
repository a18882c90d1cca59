/*
 * Opens the map view only when AppInstance holds a LatLng; otherwise the activity closes before
 * any view is created.
 */
package lorvivan.activity;

import android.view.View;

import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.view.MapView;

public class MapActivity extends BaseActivity
{
    @Override
    public void onCreate()
    {
        if (AppInstance.getInstance().getLatLng() == null)
        {
            finish();

            return;
        }

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return new MapView(this);
    }
}
