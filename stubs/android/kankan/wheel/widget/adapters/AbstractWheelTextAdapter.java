// Part of a small stand-in for a wheel widget library (kankan.wheel.widget), which is not served
// anywhere; only the members the app uses.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Base of adapters whose items are texts; WheelView draws getItemText. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        // The context is ignored in this stub.
        super();
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public CharSequence getItemLabel(int index) {
        return getItemText(index);
    }
}
