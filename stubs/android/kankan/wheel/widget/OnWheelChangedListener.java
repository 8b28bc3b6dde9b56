// Part of a small stand-in for a wheel widget library (kankan.wheel.widget), which is not served
// anywhere; only the members the app uses.
package kankan.wheel.widget;

/** Told each time the wheel's current item changes. */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
