// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): the base
// of a custom page-load indicator; AgentWeb shows it while a page loads and feeds it the progress.
package com.just.agentweb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseIndicatorView extends FrameLayout {

    public BaseIndicatorView(Context context) {
        super(context);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
    }

    public void hide() {
    }

    public void reset() {
    }

    public void setProgress(int newProgress) {
    }

    public LayoutParams offerLayoutParams() {
        return null;
    }
}
