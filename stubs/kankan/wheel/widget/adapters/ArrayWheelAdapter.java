// Stand-in for android-wheel (kankan.wheel, a UI widget no registry serves as a jar): items of an array, shown with toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // A null item gives null; android-wheel's adapter throws instead.
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
