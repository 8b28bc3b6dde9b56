// Part of a small stand-in for a wheel widget library (kankan.wheel.widget), which is not served
// anywhere; only the members the app uses, plus the label the view draws.
package kankan.wheel.widget.adapters;

/** The items a WheelView shows. */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The text WheelView draws for the item at index. */
    CharSequence getItemLabel(int index);
}
