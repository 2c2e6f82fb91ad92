/*
 * Runs a started service that adds one ImageView to the window manager as an overlay window and
 * keeps it there until removeFloating. onCreate builds the button from a bundled icon, places it
 * with mParams, attaches a touch listener and a click listener, and only then adds the view. Drags
 * and taps share mParams: a drag rewrites its x and y and pushes the change with updateViewLayout,
 * while a tap hides the button and hands mComeback to the menu so the menu can show it again. The
 * static instance stays set from onCreate until this service removes its button.
 */
package com.dalrolia.sdk;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Service that keeps a small round button over the game. Dragging moves it; a tap without a drag
 * hides it and opens DialogFloatingMenu, which brings it back through onFloatingComeback.
 */
public class FloatingView extends Service {

    /**
     * Assigned in onCreate and cleared only by removeFloating on the same object, so once the
     * running service has removed its button it reads null.
     */
    public static FloatingView instance;

    public interface FloatingCallbackListener {
        void onFloatingComeback();
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Becomes null after removeFloating, which is why both removeFloating and mComeback check it
     * before touching the view.
     */
    ImageView mFloatingBtn = null;

    /**
     * Handed to DialogFloatingMenu, which calls it to show the button again; the null check skips
     * the call when the button was removed while the menu was open.
     */
    private FloatingCallbackListener mComeback = new FloatingCallbackListener() {
        @Override
        public void onFloatingComeback() {
            if (mFloatingBtn != null) mFloatingBtn.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The classpath resource is tried first; decodeStream gives null both for a missing stream
        // and for bytes it cannot decode, and either case falls back to the drawable.
        Bitmap icon = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_gosu.png"));
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.gss_ic_fl_gosu);
        }
        // The button is a 50 dp square that starts at the left edge, two button heights down; for
        // example a size of 150 px gives a starting y of 300.
        int size = GosuSDKUtils.pxFromDp(this, 50);
        mFloatingBtn = new ImageView(this);
        mFloatingBtn.setImageBitmap(icon);
        mFloatingBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The window is not focusable, so key input keeps going to the game's window while the
        // overlay is shown; TRANSLUCENT keeps the icon's transparent pixels see-through.
        mParams = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP | LEFT makes x and y offsets from the screen's top-left corner, which is what the
        // drag code adds its deltas to.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.x = 0;
        mParams.y = size * 2;

        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while the menu is open and comes back only through
                // mComeback.
                mFloatingBtn.setVisibility(View.GONE);
                new DialogFloatingMenu(Gosu.mGosu.mActivity, mComeback, Gosu.mGosu.loginDelegate).show();
            }
        });

        // Distance in pixels a finger may wander before the gesture counts as a drag rather than a
        // tap.
        final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        mFloatingBtn.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN is needed to receive the MOVE and UP events of
                    // the same gesture.
                    case MotionEvent.ACTION_DOWN:
                        startX = mParams.x;
                        startY = mParams.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        moved = false;
                        return true;
                    // Raw screen coordinates are used because the view itself moves; view-relative
                    // coordinates would shift under the finger. Once moved is set it stays set for
                    // the gesture, so a finger drifting back near the start still drags. Example:
                    // with a slop of 24 and a finger 30 px to the right, dx is 30, moved becomes
                    // true, and x becomes startX + 30.
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - touchX);
                        int dy = (int) (event.getRawY() - touchY);
                        if (Math.abs(dx) > slop || Math.abs(dy) > slop) moved = true;
                        if (moved) {
                            mParams.x = startX + dx;
                            mParams.y = startY + dy;
                            mWindowManager.updateViewLayout(mFloatingBtn, mParams);
                        }
                        return true;
                    // The listener consumes every event, so the click listener runs only through
                    // this performClick, and only when the gesture never passed the slop.
                    case MotionEvent.ACTION_UP:
                        if (!moved) v.performClick();
                        return true;
                }
                // Any other action, such as a cancel, is left unhandled.
                return false;
            }
        });

        // The window manager is set before addView, so it is in place before any touch can reach
        // the drag code that uses it.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingBtn, mParams);
    }

    /**
     * Safe to call more than once: the view is removed only while it is attached, and the service
     * stops itself only the first time.
     */
    public void removeFloating() {
        // Nulling the field after removeView means a second call finds nothing to remove.
        if (mFloatingBtn != null) {
            mWindowManager.removeView(mFloatingBtn);
            mFloatingBtn = null;
        }
        // The identity check means only the service that still holds instance clears it and stops
        // itself.
        if (instance == this) {
            instance = null;
            stopSelf();
        }
    }

    /**
     * When removeFloating has already run, this call finds the button null and instance no longer
     * this, so neither step repeats.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFloating();
    }
}
