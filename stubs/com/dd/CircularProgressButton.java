// Stand-in for circular-progress-button 1.1.3 (com.dd) with the fork's completion callback: replaces the served class, which lacks setOnComplete and CircularProgressButton.OnCompleteListener.
package com.dd;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.dd.circular.progress.button.R;

/**
 * A button whose progress selects its state: 0 idle, 1..99 in progress, 100 complete, -1 error.
 * Each state shows its own text (cpb_textIdle/Progress/Complete/Error). Reaching 100 calls the
 * listener set with setOnComplete.
 */
public class CircularProgressButton extends Button {

    /** Told when the button reaches the complete state. */
    public interface OnCompleteListener {
        void onComplete();
    }

    private int progress;
    private boolean indeterminateProgressMode;
    private CharSequence idleText;
    private CharSequence completeText;
    private CharSequence errorText;
    private CharSequence progressText;
    private OnCompleteListener onCompleteListener;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton);
        try {
            idleText = a.getString(R.styleable.CircularProgressButton_cpb_textIdle);
            completeText = a.getString(R.styleable.CircularProgressButton_cpb_textComplete);
            errorText = a.getString(R.styleable.CircularProgressButton_cpb_textError);
            progressText = a.getString(R.styleable.CircularProgressButton_cpb_textProgress);
        } finally {
            a.recycle();
        }
        if (idleText != null) {
            setText(idleText);
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only the text changes here; the library also morphs the button into a ring that draws the
     * progress and animates into the complete and error states.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == 0) {
            showText(idleText);
        } else if (progress == 100) {
            showText(completeText);
            if (onCompleteListener != null) {
                onCompleteListener.onComplete();
            }
        } else if (progress < 0) {
            showText(errorText);
        } else {
            showText(progressText);
        }
    }

    /**
     * Only stored in this stub; the library draws a spinning ring instead of the progress arc when
     * it is set.
     */
    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public void setIdleText(String text) {
        idleText = text;
        if (progress == 0) {
            setText(text);
        }
    }

    public void setOnComplete(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    private void showText(CharSequence text) {
        setText(text != null ? text : "");
    }
}
