/* Stand-in for HashTagHelper (not served here): colours every #tag (letters, digits, underscore
   after '#') of a TextView and makes it clickable; a click hands the tag, '#' included, to the
   listener. The spans are applied again after every text change. */
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashTagHelper {

    private static final Pattern HASH_TAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private final int color;
    private final OnHashTagClickListener listener;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    /**
     * Marks the tags of the current text and of every text set later. With the watcher registered
     * the TextView keeps an Editable, which the watcher marks in place.
     */
    public void handle(TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applySpans(s);
            }
        });
        // Setting a movement method turns the current text into a Spannable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            applySpans((Spannable) text);
        }
    }

    private void applySpans(Spannable text) {
        for (TagColorSpan span : text.getSpans(0, text.length(), TagColorSpan.class)) {
            text.removeSpan(span);
        }
        for (TagClickSpan span : text.getSpans(0, text.length(), TagClickSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find()) {
            text.setSpan(new TagColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new TagClickSpan(matcher.group()), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static final class TagColorSpan extends ForegroundColorSpan {
        TagColorSpan(int color) {
            super(color);
        }
    }

    private final class TagClickSpan extends ClickableSpan {
        private final String hashTag;

        TagClickSpan(String hashTag) {
            this.hashTag = hashTag;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(hashTag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the tag colour of TagColorSpan instead of the link colour and underline.
        }
    }
}
