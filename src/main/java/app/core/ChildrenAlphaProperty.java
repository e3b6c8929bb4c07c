/*
 * Defines a Float Property on a ViewGroup, shared as the CHILDREN_ALPHA singleton. It stores the
 * last alpha set in a view tag so get can report it, and copies that value onto each child.
 */
package app.core;

import android.util.Property;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/** An animatable property that manages the combined alpha of all children views. */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @NonNull
    @Override
    public Float get(@NonNull ViewGroup object) {
        Float alpha = (Float) object.getTag(TagKeys.CHILDREN_ALPHA);
        // Falls back to fully opaque (1) when this property has never set a value on the view.
        return alpha != null ? alpha : 1F;
    }

    @Override
    public void set(@NonNull ViewGroup object, @NonNull Float value) {
        float alpha = value;
        object.setTag(TagKeys.CHILDREN_ALPHA, alpha);

        // Only children present at this call are updated; views added later keep their own alpha
        // until set is called again.
        int childCount = object.getChildCount();
        for (int i = 0; i < childCount; i++) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
