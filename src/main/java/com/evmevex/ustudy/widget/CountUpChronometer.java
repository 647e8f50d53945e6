/*
 * A Chronometer that pads its displayed time with spaces to spread out the digits, and that can
 * strip the padding to give back the plain time.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class CountUpChronometer extends Chronometer {

    public CountUpChronometer(Context context) {
        super(context);
    }

    public CountUpChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountUpChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        StringBuilder content = new StringBuilder();
        int len = text.length();

        for (int i = 0; i < len; i++) {
            // For "01:23" the output is 0, two spaces, 1, four spaces, 2, two spaces, 3. Two
            // spaces follow the first and fourth characters, and the colon at index 2 becomes four
            // spaces.
            if (i == 2 && text.charAt(i) == ':') {
                content.append("    ");
            } else {
                content.append(text.charAt(i));
            }
            if (i == 0 || i == 3) {
                content.append("  ");
            }
        }

        super.setText(content.toString(), type);
    }

    /**
     * 格式化xx:xx:xx格式的时间
     */
    public String getDuration() {
        // The four-space run must be replaced before the two-space runs are removed; in the other
        // order the colon's position would be lost.
        return this.getText().toString().replace("    ", ":").replace("  ", "");
    }
}
