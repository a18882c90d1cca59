/*
 * Lets the user pick a place on a Google map by moving the map under a fixed centre pin. Each time
 * the camera stops, its centre is reverse geocoded through GeoReverse and the address is shown in
 * the top bar. Search mode swaps that label for an edit field whose text goes to GeoPlace; the
 * hits are listed in a card and picked through the GPSAdaptor callback. The overlay widgets are
 * built only in the map-ready callback started on attach, so the fields holding them stay null
 * until then. The pick button returns the last geocoded coordinate as JSON and finishes the
 * activity, but only while the fetch flag shows a completed lookup.
 */
package lorvivan.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;

import lorvivan.R;
import lorvivan.activity.MapActivity;
import lorvivan.adaptor.GPSAdaptor;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppMapView;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.lib.util.map.GeoPlace;
import lorvivan.lib.util.map.GeoReverse;
import lorvivan.lib.util.map.MapTool;

public class MapView extends BaseView<MapActivity> implements GPSAdaptor.CallBack {

    /**
     * Result rows shared by reference with searchAdaptor. Each search answer clears and refills
     * this same list, then notifies the adapter.
     */
    private ArrayList<Coordinate> list = new ArrayList<>();

    private SpinKitView indicatorView;
    private CardView cardView;
    private View circle;
    private AppButton searchToggle;
    private AppMapView layout;
    private AppText text;
    private AppEditText editText;
    /**
     * Camera centre captured when a reverse lookup starts. The answer is tied to this point even
     * if the camera has moved since, and the point is also handed to GeoPlace.search.
     */
    private LatLng target;
    private GoogleMap map;
    private GPSAdaptor searchAdaptor;
    /**
     * fetch is cleared at the start of each reverse lookup and set only when one answers, so the
     * pick button ignores taps while a lookup runs or after it failed. isSearch is the search-mode
     * flag; while it is set, camera idle starts no reverse lookup.
     */
    private boolean fetch, isSearch;
    /**
     * Last non-null fix from the my-location listener. It stays null until the first fix, and the
     * location button does nothing until then.
     */
    private Location location;

    /**
     * Whether the pin is in its lifted state. animate compares against it, so repeated calls with
     * the same value start no new animation.
     */
    public boolean moving;

    /**
     * Coordinate the pick button serialises. It is set by setLocation after a lookup and by
     * onSelect when a search hit is tapped.
     */
    private Coordinate coordinate;

    /**
     * Only the map container is added here; the search bar, pin, buttons and results card follow
     * once the map is ready.
     */
    public MapView(MapActivity context) {
        super(context);
        setBackgroundResource(R.color.lite);
        searchAdaptor = new GPSAdaptor(context, list, this);
        addView(map());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map is requested on attach, so the overlays below are built only after the view is
        // in a window.
        fetchMap();
    }

    private void fetchMap() {

        MapTool.fetchMap(context, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;

                // Add order sets drawing order: later children are drawn on top, so the results
                // card and the pick button sit above the pin and the round buttons.
                layout.addView(search());
                layout.addView(circle());
                layout.addView(location());
                layout.addView(back());
                layout.addView(results());
                layout.addView(setPlace());

                // Every camera-move frame lifts the pin and cancels any pending reverse lookup, so
                // an answer for an earlier centre cannot land while the map is being dragged.
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        animate(true);
                        GeoReverse.getInstance().cancel();
                    }
                });

                // When the camera settles, the pin drops and, outside search mode, the new centre
                // is looked up.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        animate(false);
                        if (!isSearch)
                            reverse();
                    }
                });

                GoogleMap.OnMyLocationChangeListener listener = new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location loc) {
                        if (loc != null)
                            location = loc;
                    }
                };

                MapTool.setConfig(context, map, listener);

                // A stored coordinate is used only if both parts are non-zero. For example, (35.7,
                // 0.0) counts as unset, so the camera goes to the fallback at zoom 13 instead of
                // the stored point at 15.5.
                if (AppInstance.getInstance().getLatLng() != null) {
                    Coordinate coordinate = AppInstance.getInstance().getLatLng();
                    if (coordinate.getLat() != 0 && coordinate.getLng() != 0) {
                        MapTool.setLocation(map, new LatLng(coordinate.getLat(), coordinate.getLng()), 15.5f, false);
                        return;
                    }
                }

                MapTool.setLocation(map, 13f, true);

            }
        });

    }

    /**
     * true lifts the pin: it slides down 15dp and shrinks to 60% over 200 ms. false returns it to
     * its rest pose. onCameraMove fires many times per drag, so the early return keeps the
     * animation from restarting on each frame.
     */
    private void animate(boolean b) {
        if (b == moving) return;
        this.moving = b;
        if (b)
            circle.animate().setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).translationY(toPx(15f)).scaleY(0.6f).scaleX(0.6f);
        else
            circle.animate().setDuration(200)
                    .setInterpolator(new DecelerateInterpolator()).translationY(0).scaleY(1).scaleX(1);
    }

    /**
     * Full-size container for the map; the ready callback adds every overlay into it.
     */
    private View map() {
        layout = new AppMapView(context);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        layout.setId(646464646);
        return layout;
    }

    /**
     * States of the top bar: SEARCH clears the label and shows the spinner, FOUND hides the
     * spinner, and ERROR hides it and writes an error text.
     */
    private enum AVType {
        ERROR, FOUND, SEARCH
    }

    /**
     * Card listing search hits. Its top margin of toolbar_size plus medium puts it right under the
     * search bar, which is toolbar_size tall with a medium margin. It starts fully transparent and
     * is faded in and out by setSearch.
     */
    private View results() {
        cardView = new CardView(context);

        cardView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{medium, toolbar_size + medium, medium, medium}));

        cardView.setCardElevation(tiny);
        cardView.setRadius(tiny);

        RecyclerView recyclerView = new RecyclerView(context);

        recyclerView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(searchAdaptor);

        cardView.addView(recyclerView);

        cardView.setAlpha(0);

        return cardView;
    }

    /**
     * The 80dp pin is centred and then pulled up 40dp, half its height. Its bottom edge therefore
     * sits on the centre of the map, the point the camera target maps to.
     */
    private View circle() {
        circle = new View(context);
        int size = toPx(80f);
        circle.setLayoutParams(FrameParams.get(size, size, new int[]{0, -toPx(40f), 0, 0}, Gravity.CENTER));
        circle.setBackgroundResource(R.drawable.pin_point);
        return circle;
    }

    /**
     * Top bar holding the toggle button, spinner, address label and edit field, stacked in that
     * order. The two text views overlap, and toggleSearch shows only one of them.
     */
    private View search() {
        CardView cardView = new CardView(context);

        cardView.setLayoutParams(FrameParams.get(MATCH_PARENT, toolbar_size,
                new int[]{medium, medium, medium, medium}, Gravity.TOP));

        cardView.setCardElevation(tiny);
        cardView.setRadius(tiny);

        cardView.addView(searchButton());
        cardView.addView(loading());
        cardView.addView(text(false));
        cardView.addView(text(true));

        return cardView;
    }

    /**
     * Builds either the address label or the search field with the same look. A left margin of
     * toolbar_size and a right margin of medium plus big keep the text clear of the toggle button
     * and the spinner.
     */
    private View text(boolean editable) {

        TextView textView;
        if (editable) textView = new AppEditText(context);
        else textView = new AppText(context);

        textView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT,
                new int[]{toolbar_size, 0, medium + big, 0}));

        textView.setBackgroundResource(R.color.transparent);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        textView.setHintTextColor(Color.LTGRAY);

        // The watcher is attached to both kinds, but only the edit field forwards its text. Each
        // keystroke there starts a new place search, while label updates start none.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editable)
                    search(s.toString());
            }
        });

        // The edit field is single-line and starts hidden; the label allows two lines so a long
        // address can wrap.
        if (editable) {

            editText = (AppEditText) textView;
            editText.setHint("جستجوی آدرس");
            editText.setMaxLines(1);
            editText.setVisibility(View.GONE);

        } else {

            text = (AppText) textView;
            text.setMaxLines(2);

        }

        return textView;
    }

    /**
     * Spinner at the right of the top bar. It is never hidden through visibility, only faded by
     * setAV, and it stays at full alpha until the first answer or error.
     */
    private View loading() {

        indicatorView = new SpinKitView(context);

        indicatorView.setLayoutParams(FrameParams.get(margin, margin,
                new int[]{medium, 0, medium, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        indicatorView.setColor(parseColor(R.color.colorPrimary));
        indicatorView.setIndeterminateDrawable(new ThreeBounce());

        indicatorView.setScaleX(.7f);
        indicatorView.setScaleY(.7f);

        return indicatorView;
    }

    /**
     * Left button of the top bar that enters and leaves search mode.
     */
    private View searchButton() {

        searchToggle = new AppButton(context);

        searchToggle.setScale(0.4f);
        searchToggle.setImageResource(R.drawable.ic_search_dark);

        searchToggle.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });

        return searchToggle;

    }

    /**
     * Flips the icon and swaps label and edit field. The results card is shown when entering
     * search and hidden when leaving. The soft keyboard is opened on both paths. Leaving drops a
     * pending search and looks the camera centre up again, as the search cleared the label.
     */
    private void toggleSearch() {

        if (!isSearch) searchToggle.setImageResource(R.drawable.ic_close_dark);
        else searchToggle.setImageResource(R.drawable.ic_search_dark);
        // The flag flips before the views are updated, so the lines below read the new mode.
        isSearch = !isSearch;

        text.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        editText.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        context.openSoftKey(editText);

        setSearch(!isSearch);
        if (!isSearch) {
            GeoPlace.getInstance().cancel();
            reverse();
        }
    }

    /**
     * Round red button at the bottom left that hands the tap to the activity's back handling.
     * Margins are added only when isMaterial is set.
     */
    private View back() {

        FloatingActionButton button = new FloatingActionButton(context);

        if (isMaterial)
            button.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT,
                    new int[]{medium, medium, medium, medium}, Gravity.BOTTOM | Gravity.LEFT));
        else
            button.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        button.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        button.setRippleColor(parseColor(R.color.white));
        button.setCompatElevation(tiny);

        button.setImageResource(R.drawable.ic_arrow_back_white);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });

        return button;
    }

    /**
     * Round button at the bottom right that animates the camera to the last known fix at zoom 16.
     * It does nothing before a fix arrives or before the map is ready.
     */
    private View location() {

        FloatingActionButton button = new FloatingActionButton(context);

        if (isMaterial)
            button.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT,
                    new int[]{medium, medium, medium, medium}, Gravity.BOTTOM | Gravity.RIGHT));
        else
            button.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        button.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        button.setRippleColor(parseColor(R.color.colorAccent));
        button.setCompatElevation(tiny);

        button.setImageResource(R.drawable.ic_gps_black);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location != null && map != null)
                    MapTool.setLocation(map, new LatLng(location.getLatitude(), location.getLongitude()), 16f, true);
            }
        });

        return button;
    }

    /**
     * Bottom centre button that returns the chosen place. The JSON of coordinate is passed as the
     * Intent's action string, not as an extra, so it is read back with getAction.
     */
    private View setPlace() {

        Button button = new Button(context);

        button.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT,
                new int[]{medium, medium, medium, medium}, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.button_accent);
        button.setText("        انتخاب آدرس        ");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while fetch is false, that is, during a reverse lookup or after
                // one has failed.
                if (fetch) {
                    context.setResult(Activity.RESULT_OK, new Intent(new Gson().toJson(coordinate)));
                    context.finish();
                }
            }
        });

        return button;

    }

    /**
     * Reverse geocodes the camera centre and shows the answer in the top bar. It requires map to
     * be set, which holds because it is reached only from map listeners and from toggleSearch,
     * whose button exists only after the map is ready.
     */
    private void reverse() {

        // Cleared before the request, so the pick button cannot return the previous coordinate
        // while this lookup runs.
        fetch = false;
        target = map.getCameraPosition().target;

        // Any request still running is cancelled, so only the answer for the newest centre is
        // applied.
        GeoReverse.getInstance().cancel();
        GeoReverse.getInstance().reverse(context, target, new ResultInterface() {
            @Override
            public void onBefore() {
                setAV(AVType.SEARCH);
            }

            @Override
            public void onResult(String res) {
                // The coordinate is built from target, the centre at request time.
                setLocation(res, new Coordinate(target.latitude, target.longitude));
                setAV(AVType.FOUND);
                fetch = true;
            }

            @Override
            public void onError(String error) {
                setAV(AVType.ERROR);
            }

            @Override
            public void onConnection() {
                setAV(AVType.ERROR);
            }

            @Override
            public void onRetry() {
                // A retry starts a fresh lookup, which rereads the camera centre rather than
                // reusing target.
                reverse();
            }
        });

    }

    /**
     * Turns the answer into coordinate, shows it, and stores it in AppInstance. It assumes
     * AppInstance already holds a non-null coordinate.
     */
    private void setLocation(String res, Coordinate coordinate) {

        // GeoReverse.compile is given the raw answer and the coordinate. The null check below then
        // chooses between the address and a fixed placeholder text.
        GeoReverse.getInstance().compile(res, coordinate);

        SpannableString spannableString;

        if (coordinate.getAddressText() == null)
            spannableString = new SpannableString("مکان نامشخص");
        else {
            // The span ends two characters past the first ": ". The grey 12dp run therefore covers
            // the prefix word with its first colon and space, while the second ": " and the
            // address keep the label style.
            String address = "آدرس: : " + coordinate.getAddressText();
            spannableString = new SpannableString(address);

            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, address.indexOf(": ") + 2, 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, address.indexOf(": ") + 2, 0);
        }

        // The label changes 200 ms later, the same length as the pin animation in animate.
        context.postDelayed(new Runnable() {
            @Override
            public void run() {
                text.setText(spannableString);
            }
        }, 200);

        this.coordinate = coordinate;
        setAV(AVType.FOUND);

        // The stored address is plain text, because toString drops the spans. The stored position
        // is read from the camera when the answer arrives, not from target.
        AppInstance.getInstance().getLatLng().setAddressText(spannableString.toString());
        AppInstance.getInstance().getLatLng().setLng(map.getCameraPosition().target.longitude);
        AppInstance.getInstance().getLatLng().setLat(map.getCameraPosition().target.latitude);

    }

    /**
     * Any earlier request is cancelled first, then empty input hides the results card. The last
     * reverse target is passed along.
     */
    private void search(final String input) {

        GeoPlace.getInstance().cancel();

        if (input.length() == 0) {
            setSearch(true);
            return;
        }

        GeoPlace.getInstance().search(context, input,
                new ResultInterface() {
                    @Override
                    public void onBefore() {
                        setAV(AVType.SEARCH);
                    }

                    @Override
                    public void onResult(String res) {

                        // The list is emptied before compile refills it from the answer. The card
                        // is hidden when nothing was found; for example, an answer yielding 0 rows
                        // calls setSearch(true).
                        list.clear();
                        GeoPlace.getInstance().compile(list, res, this);
                        searchAdaptor.notifyDataSetChanged();
                        setAV(AVType.FOUND);
                        setSearch(list.size() == 0);
                    }

                    @Override
                    public void onError(String error) {
                        setAV(AVType.ERROR);
                    }

                    @Override
                    public void onConnection() {
                        setAV(AVType.ERROR);
                    }

                    @Override
                    public void onRetry() {
                        // A retry repeats the same input, captured as final.
                        search(input);
                    }
                }, target);

    }

    /**
     * hide true hides the card. It is made visible before fading in, and set to GONE only after
     * fading out.
     */
    private void setSearch(final boolean hide) {
        // animate() returns the card's one ViewPropertyAnimator, so the listener set here replaces
        // the one from an earlier call.
        cardView.animate().alpha(hide ? 0 : 1)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        cardView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (hide) cardView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).setDuration(150);

    }

    /**
     * Only the spinner's alpha changes, over 150 ms. FOUND leaves the label untouched because
     * setLocation writes it, and ERROR writes a fixed text.
     */
    public void setAV(AVType type) {
        switch (type) {
            case SEARCH:

                text.setText("");
                indicatorView.animate().alpha(1).setDuration(150);

                break;
            case FOUND:

                indicatorView.animate().alpha(0).setDuration(150);

                break;
            case ERROR:

                text.setText("خطا در برقراری ارتباط!");
                indicatorView.animate().alpha(0).setDuration(150);

                break;
        }

    }

    /**
     * Called by searchAdaptor when a hit is tapped. toggleSearch leaves search mode and at once
     * starts a lookup for the current centre. The camera then flies to the hit at zoom 16, and
     * because isSearch is now false, the idle listener looks up the new centre, whose answer
     * replaces coordinate again through setLocation.
     */
    @Override
    public void onSelect(Coordinate coordinate) {
        this.coordinate = coordinate;
        toggleSearch();
        MapTool.setLocation(map, coordinate.getLatLng(), 16f, true);
    }

    /**
     * In search mode the back key only leaves search and reports the key as handled; otherwise
     * BaseView decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isSearch) {
            toggleSearch();
            return true;
        } else
            return super.onBackPressed();
    }
}
