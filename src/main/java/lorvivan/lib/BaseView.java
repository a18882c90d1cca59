package lorvivan.lib;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;

/**
 * Base view which copies the common sizes from its {@link ViewManager} and delegates helpers to it
 */
@SuppressWarnings("unused")
public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewInterface, ViewManager.BackPressed {

    public int toolbar_size,/**<Default size of toolbar or toolbar separator container layout */
            margin,/**<Default margin*/small,
            tiny,/**<Default small spacer size*/big,/**<Default big spacer size*/
            medium,w,h,
            line,/**<Default line size for outlined background*/
            span;
    public float[] dimen;
    public boolean isMaterial;
    public T context;/**<Current parent view container*/
    /**
     * Sizes are copied once from the parent, so later changes there are not seen. The dimen array
     * is the same object as the parent's.
     */
    public BaseView(T context) {
        super(context);
        toolbar_size = context.toolbar_size;
        isMaterial = context.isMaterial;
        margin = context.margin;
        medium = context.medium;
        dimen = context.dimen;
        small = context.small;
        tiny = context.tiny;
        line = context.line;
        big = context.big;
        this.context = context;
        // Default white background; subclasses can replace it.
        setBackgroundResource(R.color.white);
    }

    public void fetch() {

    }
    /**
     * Simple to pixel converter, usually used with integers for padding, margin, size and distance
     *
     * @param dp density pixel size
     * @return the amount of pixel
     */
    public final int toPx(float dp) {
        // Conversion uses the parent's metrics, so views and their parent agree on pixel sizes.
        return context.toPx(dp);
    }
    /**
     * Inflate color resource to the real color equivalent
     */
    public final int parseColor(int id) {
        return context.parseColor(id);
    }
    /**
     * Inflate string resource to the real string equivalent
     */
    public final String string(int id) {
        return context.getResources().getString(id);
    }
    /**
     * @return Ripple instance of drawable
     */
    public final Drawable ripple() {
        return context.rippleBackground();
    }
    /**
     * @return Ripple instance of drawable with custom color
     */
    public final Drawable ripple(int color) {
        return context.rippleBackground(color);
    }
    /**
     * @return wide ripple background instance
     */
    public final Drawable wideRipple() {
        return context.rippleWideBackground();
    }
    /**
     * @return wide ripple background instance with custom color
     */
    public final Drawable wideRipple(int color) {
        return context.rippleWideBackground(color);
    }
    /**
     * @return selectable background resource of the context
     */
    public final int selectableBackground() {
        return context.selectableBackground();
    }
    /**
     * @return Current active typeface instance in application
     */
    public final Typeface typeface() {
        return context.getTypeface();
    }
    /**
     * View covering the navigation bar area at the bottom of the parent with the fade color
     * */
    public final View fadeOnNavigation(){
        return fadeOnNavigation(0);
    }
    /**
     * View covering the navigation bar area at the bottom of the parent
     * with custom background resource, or the fade color when it's 0
     * */
    public final View fadeOnNavigation(int color){
        View navigation_fade = new View(context);
        // The fixed id lets sibling views in a RelativeLayout position themselves against this
        // view.
        navigation_fade.setId(NAVIGATION);
        // Elevation lifts the view above siblings that have none in the same parent.
        if(isMaterial) navigation_fade.setElevation(2f);
        navigation_fade.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, context.getNavigationBarSize(), new long[]{ALIGN_PARENT_BOTTOM}));
        // 0 is never a valid resource id, so it stands for the default fade color.
        if(color == 0) navigation_fade.setBackgroundResource(R.color.fade);
        else navigation_fade.setBackgroundResource(color);
        return navigation_fade;
    }
    /**
     * View covering the status bar area at the top of the parent
     **/
    public final View fadeOnStatus(){
        return fadeOnStatus(0);
    }
    /**
     * View covering the status bar area at the top of the parent
     * with custom background resource; when it's 0 the fade color is used below API 23
     * and no background is set from API 23
     * */
    public final View fadeOnStatus(int color){
        View status_fade = new View(context);
        status_fade.setId(STATUS);
        if(isMaterial) status_fade.setElevation(2f);
        status_fade.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, context.getStatusBarSize(), new long[]{ALIGN_PARENT_TOP}));
        // From API 23 a 0 color sets no background, leaving the status area see-through. Below API
        // 23 the fade color is always used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (color != 0) status_fade.setBackgroundResource(color);
        }else status_fade.setBackgroundResource(color == 0 ? R.color.fade : color);
        return status_fade;
    }
    /**
     * Horizontal space for linear parent stretched to 1 weight
     * */
    public final View spaceH(){
        return appSpace(1, false);
    }
    /**
     * Horizontal space for linear parent stretched to <b>float</b> weight
     * */
    public final View spaceH(float weight){
        return appSpace(weight, false);
    }
    /**
     * Vertical space for linear parent stretched to 1 weight
     * */
    public final View spaceV(){
        return appSpace(1, true);
    }
    /**
     * Vertical space for linear parent stretched to <b>float</b> weight
     * */
    public final View spaceV(float weight){
        return appSpace(weight, true);
    }
    /**
     * Space element for linear parent stretched to specified weight
     * */
    private View appSpace(float weight, boolean isVertical){
        Space space = new Space(context);
        // The stretched side is 0 and the other side is 1, so the weight alone decides the size.
        // With weights 1 and 2 sharing 300px, the spaces get 100px and 200px.
        if(isVertical) space.setLayoutParams(LinearParams.get(1, 0, weight));
        else space.setLayoutParams(LinearParams.get(0, 1, weight));
        return space;
    }
    /**
     * Simple extend of wait pop to {@link T}
     * */
    public final void showWait(){
        context.showWait();
    }
    /**
     * Simple extend of hide pop to {@link T}
     * */
    public final void hideDialog(){
        context.hideDialog();
    }
    /**
     * Simple extend of showError pop to {@link T}
     * */
    public final void showError(ResultInterface result, String message){
        context.showError(result, message);
    }
    /**
     * Simple extend of showConnection pop to {@link T}
     * */
    public final void showConnection(ResultInterface result){
        context.showConnection(result);
    }
    /**
     * Simple extend of wait snack to {@link T}
     * */
    public final void showWaitSnack(){
        context.showWaitSnack();
    }
    /**
     * Simple extend of hide snack to {@link T}
     * */
    public final void hideSnack(){
        context.hideSnack();
    }
    /**
     * Simple extend of showError in a snack to {@link T}
     * */
    public final void showErrorSnack(ResultInterface result, String message){
        context.showErrorSnack(result, message);
    }
    /**
     * Simple extend of showConnection in a snack to {@link T}
     * */
    public final void showConnectionSnack(ResultInterface result){
        context.showConnectionSnack(result);
    }
    /**
     * Status bar sized header with the theme gradient, hidden when not material
     *
     * @return the status header layout
     */
    public View status(){
        FrameLayout header = new FrameLayout(context);
        // The height follows the status bar size, so the header covers exactly that area.
        header.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, context.getStatusBarSize()));
        header.setBackgroundColor(Color.WHITE);
        header.setId(STATUS);
        View background = new View(context);
        background.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        background.setBackgroundResource(R.drawable.theme_gradient);
        header.addView(background);
        // setElevation takes pixels, so 8 is not density scaled. When not material the header is
        // GONE and takes no space.
        if(isMaterial) header.setElevation(8);
        else header.setVisibility(GONE);
        return header;
    }

    public void recheckUser(){

    }

    /**
     * Event for showing loading overlay on to fetcher views
     * */
    public void setRefreshing(boolean refreshing) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
