/*
 * A text view that shows a shortened copy of its text ending in " READ MORE" and switches to the
 * full text on each tap. The public setText stores the full text, builds the trimmed copy and
 * keeps the buffer type. The private setText then hands whichever copy the trim flag selects to
 * the superclass.
 */
package com.solrivan.mobile.CustomClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrivan.mobile.R;

public class ExpandableTextView extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = " READ MORE";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;

    private boolean trim = true;
    private int trimLength;

    public ExpandableTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);
        // Reads the first attribute of the ExpandableTextView styleable as the trim length,
        // falling back to 200 when it is not set.
        setTrimLength(typedArray.getInt(0, DEFAULT_TRIM_LENGTH));
        typedArray.recycle();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both copies are cached, so a tap only flips the flag and redisplays without
                // rebuilding anything.
                trim = !trim;
                setText();
                requestFocusFromTouch();
            }
        });
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Must be assigned before getTrimmedText runs, because that method reads the originalText
        // field rather than its argument.
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            // Keeps trimLength + 1 characters; with a length of 200 and a 250-character text, 201
            // characters are shown followed by " READ MORE". Text of length 200 or less, or null,
            // is shown unchanged.
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS);
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // Rebuilds the trimmed copy from the stored text and redisplays it, so a new length takes
        // effect at once.
        trimmedText = getTrimmedText(originalText);
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
