package com.dalrolia.sdk.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Reports a tapped link's visible text to the listener instead of opening its URL, and a long
 * press as onLongClick.
 */
public class TextViewClickMovement extends LinkMovementMethod {

    public enum LinkType {
        WEB_URL, TEXT
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String linkText, LinkType type);

        void onLongClick(String text);
    }

    private final OnTextViewClickMovementListener mListener;
    private final GestureDetector mGestureDetector;
    /**
     * These hold the last touched view and text. onLongPress reads them, so onTouchEvent stores
     * them before it hands the event to the detector.
     */
    private TextView mWidget;
    private Spannable mBuffer;

    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                ClickableSpan span = findSpan(mWidget, mBuffer, e);
                // The detector only fires after an earlier touch has filled mWidget and mBuffer.
                mListener.onLongClick(span != null ? spanText(mBuffer, span) : mBuffer.toString());
            }
        });
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        mWidget = widget;
        mBuffer = buffer;
        mGestureDetector.onTouchEvent(event);

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            ClickableSpan span = findSpan(widget, buffer, event);
            if (span != null) {
                if (action == MotionEvent.ACTION_UP) {
                    LinkType type = span instanceof URLSpan && ((URLSpan) span).getURL().matches("(?i)https?://.*")
                            ? LinkType.WEB_URL : LinkType.TEXT;
                    mListener.onLinkClicked(spanText(buffer, span), type);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
                }
                // Returning true consumes the press and the release over a link, so
                // LinkMovementMethod never runs the span's own onClick.
                return true;
            }
            // A press or release away from any link clears the selection left by an earlier press.
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static String spanText(Spannable buffer, ClickableSpan span) {
        return buffer.subSequence(buffer.getSpanStart(span), buffer.getSpanEnd(span)).toString();
    }

    /**
     * The clickable span at the touched character, or null.
     */
    private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Maps view coordinates into layout coordinates by removing padding and adding scroll. For
        // example, a touch at x 50 with 10 px left padding and a 20 px scroll becomes x 60.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // With an empty range at off, getSpans returns the spans over that character; when spans
        // overlap, the first one returned is used.
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
