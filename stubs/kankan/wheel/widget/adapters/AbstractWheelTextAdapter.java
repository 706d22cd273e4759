// Stand-in for android-wheel (kankan.wheel, a UI widget no registry serves as a jar): an adapter whose items are texts.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    // The text of item index, or null when index is out of range.
    public abstract CharSequence getItemText(int index);

    // In sp.
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
