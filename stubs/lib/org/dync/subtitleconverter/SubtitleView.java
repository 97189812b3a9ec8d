// Plain stand-in for the SubtitleView of the subtitle converter library (org.dync.subtitleconverter), written for this project.
package org.dync.subtitleconverter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SubtitleView extends TextView {

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
