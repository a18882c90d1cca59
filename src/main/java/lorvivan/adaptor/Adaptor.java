/*
 * Builds every row in code rather than from layout files, and binds one kind of model per adapter.
 * onCreateViewHolder picks a row builder by the Type, Holder finds that row's views by fixed ids,
 * and onBindViewHolder casts each item to the Type's model and fills the row. Order rows get
 * buttons from actions(); a click goes through perform() to a confirm or input dialog and then an
 * oracle request whose shared callback shows a wait dialog, toasts and broadcasts an update. The
 * chosen service, feed, order or specialist is handed to the next screen through AppInstance,
 * always set before the redirect.
 */
package lorvivan.adaptor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import lorvivan.Application;
import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.FactorActivity;
import lorvivan.activity.FeedActivity;
import lorvivan.activity.LogActivity;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.RateActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Feed;
import lorvivan.model.Message;
import lorvivan.model.Order;
import lorvivan.model.Payment;
import lorvivan.model.Rate;
import lorvivan.model.Service;
import lorvivan.model.Skill;
import lorvivan.model.User;
import lorvivan.view.custom.CancelDialog;
import lorvivan.view.custom.MaterialRatingBar;
import lorvivan.view.custom.RequestDialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * One list adapter for the app's lists of models; the Type picks the model of the items and the
 * row built for them. The list is kept by reference, so callers change it and then notify.
 */
public class Adaptor extends RecyclerView.Adapter<Adaptor.Holder> {

    /**
     * Fixed at construction, so every row of one adapter has the same shape; both
     * onCreateViewHolder and onBindViewHolder switch on it, and the viewType argument is not used.
     */
    public enum Type {
        MESSAGE, FAVORITE, NEWS, SEARCH, REQUEST, TRANSACTION, RATE, SKILL
    }

    /**
     * What an order row offers, with its button's text. The first five are the customer's, the
     * last four the specialist's.
     */
    public enum Action {
        CANCEL("لغو سفارش"), APPLICATIONS("درخواست های کاردان ها"), PAY("پرداخت"), RATE("ثبت نظر"),
        REVIEWS("نظرات کاردان"), APPLY("ارسال درخواست"), DECLINE("رد درخواست"), REACHED("به محل رسیدم"),
        FINISH("پایان کار");

        /**
         * The text button() puts on the action's button.
         */
        private final String label;

        Action(String label) {
            this.label = label;
        }
    }

    /**
     * View ids set on the row views when they are built and looked up again by Holder. Each row
     * builder sets only some of them, so the others stay null in Holder; the values must stay
     * distinct from one another for findViewById to find the right view.
     */
    private static final int TITLE = 74510;
    private static final int TEXT = 74511;
    private static final int DATE = 74512;
    private static final int IMAGE = 74513;
    private static final int STATE = 74514;
    private static final int PRICE = 74515;
    private static final int RATING = 74516;
    private static final int ACTIONS = 74517;

    /**
     * Raw list, kept by reference and also returned by getList, so it is the same object callers
     * edit. Every item must be the model the Type binds (Message, Service, Feed, Order, Payment or
     * Rate), or the cast in onBindViewHolder throws ClassCastException.
     */
    public ArrayList list;
    /**
     * A BaseActivity rather than a plain Context, since rows use its sizes (tiny, small, medium),
     * toPx, parseColor, loadImage, redirect and oracle; cancel and the specialist actions also
     * cast it to a particular activity.
     */
    private BaseActivity context;
    private Type type;

    public Adaptor(BaseActivity context, ArrayList list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    public ArrayList getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; the constructor stores it unchecked.
        return list.size();
    }

    /* decisions */

    /**
     * The buttons an order row shows. Specialist (ostad) rows act by the list they came from
     * (apply_type, set by the dashboard lists; null elsewhere, as in the done-orders log): a new
     * request not yet applied to can be applied to or declined; a confirmed one is marked reached
     * while assigned and finished once arrived. Customer rows: an ongoing order can be cancelled,
     * and while no specialist is assigned (registered or accepted) its applications can be seen;
     * a done order with a price is paid, a paid one rated; once a specialist is attached, their
     * reviews can be read. A cancelled order offers nothing.
     */
    public static ArrayList<Action> actions(Order order, boolean ostad) {
        ArrayList<Action> result = new ArrayList<>();
        // Read once; the specialist branch and the customer branch both compare against it.
        int state = order.getReserve_status();
        if (ostad) {
            Integer applyType = order.getApply_type();
            // With no apply_type the specialist gets no buttons at all.
            if (applyType == null)
                return result;
            // Example: a suggested order with is_applied APPLY_NONE gives [APPLY, DECLINE]; once
            // applied it fails this test and also the FINAL test below, so it shows no buttons.
            if (applyType == Order.APPLY_TYPE_SUGGEST && order.getIs_applied() == Order.APPLY_NONE) {
                result.add(Action.APPLY);
                result.add(Action.DECLINE);
            } else if (applyType == Order.APPLY_TYPE_FINAL) {
                if (state == Order.STATE_REQUEST_ASSIGNED)
                    result.add(Action.REACHED);
                else if (state == Order.STATE_REQUEST_ARRIVED)
                    result.add(Action.FINISH);
            }
            // Returning here means a specialist row never gets REVIEWS.
            return result;
        }
        // Returning before the specialist check keeps REVIEWS off a cancelled order even when a
        // specialist is attached.
        if (order.isCanceled())
            return result;
        // Example: an ongoing order in REGISTER with a specialist gives [CANCEL, APPLICATIONS,
        // REVIEWS]; in ASSIGNED it gives [CANCEL, REVIEWS].
        if (order.isOngoing()) {
            result.add(Action.CANCEL);
            if (state == Order.STATE_REQUEST_REGISTER || state == Order.STATE_REQUEST_ACCEPTED)
                result.add(Action.APPLICATIONS);
        } else if (!order.isPayed()) {
            if (order.getPrice() > 0)
                result.add(Action.PAY);
        } else if (!order.isRated()) {
            result.add(Action.RATE);
        }
        if (order.getSpecialist_info() != null)
            result.add(Action.REVIEWS);
        return result;
    }

    /**
     * A payment counts as paid when paid is "1" or "true" (any case); anything else, or null, is
     * unpaid.
     */
    public static boolean isPaid(Payment payment) {
        // Both equals calls take the string as argument, so a null paid is false in each; example:
        // "TRUE" is paid, "0" or "yes" unpaid. The payment itself must not be null.
        return "1".equals(payment.getPaid()) || "true".equalsIgnoreCase(payment.getPaid());
    }

    /* rows */

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // MESSAGE and TRANSACTION fall to the default branch; SEARCH and SKILL share one builder
        // that checks the Type again inside.
        switch (type) {
            case FAVORITE:
                return new Holder(favoriteView());
            case NEWS:
                return new Holder(newsView());
            case SEARCH:
            case SKILL:
                return new Holder(lineView());
            case REQUEST:
                return new Holder(requestView());
            case RATE:
                return new Holder(rateView());
            default:
                // MESSAGE and TRANSACTION share a card of title, text, state and date.
                return new Holder(messageView());
        }
    }

    /**
     * The margins array is read as left, top, right, bottom and must hold four values.
     */
    private ViewGroup.MarginLayoutParams rowParams(int width, int[] margins) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, WRAP_CONTENT);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    /**
     * Shared card for message, request and rate rows: full width, medium side margins and small
     * gaps between rows.
     */
    private CardView card() {
        CardView card = new CardView(context);
        card.setLayoutParams(rowParams(MATCH_PARENT, new int[]{context.medium, context.small, context.medium, context.small}));
        card.setRadius(context.small);
        card.setCardBackgroundColor(Color.WHITE);
        card.setCardElevation(context.tiny);
        return card;
    }

    /**
     * Fills the card's width and grows with its content, with medium padding on every side.
     */
    private LinearLayout vertical() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        layout.setPadding(context.medium, context.medium, context.medium, context.medium);
        return layout;
    }

    /**
     * Each text gets an id so Holder can find it, a size in dip, and an end ellipsis once maxLines
     * is reached; tiny top and bottom margins space the lines apart.
     */
    private AppText text(int id, float size, int color, int gravity, int maxLines) {
        AppText text = new AppText(context);
        text.setId(id);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(color);
        text.setGravity(gravity);
        text.setMaxLines(maxLines);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.tiny, 0, context.tiny}));
        return text;
    }

    /**
     * Title up to two lines, body up to 100, state and date one line each; only the date sits at
     * the left.
     */
    private View messageView() {
        CardView card = card();
        LinearLayout layout = vertical();
        AppText title = text(TITLE, 14, context.parseColor(R.color.black), Gravity.RIGHT, 2);
        title.bold();
        layout.addView(title);
        layout.addView(text(TEXT, 13, Color.DKGRAY, Gravity.RIGHT, 100));
        layout.addView(text(STATE, 12, Color.DKGRAY, Gravity.RIGHT, 1));
        layout.addView(text(DATE, 11, Color.GRAY, Gravity.LEFT, 1));
        card.addView(layout);
        return card;
    }

    /**
     * A fixed width of toPx(100) instead of full width, with a centred square image of toPx(60)
     * above a two-line title; the selectable background gives click feedback to the listener
     * bindService sets on this layout.
     */
    private View favoriteView() {
        int size = context.toPx(60);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(rowParams(context.toPx(100), new int[]{context.small, context.small, context.small, context.small}));
        layout.setPadding(0, context.small, 0, context.small);
        layout.setBackgroundResource(context.selectableBackground());
        ImageView image = new ImageView(context);
        image.setId(IMAGE);
        image.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));
        AppText title = text(TITLE, 12, Color.DKGRAY, Gravity.CENTER, 2);
        title.bold();
        layout.addView(image);
        layout.addView(title);
        return layout;
    }

    /**
     * A fixed-width card of toPx(220) whose image runs edge to edge at toPx(120) high, so only the
     * title and date carry padding. The foreground gives click feedback for the listener bindFeed
     * sets on the card; this row has no text or state view.
     */
    private View newsView() {
        int width = context.toPx(220);
        CardView card = new CardView(context);
        card.setLayoutParams(rowParams(width, new int[]{context.small, context.small, context.small, context.small}));
        card.setRadius(context.small);
        card.setCardBackgroundColor(Color.WHITE);
        card.setCardElevation(context.tiny);
        card.setForeground(ContextCompat.getDrawable(context, context.selectableBackground()));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setId(IMAGE);
        image.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(120)));
        AppText title = text(TITLE, 13, context.parseColor(R.color.black), Gravity.RIGHT, 2);
        title.bold();
        title.setPadding(context.medium, 0, context.medium, 0);
        AppText date = text(DATE, 11, Color.GRAY, Gravity.LEFT, 1);
        date.setPadding(context.medium, 0, context.medium, context.small);
        layout.addView(image);
        layout.addView(title);
        layout.addView(date);
        card.addView(layout);
        return card;
    }

    /**
     * A plain row of an icon at the right and a name beside it, for search results and skills.
     */
    private View lineView() {
        // Example: if toPx(55) is 110 px, iconSize is (int)(110 * 0.6) = 66 px; the cast drops any
        // fraction.
        int size = context.toPx(55);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(rowParams(MATCH_PARENT, new int[]{0, 0, 0, 0}));
        layout.setMinimumHeight(size);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Search results lie over a dimmed screen, so their rows are white; skills lie on dark.
        if (type == Type.SEARCH)
            layout.setBackgroundColor(Color.WHITE);
        // The title takes width 0 with weight 1, so it fills whatever the icon leaves.
        AppText title = text(TITLE, 13, type == Type.SKILL ? Color.WHITE : Color.DKGRAY, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2);
        title.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f, new int[]{context.medium, 0, context.medium, 0}, Gravity.CENTER_VERTICAL));
        int iconSize = (int) (size * 6f / 10);
        ImageView image = new ImageView(context);
        image.setId(IMAGE);
        image.setLayoutParams(LinearParams.get(iconSize, iconSize, new int[]{0, 0, context.medium, 0}, Gravity.CENTER_VERTICAL));
        layout.addView(title);
        layout.addView(image);
        return layout;
    }

    /**
     * A top line with the state badge and title sharing the width by weight, then date, body and
     * price, and an empty ACTIONS row that bindOrder fills per order.
     */
    private View requestView() {
        CardView card = card();
        LinearLayout layout = vertical();
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        // White badge text; bindOrder sets its background colour from the order's status.
        AppText state = text(STATE, 11, Color.WHITE, Gravity.CENTER, 1);
        state.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        state.setPadding(context.medium, context.tiny, context.medium, context.tiny);
        state.bold();
        AppText title = text(TITLE, 14, context.parseColor(R.color.black), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2);
        title.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f, new int[]{context.small, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        title.bold();
        top.addView(state);
        top.addView(title);
        layout.addView(top);
        layout.addView(text(DATE, 12, Color.DKGRAY, Gravity.RIGHT, 2));
        layout.addView(text(TEXT, 12, Color.DKGRAY, Gravity.RIGHT, 100));
        layout.addView(text(PRICE, 13, context.parseColor(R.color.colorAccent), Gravity.RIGHT, 2));
        LinearLayout actions = new LinearLayout(context);
        actions.setId(ACTIONS);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.small, 0, 0}));
        layout.addView(actions);
        card.addView(layout);
        return card;
    }

    /**
     * An indicator-only bar of five stars in half-star steps, so it shows a rate but cannot be
     * changed.
     */
    private View rateView() {
        CardView card = card();
        LinearLayout layout = vertical();
        AppText title = text(TITLE, 13, context.parseColor(R.color.black), Gravity.RIGHT, 2);
        title.bold();
        MaterialRatingBar rating = new MaterialRatingBar(context, true);
        rating.setId(RATING);
        rating.setIsIndicator(true);
        rating.setNumStars(5);
        rating.setStepSize(0.5f);
        rating.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.RIGHT));
        layout.addView(title);
        layout.addView(rating);
        layout.addView(text(TEXT, 12, Color.DKGRAY, Gravity.RIGHT, 100));
        card.addView(layout);
        return card;
    }

    /* binding */

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is cast to the Type's model; FAVORITE and SEARCH bind the same way, and SKILL
        // also takes a Service but gets no click.
        final Object item = list.get(position);
        switch (type) {
            case MESSAGE:
                bindMessage(holder, (Message) item);
                break;
            case FAVORITE:
            case SEARCH:
                bindService(holder, (Service) item);
                break;
            case NEWS:
                bindFeed(holder, (Feed) item);
                break;
            case REQUEST:
                bindOrder(holder, (Order) item);
                break;
            case TRANSACTION:
                bindPayment(holder, (Payment) item);
                break;
            case RATE:
                bindRate(holder, (Rate) item);
                break;
            case SKILL:
                bindSkill(holder, (Service) item);
                break;
        }
    }

    /**
     * Shows the formatted date, or hides the line when there is none.
     */
    private void setDate(AppText view, String date) {
        // Rows are reused, so a date line hidden for one item must be made visible again for the
        // next; formatDate is only called with a non-empty string.
        view.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(date))
            view.setText(BaseActivity.formatDate(date));
    }

    /**
     * Shows the text, or hides the line when it is empty.
     */
    private void setText(AppText view, String text) {
        // Unlike setDate, the text is always set, even when null or empty, so a reused row loses
        // the old item's text.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    private void bindMessage(Holder holder, Message message) {
        holder.title.setText(message.getTitle());
        // Unread messages are titled in the accent colour.
        holder.title.setTextColor(message.getIs_read() == 0 ? context.parseColor(R.color.colorAccent) : context.parseColor(R.color.black));
        setText(holder.text, message.getText());
        // The message card has a state line, which only the TRANSACTION binding shows.
        holder.state.setVisibility(View.GONE);
        setDate(holder.date, message.getCreate_date());
    }

    /**
     * The service's name is its category_title, or name when that is missing.
     */
    private static String serviceName(Service service) {
        // When category_title is null, name is used, which may itself be null.
        return service.getCategory_title() != null ? service.getCategory_title() : service.getName();
    }

    private void bindService(Holder holder, final Service service) {
        holder.title.setText(serviceName(service));
        // category_info must not be null; R.color.lite fills the image while it loads.
        context.loadImage(service.getCategory_info().getAvatar(), holder.image, R.color.lite);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the redirect, since ServiceActivity reads the service in onCreate and
                // closes when none is set.
                AppInstance.getInstance().setService(service);
                context.redirect(ServiceActivity.class);
            }
        });
    }

    private void bindSkill(Holder holder, Service service) {
        holder.title.setText(serviceName(service));
        holder.image.setImageResource(R.drawable.ic_skill);
        // Mirrors the icon horizontally; it is reset on each bind, so every skill row stays
        // mirrored.
        holder.image.setScaleX(-1);
    }

    private void bindFeed(Holder holder, final Feed feed) {
        holder.title.setText(feed.getPost_title());
        setDate(holder.date, feed.getCreate_date());
        context.loadImage(feed.getPost_image(), holder.image, R.color.lite);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the redirect so FeedActivity has it when it opens.
                AppInstance.getInstance().setFeed(feed);
                context.redirect(FeedActivity.class);
            }
        });
    }

    private void bindPayment(Holder holder, Payment payment) {
        // Title, colon, amount through formatPrice and the currency word, all on one line.
        holder.title.setText(payment.getPayment_title() + ":  " + context.formatPrice(payment.getAmount()) + " تومان");
        setText(holder.text, payment.getPayment_message());
        boolean paid = isPaid(payment);
        // Visible every time, with the paid label in secondary_green and the unpaid one in
        // secondary_red.
        holder.state.setVisibility(View.VISIBLE);
        holder.state.setText(paid ? "موفق" : "پرداخت نشده");
        holder.state.setTextColor(context.parseColor(paid ? R.color.secondary_green : R.color.secondary_red));
        setDate(holder.date, payment.getPayment_date());
    }

    private void bindRate(Holder holder, Rate rate) {
        setText(holder.title, rate.getDesc());
        // The rating is set on every bind; description and comment lines hide when empty.
        holder.rating.setRating(rate.getRate());
        setText(holder.text, rate.getComment());
    }

    /**
     * A specialist's shown name: the full name in specialist_description when that exists, else
     * the user's own.
     */
    private static String specialistName(User specialist) {
        // The description's full name is preferred whenever specialist_description exists.
        if (specialist.getSpecialist_description() != null)
            return specialist.getSpecialist_description().getFullName();
        return specialist.getFullName();
    }

    private void bindOrder(Holder holder, final Order order) {
        // Read on each bind and passed to actions(), so one row shows the customer's or
        // specialist's side as the app is set.
        boolean ostad = Application.isOstad();
        holder.title.setText(order.getSub_category_name());
        holder.state.setText(order.getStatus());
        // getStatusColor yields a colour resource that parseColor turns into the badge colour.
        holder.state.setBackgroundColor(context.parseColor(order.getStatusColor()));
        holder.date.setText("زمان: " + order.getTime());
        // The body always starts with the address; a customer sees the assigned specialist's name
        // under it, a specialist the form answers after a blank line. getFormText must not be
        // null.
        StringBuilder text = new StringBuilder("آدرس: " + order.getAddress());
        if (!ostad && order.getSpecialist_info() != null)
            text.append("\n").append("کاردان: ").append(specialistName(order.getSpecialist_info()));
        // The specialist decides on the order from the customer's answers to its form.
        if (ostad && order.getFormText().length() > 0)
            text.append("\n\n").append(order.getFormText());
        holder.text.setText(text.toString());
        // Example: apply_price "150000" with price 0 shows the specialist their own proposal; once
        // price is set, or for a customer, the price tag shows and hides when empty.
        if (ostad && !TextUtils.isEmpty(order.getApply_price()) && order.getPrice() == 0)
            setText(holder.price, "مبلغ پیشنهادی شما: " + order.getApply_price() + " تومان");
        else
            setText(holder.price, order.getPriceTag());
        // Rows are reused, so old buttons are removed first or they would pile up; with no actions
        // the row is hidden, leaving no empty margin.
        holder.actions.removeAllViews();
        ArrayList<Action> actions = actions(order, ostad);
        holder.actions.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
        for (Action action : actions)
            holder.actions.addView(button(action, order));
    }

    private View button(final Action action, final Order order) {
        AppTextButton button = new AppTextButton(context);
        // Width 0 with weight 1 makes the buttons share the row equally, two buttons taking half
        // each, at a fixed toPx(36) height.
        button.setLayoutParams(LinearParams.get(0, context.toPx(36), 1f, new int[]{context.tiny, 0, context.tiny, 0}));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setTextColor(Color.WHITE);
        button.bold();
        button.setText(action.label);
        // Cancelling and declining are outlined in the accent colour, the reviews in the primary
        // one; the other actions are filled accent buttons.
        if (action == Action.CANCEL || action == Action.DECLINE) {
            button.setTextColor(context.parseColor(R.color.colorAccent));
            button.setBackgroundResource(R.drawable.button_white_outline_accent);
        } else if (action == Action.REVIEWS) {
            button.setTextColor(context.parseColor(R.color.colorPrimary));
            button.setBackgroundResource(R.drawable.button_white_outline_primary);
        } else
            button.setBackgroundResource(R.drawable.button_accent);
        // Action and order are captured per button; since buttons are rebuilt on each bind, a
        // reused row never acts on a previous order.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perform(action, order);
            }
        });
        return button;
    }

    /* actions */

    private void perform(Action action, Order order) {
        // PAY and RATE put the order in AppInstance before opening their screen; the other actions
        // stay in this adapter.
        switch (action) {
            case CANCEL:
                cancel(order);
                break;
            case APPLICATIONS:
                getApplications(order);
                break;
            case PAY:
                AppInstance.getInstance().setOrder(order);
                context.redirect(FactorActivity.class);
                break;
            case RATE:
                AppInstance.getInstance().setOrder(order);
                context.redirect(RateActivity.class);
                break;
            case REVIEWS:
                showReviews(order.getSpecialist_info());
                break;
            case APPLY:
                apply(order);
                break;
            case DECLINE:
                decline(order);
                break;
            case REACHED:
                reached(order);
                break;
            case FINISH:
                finish(order);
                break;
        }
    }

    /**
     * The request body of an action: only the order's id, plus the specialist's own id on the
     * specialist side.
     */
    private Order body(Order order) {
        // A new Order rather than the listed one, so the request never changes the shown item. On
        // the specialist side context.user must be set, as its specialist_id is read.
        Order body = new Order();
        body.setReserve_id(order.getReserve_id());
        if (Application.isOstad())
            body.setSpecialist_id(context.user.getSpecialist_id());
        return body;
    }

    /**
     * Answer handling shared by the order actions: a wait dialog meanwhile, then the given toast
     * and the update broadcast, so the lists showing orders load again.
     */
    private ResultInterface result(final String done, final Runnable retry) {
        // The callback passes itself to showError and showConnection, and its onRetry runs retry,
        // which repeats the whole request with the same arguments.
        return new ResultInterface() {
            @Override
            public void onBefore() {
                context.showWait();
            }

            @Override
            public void onResult(String result) {
                context.hideDialog();
                context.toast(done);
                // Sent through LocalBroadcastManager, so it reaches only receivers registered in
                // this app.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
            }

            @Override
            public void onError(String error) {
                context.hideDialog();
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.hideDialog();
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                retry.run();
            }
        };
    }

    private void showReviews(User specialist) {
        // Specialist and log type are both set before the redirect so LogActivity finds them when
        // it opens.
        AppInstance.getInstance().setSpecialist(specialist);
        AppInstance.getInstance().setLogType(LogActivity.Type.RATES);
        context.redirect(LogActivity.class);
    }

    private void cancel(final Order order) {
        // The cast means cancel works only when the adapter's context is an OrderActivity;
        // elsewhere it throws ClassCastException.
        final CancelDialog view = new CancelDialog((OrderActivity) context);
        // Wrapped in a ScrollView so a tall reason list can scroll inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(view);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton("لغو سفارش", null)
                .setNeutralButton("دلیل دیگر", null)
                .setNegativeButton("انصراف", null)
                .create();
        // The buttons are bound once shown, so "other reason" can open the text box without
        // closing the dialog, and an empty reason keeps it open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setCustom();
                        // The neutral button hides after one press, so the custom reason box is
                        // opened only once.
                        v.setVisibility(View.GONE);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reason = view.getReason();
                        // getReason must not return null; a reason of only spaces counts as empty,
                        // and the trimmed text is what gets sent.
                        if (reason.trim().length() == 0) {
                            context.toast("لطفا دلیل لغو سفارش را مشخص کنید");
                            return;
                        }
                        // The keyboard is closed before the dialog goes, then the cancel request
                        // starts.
                        context.closeSoftKey(v);
                        dialog.dismiss();
                        sendCancel(order, reason.trim());
                    }
                });
            }
        });
        context.show(dialog);
    }

    /**
     * The reason is captured, so a retry sends the same reason without asking again.
     */
    private void sendCancel(final Order order, final String reason) {
        Order body = body(order);
        body.setReason(reason);
        context.oracle().cancelOrder(result("سفارش لغو شد", new Runnable() {
            @Override
            public void run() {
                sendCancel(order, reason);
            }
        }), body);
    }

    private void getApplications(final Order order) {
        context.oracle().getApplications(new ResultInterface() {
            @Override
            public void onBefore() {
                context.showWait();
            }

            @Override
            public void onResult(String result) {
                context.hideDialog();
                Skill skill = new Gson().fromJson(result, Skill.class);
                // A null answer, missing data, a null list or an empty list all end in the same
                // toast; only a non-empty list opens the dialog.
                if (skill == null || skill.getData() == null || skill.getData().getApplications() == null
                        || skill.getData().getApplications().length == 0)
                    context.toast("هنوز کاردانی برای این سفارش درخواست نداده است");
                else
                    showApplications(order, skill.getData().getApplications());
            }

            @Override
            public void onError(String error) {
                context.hideDialog();
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.hideDialog();
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                getApplications(order);
            }
        }, body(order));
    }

    /**
     * A proposed price as "1,200,000 تومان"; text that is not a number is shown as it is.
     */
    private String price(String price) {
        // Example: "1200000" gives formatPrice(1200000.0) plus the currency word; "abc" throws
        // NumberFormatException and null throws NullPointerException, both caught, so the input
        // comes back unchanged.
        try {
            return context.formatPrice(Double.parseDouble(price)) + " تومان";
        } catch (Throwable e) {
            return price;
        }
    }

    private void showApplications(final Order order, final Skill[] applications) {
        // items runs parallel to applications, so the clicked index which picks the matching
        // application below.
        String[] items = new String[applications.length];
        for (int i = 0; i < applications.length; i++)
            items[i] = specialistName(applications[i].getSpecialist_information()) + "  -  " + price(applications[i].getApply_price());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("درخواست های کاردان ها")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        showApplication(order, applications[which]);
                    }
                })
                .setNegativeButton("بستن", null)
                .create();
        context.show(dialog);
    }

    private void showApplication(final Order order, final Skill application) {
        final User specialist = application.getSpecialist_information();
        StringBuilder message = new StringBuilder();
        message.append("کاردان: ").append(specialistName(specialist));
        message.append("\n").append("مبلغ پیشنهادی: ").append(price(application.getApply_price()));
        // The rate line appears only when specialist_rate is not null.
        if (specialist.getSpecialist_rate() != null)
            message.append("\n").append("امتیاز: ").append(specialist.getSpecialist_rate());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message.toString())
                .setPositiveButton("انتخاب کاردان", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        accept(order, application);
                    }
                })
                .setNeutralButton("نظرات کاردان", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showReviews(specialist);
                    }
                })
                .setNegativeButton("بستن", null)
                .create();
        context.show(dialog);
    }

    private void accept(final Order order, final Skill application) {
        Order body = body(order);
        // The chosen applicant's id and proposed price go in the body, so the server receives the
        // specialist and price being accepted.
        body.setSpecialist_id(application.getSpecialist_id());
        body.setApply_price(application.getApply_price());
        context.oracle().acceptRequest(result("کاردان برای سفارش انتخاب شد", new Runnable() {
            @Override
            public void run() {
                accept(order, application);
            }
        }), body);
    }

    private void apply(final Order order) {
        // The cast requires a DashboardActivity context; apply builds the dialog with false and
        // reads only the price.
        final RequestDialog view = new RequestDialog((DashboardActivity) context, false);
        showPriceDialog(view, "ارسال درخواست", new Runnable() {
            @Override
            public void run() {
                // Read at send time, after the dialog has checked that a price exists.
                sendApply(order, view.getPrice());
            }
        });
    }

    private void sendApply(final Order order, final String price) {
        Order body = body(order);
        body.setApply_price(price);
        context.oracle().applyRequest(result("درخواست شما ارسال شد", new Runnable() {
            @Override
            public void run() {
                sendApply(order, price);
            }
        }), body);
    }

    private void finish(final Order order) {
        final RequestDialog view = new RequestDialog((DashboardActivity) context, true);
        showPriceDialog(view, "ارسال فاکتور", new Runnable() {
            @Override
            public void run() {
                // finish builds the dialog with true and reads both the price, parsed to a Double,
                // and the type sent as price status.
                sendFinish(order, Double.valueOf(view.getPrice()), view.getType());
            }
        });
    }

    private void sendFinish(final Order order, final Double price, final String type) {
        Order body = body(order);
        body.setPrice(price);
        body.setPriceStatus(type);
        context.oracle().workFinished(result("فاکتور برای سفارش دهنده ارسال شد", new Runnable() {
            @Override
            public void run() {
                // The parsed price and type are captured, so a retry resends the same values.
                sendFinish(order, price, type);
            }
        }), body);
    }

    /**
     * Shows a price dialog; its send button runs send only once a price is written, otherwise the
     * dialog stays open.
     */
    private void showPriceDialog(final RequestDialog view, String label, final Runnable send) {
        // The positive button starts with no listener and gets its own in onShow, so a missing
        // price keeps the dialog open; the negative button closes it without sending.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(label, null)
                .setNegativeButton("انصراف", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null price is the dialog's sign that nothing was entered.
                        if (view.getPrice() == null) {
                            context.toast("لطفا مبلغ را وارد کنید");
                            return;
                        }
                        context.closeSoftKey(v);
                        dialog.dismiss();
                        send.run();
                    }
                });
            }
        });
        context.show(dialog);
    }

    private void decline(final Order order) {
        // Asks to confirm first; only the confirm button sends the decline, whose body holds just
        // the ids.
        context.showAlertMessage("آیا این درخواست را رد میکنید؟", "بله رد میکنم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendDecline(order);
            }
        });
    }

    private void sendDecline(final Order order) {
        context.oracle().declineRequest(result("درخواست رد شد", new Runnable() {
            @Override
            public void run() {
                sendDecline(order);
            }
        }), body(order));
    }

    private void reached(final Order order) {
        // Asks to confirm first; only the confirm button sends the reached request with the ids.
        context.showAlertMessage("آیا به محل انجام سفارش رسیده اید؟", "بله رسیدم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendReached(order);
            }
        });
    }

    private void sendReached(final Order order) {
        context.oracle().reachedToPlace(result("رسیدن شما به محل ثبت شد", new Runnable() {
            @Override
            public void run() {
                sendReached(order);
            }
        }), body(order));
    }

    /**
     * Caches the row's views; a view the row type does not have stays null. layout is the whole
     * row.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        View layout;
        AppText title, text, date, state, price;
        ImageView image;
        MaterialRatingBar rating;
        LinearLayout actions;

        /**
         * Runs once per created row; binding later reuses these lookups, and ids the row lacks
         * leave their fields null.
         */
        Holder(View itemView) {
            super(itemView);
            layout = itemView;
            title = itemView.findViewById(TITLE);
            text = itemView.findViewById(TEXT);
            date = itemView.findViewById(DATE);
            state = itemView.findViewById(STATE);
            price = itemView.findViewById(PRICE);
            image = itemView.findViewById(IMAGE);
            rating = itemView.findViewById(RATING);
            actions = itemView.findViewById(ACTIONS);
        }
    }
}
