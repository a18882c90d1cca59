/*
 * Lists the apps that can receive a plain-text send intent, each as a cell with its icon and
 * label, and sends a share message straight to the tapped app. The constructor queries and sorts
 * the apps once, so apps installed later do not appear. Each position is its own view type, which
 * lets createView give the first three cells a different top margin. Tapping a cell calls share,
 * which reads the stored user and handshake through UserInstance.
 */
package lorvivan.adaptor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Handshake;
import lorvivan.model.User;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppAdaptor extends RecyclerView.Adapter<AppAdaptor.Holder> {

    /**
     * View ids set in createView and looked up by Holder to find the icon and the label.
     */
    private static final int IMAGE = 54515;
    private static final int TEXT = 14815;
    private BaseActivity context;
    private ArrayList<ResolveInfo> list;
    /**
     * Icon width and height: 55 dp converted to pixels once in the constructor.
     */
    private int size;

    public AppAdaptor(BaseActivity context) {
        this.context = context;
        list = getApps();
        // Sorting is skipped when the query found nothing or failed, leaving the empty list.
        if (list.size() > 0)
            Collections.sort(list, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo o1, ResolveInfo o2) {
                    // Labels are reloaded from the package manager on every comparison, not
                    // cached.
                    String s1 = String.valueOf(o1.loadLabel(context.getPackageManager()));
                    String s2 = String.valueOf(o2.loadLabel(context.getPackageManager()));
                    // Comparing s2 to s1 reverses the order, case-insensitively, so an app
                    // labelled "Zoom" comes before one labelled "alpha".
                    return s2.compareToIgnoreCase(s1);
                }
            });
        size = context.toPx(55);
    }

    /**
     * Collects every activity that resolves a text/plain ACTION_SEND and drops null entries. Any
     * failure is printed and whatever was collected so far is returned, possibly empty, so the
     * caller never gets null.
     */
    private ArrayList<ResolveInfo> getApps() {
        ArrayList<ResolveInfo> list = new ArrayList<>();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "نمونه");
            intent.setType("text/plain");
            List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo ri : infoList)
                if (ri != null)
                    list.add(ri);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the message as the handshake's share text, a blank line, then the invite link
     * carrying the user's id. Returns without acting when either stored object is missing.
     * setClassName targets the exact activity, so no app chooser is shown.
     */
    private void share(ResolveInfo info) {
        try {
            User user = UserInstance.getUser(context);
            Handshake h = UserInstance.getHandshake(context);
            if (user == null || h == null) return;
            String id = user.getUser_id();
            String share = h.getInformation().getShare_text() + "\n\nhttps://app.example/thisGil/introduce.html?id=" + id;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, share);
            intent.setType("text/plain");
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setPackage(info.resolvePackageName);
            context.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the position, as returned by getItemViewType.
        return new Holder(createView(viewType));
    }

    private View createView(int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Positions 0 to 2 get a top margin of 1.5 toolbar heights, for example 84 px when
        // toolbar_size is 56 px. All other positions get none.
        params.setMargins(0, viewType <= 2 ? (int) (context.toolbar_size * 1.5f) : 0, 0, 0);
        layout.setLayoutParams(params);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.topMargin = context.small;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);
        imageView.setId(IMAGE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        AppText textView = new AppText(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setId(TEXT);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{
                0, context.medium, 0, context.small
        }));
        textView.bold();
        // Material mode uses an accent-coloured ripple; otherwise a selectable background
        // resource.
        if (context.isMaterial)
            layout.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccent)));
        else
            layout.setBackgroundResource(context.selectableBackground());
        layout.addView(imageView);
        layout.addView(textView);
        return layout;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The icon and label are loaded from the package manager on every bind. The listener
        // captures this row's ResolveInfo for share.
        final ResolveInfo app = list.get(position);
        holder.avatar.setImageDrawable(app.loadIcon(context.getPackageManager()));
        holder.text.setText(app.loadLabel(context.getPackageManager()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct view type, so a holder is never reused
        // for another position and its per-position top margin stays correct.
        return position;
    }

    /**
     * Finds the icon and label by the fixed ids. The root layout is kept as the click target.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private AppText text;
        private View layout;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(IMAGE);
            text = itemView.findViewById(TEXT);
            layout = itemView;
        }
    }
}
