package com.fentedex.extendedipscanner.utils;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;

/**
 * Applies the app font to bars and labels and shows the app's Snackbar messages.
 */
public class TextHelpUtils {

    // Draws the text it spans in one typeface
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }

    /**
     * Sets the action bar title in the app font and, where showHomeAsUp is true, the up arrow
     */
    public static void setCustomBarFont(AppCompatActivity activity, String title, boolean showHomeAsUp) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.app_font));
        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableTitle);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public static void setTextViewCustomFont(AppCompatActivity activity, String ttfName, int viewId) {
        TextView textView = activity.findViewById(viewId);
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), ttfName));
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showScanError(View view) {
        Snackbar.make(view, R.string.message_network_error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Tells that the scan is finished, adding the suffix (such as the save result) when it is
     * not null; the action dismisses the message
     */
    public static void showScanFinishMessage(View view, String suffix) {
        String message = view.getContext().getString(R.string.scan_finished_message);
        if (suffix != null) message += suffix;
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.scan_finished_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
