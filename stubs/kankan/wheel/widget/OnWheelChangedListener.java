// Stand-in for android-wheel (kankan.wheel, a UI widget no registry serves as a jar): told when a wheel's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
