/*
 * Shows a draggable 18+ badge over an activity's content through one shared instance. show()
 * builds a Floating18PlusView for the activity and adds it with addContentView, and dismiss()
 * hides the most recently created view. The view starts with the full logo, and tapping toggles
 * between the full logo and a smaller translucent one. After a tap that shows the full logo, a
 * delayed runnable switches back to the small logo 5 seconds later. Dragging moves the view within
 * the screen bounds read at construction, and a touch without movement counts as a click.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Floating18Plus {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; the
     * second null check under the lock stops two threads from each creating one.
     */
    private volatile static Floating18Plus instance = null;
    public static Floating18Plus getInstance(){
        if (instance == null){
            synchronized (Floating18Plus.class){
                if (instance == null){
                    instance =  new Floating18Plus();
                }
            }
        }
        return instance;
    }

    /**
     * Only the most recently shown view is held; show() for another activity replaces this
     * reference and does not remove the earlier view from its activity.
     */
    Floating18PlusView floating18PlusView;

    /**
     * Adds the badge once per activity. Later calls for the same activity, or a null activity,
     * are logged and ignored.
     */
    public void show(Activity activity) {
        try {
            if(activity != null){
                // Comparing the view's context with the activity is what limits show() to one view
                // per activity; a different activity gets a new view.
                if(floating18PlusView == null || floating18PlusView.getContext() != activity){
                    floating18PlusView = new Floating18PlusView(activity);
                    // These params take View.getWidth/getHeight before any layout pass, but
                    // onMeasure reports the width and height fields, so the drawn size comes from
                    // those fields (201 by 80 at first).
                    ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(floating18PlusView.getWidth(), floating18PlusView.getHeight());
                    floating18PlusView.setLayoutParams(layoutParams);
                    // Applied as translation, so the 5 pixel offset from the top-left corner
                    // leaves the layout position unchanged.
                    int marginScreen = 5;
                    floating18PlusView.setTranslationX(marginScreen);
                    floating18PlusView.setTranslationY(marginScreen);
                    activity.addContentView(floating18PlusView, new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height));
                }else {
                    throw new Exception("View initialized");
                }
            }else {
                throw new Exception("Activity missing");
            }
        }catch (Exception ex){
            Log.d("FLoating18Plus", ex.getMessage());
        }

    }

    /**
     * Only hides the badge. It stays attached, so a later show() for the same activity still
     * treats it as initialized.
     */
    public void dismiss(){
        try {
            if(floating18PlusView != null){
                floating18PlusView.setVisibility(View.GONE);
                return;
            }
            // With no view, the exception is caught and dropped without a log, unlike in show().
            throw new Exception("View has not initialize");
        }catch (Exception ex){

        }
    }

    final class Floating18PlusView extends View {
        /**
         * Current size in pixels, reported by onMeasure and used for drag clamping;
         * setBackground18 updates it only once layout params exist.
         */
        private int width = 201;
        private int height = 80;
        private Drawable backgroundImage;
        private int lastX, lastY;
        private int screenWidth, screenHeight;
        boolean firstDisplay = true;
        boolean showFullLogo = true;
        boolean isMoving = false;
        /**
         * The no-argument Handler binds to the looper of the constructing thread, so the view must
         * be built on a thread with a looper, normally the UI thread.
         */
        private Handler handler = new Handler();

        /**
         * Toggles rather than forcing the small logo; it is only posted while the full logo shows,
         * so the toggle lands on the small one.
         */
        private Runnable flipToSmallLogo = new Runnable() {
            @Override
            public void run() {
                showFullLogo = !showFullLogo;
                setBackground18();
            }
        };

        public Floating18PlusView(Context context) {
            super(context);
            init();
        }

        public Floating18PlusView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public Floating18PlusView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            showFullLogo = true;
            // A tap cancels any pending auto-collapse before toggling, so an older 5-second timer
            // cannot flip the logo right after the user picked it; clearing firstDisplay enables
            // that timer from then on.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(flipToSmallLogo);
                    firstDisplay = false;
                    showFullLogo = !showFullLogo;
                    setBackground18();
                }
            });
            // Runs before the view is attached, so only the drawable is set here and the size
            // fields keep their defaults.
            setBackground18();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }


        private void setBackground18() {
            int logoHeight = 80;
            // 80 * 2.5197368 = 201.58, truncated to 201, which matches the default width.
            int logoWidth = (int) (logoHeight * 2.5197368F);
            try {
                if (showFullLogo) {
                    backgroundImage = getResources().getDrawable(R.drawable.logo18_full);
                    this.setAlpha(1f);
                    if (!firstDisplay) {
                        handler.postDelayed(flipToSmallLogo, 5000);
                    }
                } else {
                    logoHeight = 60;
                    logoWidth = 60;
                    backgroundImage = getResources().getDrawable(R.drawable.logo18);
                    this.setAlpha(.6f);
                }
                backgroundImage.setBounds(0, 0, logoWidth, logoHeight);
                setBackground(backgroundImage);

                // Null until show() attaches the view, so the size update is skipped during
                // construction.
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    params.width = logoWidth;
                    params.height = logoHeight;
                    setLayoutParams(params);
                    width = logoWidth;
                    height = logoHeight;

                    requestLayout();
                }
            } catch (Exception ex) {
                Log.d("FLoating18Plus", ex.getMessage());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints and always uses the size fields.
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the raw-coordinate change since the previous event, then clamps to
                    // the screen size captured in init; for example, with screenWidth 1080 and
                    // width 201, x is capped at 879.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    float px = this.getX() + dx;
                    float py = this.getY() + dy;
                    if (px < 0) {
                        px = 0;
                    }
                    if (px + width > screenWidth) {
                        px = screenWidth - width * 1f;
                    }
                    if (py < 0) {
                        py = 0;
                    }
                    if (py + height > screenHeight) {
                        py = screenHeight - height * 1f;
                    }
                    this.setX(px);
                    this.setY(py);
                    isMoving = true;
                    // A move with no change clears the flag, so isMoving reflects only the latest
                    // move event.
                    if (dx == 0 && dy == 0) {
                        isMoving = false;
                    }
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Every event is consumed by returning true, so the click listener fires only
                    // through this performClick, when the last move had no change.
                    if (!isMoving) {
                        performClick();
                    }
                    break;
            }
            return true;
        }
    }
}
