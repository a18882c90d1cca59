/*
 * Shows a caller-supplied list of coordinates as rows, each with a GPS icon on the right, the
 * address in the middle and a fixed selection label on the left. Tapping a row passes its
 * Coordinate to CallBack.onSelect. The adapter keeps the caller's list object itself, not a copy.
 * Each row is built in code by createView, and Holder locates the icon and text by the ids
 * declared here.
 */
package lorvivan.adaptor;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lorvivan.R;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class GPSAdaptor extends RecyclerView.Adapter<GPSAdaptor.Holder> {

    /**
     * View ids; TV's layout rules also refer to ICON and DETAIL to place the text between them.
     */
    private static final int ICON = 851472;
    private static final int TV = 851471;
    private static final int DETAIL = 42875;
    private CallBack callBack;
    private BaseActivity context;
    /**
     * 55 dp in pixels: the row's minimum height and the basis for the icon size.
     */
    private int size;

    private ArrayList<Coordinate> list;

    public GPSAdaptor(BaseActivity context, ArrayList<Coordinate> list, CallBack callBack) {
        size = context.toPx(55);
        this.callBack = callBack;
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView());
    }

    private View createView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        relativeLayout.setMinimumHeight(size);
        relativeLayout.setBackgroundResource(context.selectableBackground());
        // The text is placed relative to the ICON and DETAIL ids rather than by insertion order.
        relativeLayout.addView(detail());
        relativeLayout.addView(icon());
        relativeLayout.addView(text());
        return relativeLayout;
    }

    private View icon() {
        // The icon is 40% of the row size, for example 44 px when size is 110 px. The 0.8 scale
        // below draws it at about 35 px inside that box.
        int iconSize = (int) (size * 4f / 10);
        View view = new View(context);
        view.setId(ICON);
        view.setLayoutParams(RelativeParams.get(iconSize, iconSize, new int[]{
                context.medium, 0, context.medium, 0
        }, new long[]{
                RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT
        }));
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        return view;
    }


    private View text() {
        AppText view = new AppText(context);
        view.setId(TV);
        view.setMaxLines(2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.DKGRAY);
        // The rules list LEFT_OF followed by ICON and RIGHT_OF followed by DETAIL. The address
        // fills the space between the two and wraps to at most two ellipsized lines.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT,
                new long[]{RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.LEFT_OF,
                        ICON,
                        RelativeLayout.RIGHT_OF,
                        DETAIL}));
        return view;
    }


    private View detail() {
        AppText view = new AppText(context);
        view.setId(DETAIL);
        view.setTextColor(Color.LTGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        view.setSingleLine();
        view.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT,
                new int[]{
                        context.medium, 0, context.medium, 0
                }, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT}));
        // Fixed label, the same for every row and never changed in onBindViewHolder, so Holder
        // does not keep it.
        view.setText("انتخاب");
        return view;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The colour, text, icon and listener are all reset on each bind, so a recycled row shows
        // nothing from its previous position.
        final Coordinate location = list.get(position);
        holder.tv.setTextColor(Color.DKGRAY);
        holder.tv.setText(location.getAddressText());
        holder.icon.setBackgroundResource(R.drawable.ic_gps);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onSelect(location);
            }
        });
    }

    /**
     * Receives the Coordinate of the tapped row.
     */
    public interface CallBack {
        void onSelect(Coordinate coordinate);
    }


    static class Holder extends RecyclerView.ViewHolder {

        View layout;
        View icon;
        AppText tv;

        Holder(View itemView) {
            super(itemView);
            layout = itemView;
            icon = itemView.findViewById(ICON);
            tv = itemView.findViewById(TV);

        }
    }
}
