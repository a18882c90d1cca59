/*
 * Dashboard page view bound to DashboardActivity, adding nothing beyond BaseView's constructor.
 */
package lorvivan.view.dashboard;

import lorvivan.activity.DashboardActivity;
import lorvivan.lib.BaseView;

public class DashboardPage extends BaseView<DashboardActivity> {
    public DashboardPage(DashboardActivity context) {
        super(context);
    }
}
