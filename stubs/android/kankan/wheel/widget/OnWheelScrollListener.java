// Part of a small stand-in for a wheel widget library (kankan.wheel.widget), which is not served
// anywhere; only the members the app uses.
package kankan.wheel.widget;

/** Told when the user starts and stops dragging the wheel. */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
