/*
 * Builds a circular avatar view with four stacked layers: the image, a full-size click overlay, an
 * add icon at the bottom right and a remove icon at the top right. The two icons stay hidden until
 * setEditable or setDeletable shows them. In editable mode a tap anywhere on the overlay opens
 * ImageTool's picker, loads the picked path into the image and passes it to the callback. In
 * deletable mode the remove icon loads a null path and reports null. The setImage variants post
 * their work to the UI thread.
 */
package lorvivan.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import lorvivan.R;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.util.ImageTool;

public class AppAvatar extends BaseView {

    private CircleImageView avatar;
    private ImageView edit, delete;
    private View clickable;
    private BaseActivity context;

    /**
     * The order of addView sets the drawing and touch order: the overlay sits above the image, and
     * the two icons sit above the overlay.
     */
    public AppAvatar(BaseActivity context) {
        super(context);
        this.context = context;
        addView(avatar());
        addView(clickable());
        addView(edit());
        addView(deletable());
    }

    /**
     * The remove icon is a big square pinned to the top right with a tiny top margin. Its
     * elevation of 5 lifts it above the overlay's 4 on material devices.
     */
    private View deletable() {
        delete = new ImageView(context);
        if (context.isMaterial) delete.setElevation(5);
        delete.setLayoutParams(RelativeParams.get(context.big, context.big, new int[]{0, context.tiny, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        delete.setBackgroundResource(R.drawable.shape_circle_white);
        delete.setImageResource(R.drawable.ic_remove_red);
        delete.setPadding(context.tiny, context.tiny, context.tiny, context.tiny);
        delete.setVisibility(GONE);
        return delete;
    }

    private View clickable() {
        clickable = new View(context);
        clickable.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On material devices the overlay gets elevation 4 and an accent ripple. Otherwise it
        // falls back to the theme's selectable background.
        if (context.isMaterial) {
            clickable.setElevation(4);
            clickable.setBackground(context.rippleBackground(context.getResources().getColor(R.color.colorAccent)));
        } else
            clickable.setBackgroundResource(context.selectableBackground());
        return clickable;
    }

    private View edit() {
        edit = new ImageView(context);
        if (context.isMaterial) edit.setElevation(5);
        edit.setLayoutParams(RelativeParams.get(context.big, context.big, new int[]{0, 0, 0, context.tiny}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        edit.setBackgroundResource(R.drawable.shape_circle_accent);
        edit.setImageResource(R.drawable.ic_add);
        edit.setPadding(context.tiny, context.tiny, context.tiny, context.tiny);
        edit.setVisibility(GONE);
        return edit;
    }

    private View avatar() {
        avatar = new CircleImageView(context);
        avatar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBorderColor(context.parseColor(R.color.colorPrimary));
        avatar.setBorderWidth(context.line);
        return avatar;
    }

    /**
     * A click does nothing when callBack is null. Otherwise it loads a null path into the avatar
     * and then calls onSelected(null), in that order.
     */
    public void setDeletable(final CallBack callBack) {
        delete.setVisibility(VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    context.loadImageFile(null, avatar);
                    callBack.onSelected(null);
                }
            }
        });
    }

    /**
     * Only hides the remove icon. The click listener set by setDeletable stays attached.
     */
    public void setNotDeletable() {
        delete.setVisibility(GONE);
    }

    /**
     * The listener goes on the full-size overlay, not on the add icon, so a tap anywhere on the
     * avatar opens the picker. The icon itself gets no listener here.
     */
    public void setEditable(final CallBack callBack) {
        edit.setVisibility(VISIBLE);
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String res) {
                        // Any Throwable from loading or from the callback is caught and printed
                        // instead of reaching the picker. This includes the NullPointerException a
                        // null callBack would raise.
                        try {
                            context.loadImageFile(res, avatar);
                            callBack.onSelected(res);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Delegates with 0 as the drawable argument.
     */
    public void setImage(String url) {
        setImage(url, 0);
    }

    /**
     * Wrapping the call in runOnUiThread lets it be called from any thread. From a background
     * thread the load runs later, not before this method returns.
     */
    public void setImage(final String url, final int drawable) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.loadImage(url, avatar, drawable);
            }
        });
    }

    public void setImage(final int res) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatar.setImageResource(res);
            }
        });
    }

    /**
     * Receives the picked image path, or null when the remove icon clears the avatar.
     */
    public interface CallBack {
        void onSelected(String url);
    }


}
