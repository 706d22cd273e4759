// Stand-in for android-wheel (kankan.wheel, a UI widget no registry serves as a jar): what a wheel shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();
}
