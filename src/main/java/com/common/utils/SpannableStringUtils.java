package com.common.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds a TextView's text piece by piece; each setter styles the piece appended last, and
 * {@link Builder#create(Context)} puts the text, with working links, into the TextView.
 */
public class SpannableStringUtils {

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static class Builder {
        private final TextView textView;
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * Index where the last appended piece begins. Every setter spans from here to the current
         * end.
         */
        private int start;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder append(CharSequence part) {
            // Taken before appending, so it marks the new piece's first character.
            start = text.length();
            text.append(part);
            return this;
        }

        public Builder setForegroundColor(int color) {
            // Drawn before a click span on the same piece, so a link keeps its own colour.
            text.setSpan(new ForegroundColorSpan(color), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (1 << Spanned.SPAN_PRIORITY_SHIFT));
            return this;
        }

        public Builder setClickSpan(int color, boolean underline, View.OnClickListener listener) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Runs on a tap, which only arrives once create has set LinkMovementMethod.
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // Replaces the default link colour and underline with the caller's choice.
                    paint.setColor(color);
                    paint.setUnderlineText(underline);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder create(Context context) {
            textView.setText(text);
            // Without this movement method, ClickableSpans ignore taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return text;
        }
    }
}
