/*
 * Wraps a Google MapView so that two-finger pinches zoom the camera through the view's own
 * ScaleGestureDetector instead of through the map's gestures. dispatchTouchEvent counts fingers
 * from each event. With two or more fingers down it turns map scrolling off and hands events only
 * to the detector; once every finger is up it turns scrolling back on after a short delay. fetch
 * must be given the map first: until then googleMap and gestureDetector are null, touches go
 * straight to the map and the scroll toggles do nothing.
 */
package lorvivan.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class AppMapView extends MapView {
    public GoogleMap googleMap;
    public ScaleGestureDetector gestureDetector;
    public int fingers = 0;
    public long lastZoomTime = 0;
    public float lastSpan = -1;
    public Handler handler = new Handler();

    public AppMapView(Context context) {
        super(context);
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                callback.onMapReady(googleMap);
            }
        });
    }

    /**
     * Turns the span ratio into zoom levels with base 1.55. A span growing from 300 to 450 px
     * gives log(1.5)/log(1.55) ≈ 0.92, an equal span gives 0, and a shrinking span gives a
     * negative zoom-out.
     */
    private float getZoomValue(float span, float lastSpan) {
        return (float) (Math.log(span / lastSpan) / Math.log(1 + 0.55));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                fingers = 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                fingers = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                fingers--;
                break;
        }
        // At exactly one finger neither branch runs, so lifting one of two fingers keeps scrolling
        // off until the last finger leaves the screen.
        if (fingers > 1) {
            disableScrolling();
        } else if (fingers < 1) {
            enableScrolling();
        }
        // Returning the detector's result skips super, so the map itself never sees multi-finger
        // events while the detector exists.
        if (fingers > 1) {
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private void enableScrolling() {
        if (googleMap != null) {
            if (!googleMap.getUiSettings().isScrollGesturesEnabled()) {
                // The re-enable waits 50 ms, and disableScrolling clears this handler's queue, so
                // a second finger landing quickly cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    }
                }, 50);
            }
        }
    }

    private void disableScrolling() {
        handler.removeCallbacksAndMessages(null);
        if (googleMap != null) {
            if (googleMap.getUiSettings().isScrollGesturesEnabled()) {
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        }
    }

    public void fetch(final GoogleMap googleMap) {
        try {
            gestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    try {
                        // The first onScale after a begin only records a baseline. Later calls
                        // zoom by the span change since the last applied step, at most once per 50
                        // ms of event time, and animate over those same 50 ms.
                        if (lastSpan == -1) {
                            lastSpan = detector.getCurrentSpan();
                        } else if (detector.getEventTime() - lastZoomTime >= 50) {
                            lastZoomTime = detector.getEventTime();
                            googleMap.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(detector.getCurrentSpan(), lastSpan)), 50, null);
                            lastSpan = detector.getCurrentSpan();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    lastSpan = -1;
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    lastSpan = -1;
                }
            });
            this.googleMap = googleMap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
