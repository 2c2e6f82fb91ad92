/*
 * Shows one GosuAdsObj as a full-screen dialog, either as a video or as an image loaded on demand.
 * The constructor chooses the media from the ad type and video link and builds either a VideoView
 * or an ImageView, with a close button in the top-right corner. showDialogReward starts the
 * display; an image is fetched first unless the object already holds a bitmap. Clicks on the media
 * report a click; the close button reports completion if the ad was shown, then closes. Load or
 * playback errors go to failAds. Both ways out dismiss the dialog and call the static
 * floatingCallback once so the floating button can come back. The host forwards onPause and
 * onResume so the video resumes where it stopped.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.AsyncTaskBitmap;
import com.dalrolia.sdk.asyntasks.AsyncTaskBitmapDelegate;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Full-screen ad: the image (fetched when showDialogReward is called) or the video of a
 * GosuAdsObj, with a close button on top. Results go to the Gosu.OnGosuAdsListener; a floating
 * button hidden for the ad is brought back through floatingCallback when it closes.
 */
public class DialogGosuAds extends Dialog implements View.OnClickListener {

    /**
     * Static and cleared after one use by floatingComeback, so it has to be set again before each
     * ad that hides the floating button.
     */
    public static FloatingView.FloatingCallbackListener floatingCallback = null;

    private Context mContext;
    private GosuAdsObj mAdsObj;
    private Gosu.OnGosuAdsListener mListener;

    private RelativeLayout mDialog;
    private ImageView mImageAds = null;
    private VideoView mVideoAds = null;
    private boolean isVideo;
    /**
     * True once the ad is actually on screen; on close it decides whether completion is reported,
     * and it is reset then.
     */
    private boolean isShown = false;
    /**
     * The playback position in milliseconds saved by onPause and restored by onResume.
     */
    private int mVideoPosition = 0;

    public DialogGosuAds(Context context, GosuAdsObj adsObj, Gosu.OnGosuAdsListener listener) {
        super(context);
        mContext = context;
        mAdsObj = adsObj;
        mListener = listener;
        // A static ad is always an image; other types play their video when they have one.
        isVideo = !GosuSDKConstant.GosuAdsType_Static.equals(adsObj.adsType)
                && !TextUtils.isEmpty(adsObj.adsVideoLink);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A black window background plus the layout made full-screen below frames the ad with
        // black borders where FIT_CENTER or the video leave space.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        createDialog();
        setContentView(mDialog);
        // Called after setContentView, so the window covers the whole screen instead of wrapping
        // the layout.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // closes only through the close button, so the listener always hears about it
        setCancelable(false);
    }

    private void createDialog() {
        mDialog = new RelativeLayout(mContext);
        mDialog.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDialog.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams lpAds = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpAds.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (isVideo) {
            mVideoAds = new VideoView(mContext);
            // The video and image views both take id 1, so onClick treats a tap on either as an ad
            // click.
            mVideoAds.setId(1);
            mVideoAds.setLayoutParams(lpAds);
            mVideoAds.setOnClickListener(this);
            mVideoAds.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    failAds("(" + what + ")");
                    // Returning true marks the error as handled, so the media player does not go
                    // on to call an OnCompletionListener after failAds.
                    return true;
                }
            });
            mDialog.addView(mVideoAds);
        } else {
            mImageAds = new ImageView(mContext);
            mImageAds.setId(1);
            mImageAds.setLayoutParams(lpAds);
            mImageAds.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageAds.setOnClickListener(this);
            mDialog.addView(mImageAds);
        }

        int padding = GosuSDKUtils.pxFromDp(mContext, 10);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(CommonUtilities.convertDpToPixel(15, mContext));
        gd.setColor(Color.parseColor(GosuSDKConstant.color_rwclose));

        Button btnClose = new Button(mContext);
        // Id 2 is the close branch in onClick.
        btnClose.setId(2);
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, GosuSDKUtils.pxFromDp(mContext, 30));
        // These rules pin the close button to the top-right corner, with a 10dp margin on every
        // side.
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClose.setMargins(padding, padding, padding, padding);
        btnClose.setLayoutParams(lpClose);
        btnClose.setPadding(padding, 0, padding, 0);
        btnClose.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
        btnClose.setText(GosuSDKUtils.checkLanguage() ? "Close" : "Đóng");
        btnClose.setTransformationMethod(null);
        btnClose.setTextSize(14);
        btnClose.setTypeface(null, Typeface.NORMAL);
        btnClose.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        btnClose.setOnClickListener(this);
        mDialog.addView(btnClose);
    }

    public void showDialogReward() {
        if (isVideo) {
            // The video path shows the dialog and starts playback at once and sets isShown
            // immediately, so closing reports completion however much of the video played.
            mVideoAds.setVideoURI(Uri.parse(mAdsObj.adsVideoLink));
            show();
            mVideoAds.start();
            isShown = true;
            return;
        }
        // A bitmap already stored on the ad object is shown without a new download.
        if (mAdsObj.bmBG != null) {
            showImage();
            return;
        }
        new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
            @Override
            public void onStart(int requestId, int index) {
            }

            @Override
            public void onSuccess(int requestId, int index, Bitmap bm, String name) {
                // The fetched bitmap is stored on the ad object, so a later showDialogReward on
                // the same object skips the download.
                mAdsObj.bmBG = bm;
                showImage();
            }

            @Override
            public void onFailure(int requestId, int index, String message) {
                // A failed download never shows the dialog; the listener hears of the failure,
                // with the task's message in parentheses.
                failAds("(" + message + ")");
            }
        }).excuteBitmap(0, 0, mAdsObj.adsImageLink, "", mAdsObj.adsId);
    }

    private void showImage() {
        mImageAds.setImageBitmap(mAdsObj.bmBG);
        show();
        isShown = true;
    }

    private void failAds(String detail) {
        String msg = GosuSDKUtils.checkLanguage() ? "Can't load the ad, please try again." : "Không thể tải quảng cáo, vui lòng thử lại sau.";
        // The listener gets the language's text plus the detail, such as the media player's error
        // number in parentheses.
        mListener.onGosuAdsFailed(msg + " " + detail);
        // Dismisses even when the image failed before the dialog was ever shown.
        dismiss();
        floatingComeback();
    }

    private void floatingComeback() {
        // The callback is called and dropped in one step, so closing the ad twice cannot bring the
        // floating button back twice.
        if (floatingCallback != null) {
            floatingCallback.onFloatingComeback();
            floatingCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The reward amount goes to the listener as text in both the click and the completion
        // callbacks.
        String reward = String.valueOf(mAdsObj.adsAmount);
        switch (v.getId()) {
            case 1: {
                String msg = GosuSDKUtils.checkLanguage() ? "You clicked the ad." : "Bạn đã nhấn vào quảng cáo.";
                mListener.onGosuAdsClick(1, msg, reward);
                break;
            }
            case 2: {
                // Completion is reported only while isShown is true; resetting it below keeps a
                // second close tap from reporting it again.
                if (isShown) {
                    String msg = GosuSDKUtils.checkLanguage() ? "You have watched the ad." : "Bạn đã xem xong quảng cáo.";
                    mListener.onGosuAdsCompleted(1, msg, reward);
                }
                isShown = false;
                // Only the video branch has a VideoView; for an image ad it is null and nothing is
                // stopped.
                if (mVideoAds != null) mVideoAds.stopPlayback();
                mListener.onGosuAdsClose();
                dismiss();
                floatingComeback();
                break;
            }
        }
    }

    /**
     * Not a Dialog lifecycle method: the host must call it, and it saves the position only while
     * the video is actually playing.
     */
    public void onPause() {
        if (mVideoAds != null && mVideoAds.isPlaying()) {
            mVideoPosition = mVideoAds.getCurrentPosition();
            mVideoAds.pause();
        }
    }

    public void onResume() {
        // Playback restarts only while the dialog is still showing, so a closed or failed ad is
        // not restarted on resume.
        if (mVideoAds != null && isShowing()) {
            mVideoAds.seekTo(mVideoPosition);
            mVideoAds.start();
        }
    }
}
