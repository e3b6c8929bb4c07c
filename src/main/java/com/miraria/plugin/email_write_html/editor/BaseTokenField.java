/*
 * Shows a wrapping row of token views, one per item, each with the item's display text and a
 * colored label, followed by a counter such as "3+" when some items are hidden. setItems stores
 * the list and then either builds every token or, with auto-collapse on and no deferral by the
 * delegate, keeps only the tokens whose measured widths fit in two lines. updateCollapsed trims to
 * two rows using real laid-out positions, and expandItems brings back all tokens. The width used
 * for fitting is refreshed by the global layout listener, and changes are reported through the
 * Delegate.
 */
package com.miraria.plugin.email_write_html.editor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import app.core.DisplayItem;
import app.core.LayoutIds;
import app.core.ViewIds;

/**
 * All index math treats the last child as the counter and every earlier child as a token in list
 * order, so new tokens are inserted just before the last child and surplus ones are removed from
 * just before it.
 */
public abstract class BaseTokenField<T extends DisplayItem> extends FlexboxLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Space kept free for the counter on the second line: 40 dp converted to pixels.
     */
    int counterWidth;
    Delegate<T> delegate;
    private LayoutInflater inflater;
    private TextView counterView;
    /**
     * The source list; token views mirror it by index, but when collapsed they show only a leading
     * part of it.
     */
    private ArrayList<T> items;
    private boolean autoCollapse = true;
    private int viewWidth;

    public BaseTokenField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);
        counterWidth = dpToPx(40);
        // layout inflate
        inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.tokenField, this, true);
        counterView = findViewById(ViewIds.tokenCounter);
        counterView.setVisibility(View.GONE);
        counterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                expandItems();
                if (delegate != null) {
                    delegate.onExpandClick(BaseTokenField.this);
                }
            }
        });

        items = new ArrayList<T>();
        // The listener stays registered for every later layout until unregisterLayoutListener
        // removes it.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void addItemView(final T item) {
        ViewGroup child = (ViewGroup) inflater.inflate(LayoutIds.tokenItem, this, false);
        ViewGroup layout = child.findViewById(ViewIds.tokenContainer);
        TextView addressView = child.findViewById(ViewIds.tokenText);
        TextView labelView = child.findViewById(ViewIds.tokenLabel);
        addressView.setText(item.getDisplay());
        labelView.setText(item.getLabelDisplay());
        ((GradientDrawable) labelView.getBackground()).setColor(item.getColorLabel());
        addView(child, getChildCount() > 1 ? getChildCount() - 1 : 0);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onItemClick(BaseTokenField.this, item);
                }
            }
        });
    }

    private int addItemAndMeasure(final T item) {
        // add item
        ViewGroup child = (ViewGroup) inflater.inflate(LayoutIds.tokenItem, this, false);
        ViewGroup layout = child.findViewById(ViewIds.tokenContainer);
        TextView addressView = child.findViewById(ViewIds.tokenText);
        TextView labelView = child.findViewById(ViewIds.tokenLabel);
        addressView.setText(item.getDisplay());
        labelView.setText(item.getLabelDisplay());
        ((GradientDrawable) labelView.getBackground()).setColor(item.getColorLabel());
        addView(child, getChildCount() > 1 ? getChildCount() - 1 : 0);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onItemClick(BaseTokenField.this, item);
                }
            }
        });

        // measure item
        return measureWidth(child);
    }

    private int measureWidth(View view) {
        // A raw UNSPECIFIED spec imposes no size, so this gives the token's natural width without
        // its margins, and a long address is not clipped to the field width.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    private void bindItemView(ViewGroup view, final T item) {
        ViewGroup layout = view.findViewById(ViewIds.tokenContainer);
        TextView addressView = view.findViewById(ViewIds.tokenText);
        TextView labelView = view.findViewById(ViewIds.tokenLabel);
        addressView.setText(item.getDisplay());
        labelView.setText(item.getLabelDisplay());
        ((GradientDrawable) labelView.getBackground()).setColor(item.getColorLabel());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onItemClick(BaseTokenField.this, item);
                }
            }
        });
    }

    private int bindItemAndMeasure(ViewGroup view, final T item) {
        // bind update item
        ViewGroup layout = view.findViewById(ViewIds.tokenContainer);
        TextView addressView = view.findViewById(ViewIds.tokenText);
        TextView labelView = view.findViewById(ViewIds.tokenLabel);
        addressView.setText(item.getDisplay());
        labelView.setText(item.getLabelDisplay());
        ((GradientDrawable) labelView.getBackground()).setColor(item.getColorLabel());

        // measure item
        addressView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onItemClick(BaseTokenField.this, item);
                }
            }
        });
        return measureWidth(view);
    }

    private void setObjects(int previousCount) {
        int itemCount = items.size();
        int itemInFieldCount = getChildCount() - 1;
        for (int i = 0; i < itemCount; i++) {
            T item = items.get(i);

            // Existing views are rebound in place instead of being recreated: going from 5 items
            // to 3 rebinds views 0 to 2, and the loop below removes the other two.
            if (i < itemInFieldCount) {
                bindItemView((ViewGroup) getChildAt(i), item);
            } else {
                addItemView(item);
            }
        }
        for (int i = itemCount; i < itemInFieldCount; i++) {
            removeViewAt(getChildCount() - 2);
        }
        if (!autoCollapse) {
            if (delegate != null) {
                delegate.onItemsChanged(this, previousCount, items.size());
            }
        }
    }

    private void setObjectsCollapsed(int previousCount) {
        int visibleCount = 0;
        int itemCount = items.size();
        int availableWidth = viewWidth - counterWidth;
        int itemInFieldCount = getChildCount() - 1;
        int currentLineX = 0;
        int lineCount = 1;
        for (int i = 0; i < itemCount; i++) {
            T item = items.get(i);
            int itemWidth;

            if (i < itemInFieldCount) {
                itemWidth = bindItemAndMeasure((ViewGroup) getChildAt(i), item);
            } else {
                itemWidth = addItemAndMeasure(item);
            }
            currentLineX += itemWidth;
            if ((currentLineX < viewWidth && lineCount < 2) || (currentLineX < availableWidth && lineCount == 2)) {
                visibleCount = i;
            } else {
                lineCount++;
                currentLineX = itemWidth;
                if (lineCount > 2) {
                    visibleCount = i - 1;
                    break;
                } else {
                    visibleCount = i;
                }
            }
        }

        // remove hidden views
        if (itemCount != 0) {
            // visibleCount holds the last visible index until here; adding one turns it into a
            // count, and an empty list stays at 0.
            visibleCount++;
        }
        int itemInDisplayCount = getChildCount() - 1;
        for (int i = visibleCount; i < itemInDisplayCount; i++) {
            removeViewAt(getChildCount() - 2);
        }

        int hiddenCount = items.size() - visibleCount;
        counterView.setText(hiddenCount > 0 ? hiddenCount + "+" : "");
        counterView.setVisibility(hiddenCount > 0 ? View.VISIBLE : View.GONE);

        if (!autoCollapse) {
            if (delegate != null) {
                delegate.onItemsChanged(this, previousCount, items.size());
            }
        }
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 40 dp at density 1.33 is 53.2, adding 0.5 gives 53.7, and
        // the cast truncates it to 53.
        return (int) (dp * density + 0.5f);
    }

    public void expandItems() {
        // Because the current size is passed as the old count and setObjects checks the opposite
        // flag, exactly one onItemsChanged fires, with both counts equal to the list size.
        setObjects(items.size());
        counterView.setVisibility(GONE);
        if (autoCollapse) {
            if (delegate != null) {
                delegate.onItemsChanged(this, items.size(), items.size());
            }
        }
    }

    protected void collapse(boolean expand) {
        updateCollapsed(expand, items.size(), items.size());
    }

    protected void updateCollapsed(boolean expand, int previousCount, int viewsCount) {
        // This branch reads each token's laid-out top, so it needs a finished layout, for example
        // after setItems has laid out every token.
        if (!expand) {
            float currentRow = -1;
            int rows = 0;
            int lastVisibleItem = -1;
            for (int i = 0; i < getChildCount() - 1; i++) {
                View view = getChildAt(i);
                // A new top value starts a new row; the starting value of -1 makes the first token
                // count as row 1, and the loop stops at the first token of row 3.
                if (currentRow != view.getTop()) {
                    currentRow = view.getTop();
                    rows++;
                }
                if (rows > 2) break;
                lastVisibleItem = i;
            }
            if (lastVisibleItem >= 0) {
                View view = getChildAt(lastVisibleItem);
                // With tops 0, 0, 40, 40, 80 the rows are 1, 1, 2, 2, 3, so index 3 is the last
                // visible token. If the field is 300 wide and that token ends at 280, the 20 px
                // left is under counterWidth, so index 3 is dropped as well.
                if (getWidth() - view.getRight() < counterWidth && rows > 2) {
                    lastVisibleItem--;
                }
            }
            if (lastVisibleItem >= 0) {
                int childCount = getChildCount();
                for (int i = lastVisibleItem + 1; i < childCount - 1; i++) {
                    removeViewAt(getChildCount() - 2);
                }
            }
            int fullCount = items.size();

            // With five items and index 2 as the last visible token, 5 - 3 = 2 items are hidden
            // and the counter reads "2+".
            int hiddenCount = fullCount - (lastVisibleItem + 1);
            counterView.setText(hiddenCount > 0 ? hiddenCount + "+" : "");
            counterView.setVisibility(hiddenCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (delegate != null) {
            delegate.onItemsChanged(this, previousCount, viewsCount);
        }
    }

    public void unregisterLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setItems(List<T> list, boolean ignoreFocus) {
        int previousCount = items.size();
        // Pass a separate list: clear() runs before addAll, so the list returned by getObjects
        // would arrive empty.
        items.clear();
        counterView.setVisibility(GONE);
        if (list != null && list.size() > 0) {
            // A non-empty list shows the field unless ignoreFocus is set; an empty or null list
            // always hides it.
            setVisibility(ignoreFocus ? GONE : VISIBLE);
            items.addAll(list);
        } else {
            setVisibility(GONE);
        }
        final boolean deferLayout = (delegate != null && delegate.shouldDeferLayout(this));
        // When the delegate defers, every token is laid out now without notifying, and
        // updateCollapsed can trim them once their positions are known.
        if (autoCollapse && !deferLayout) {
            setObjectsCollapsed(previousCount);
        } else {
            setObjects(previousCount);
        }
    }

    public ArrayList<T> getCloneObjects() {
        return new ArrayList<T>(items);
    }

    public ArrayList<T> getObjects() {
        return items;
    }

    @Override
    public void onGlobalLayout() {
        viewWidth = getMeasuredWidth();
    }

    public void setAutoCollapse(boolean autoCollapse) {
        this.autoCollapse = autoCollapse;
    }

    public void setDelegate(Delegate<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Callbacks for token clicks, count changes, the deferral decision read by setItems, and
     * counter clicks, which arrive after expandItems has already run.
     */
    public interface Delegate<T extends DisplayItem> {
        void onItemClick(BaseTokenField<T> view, T item);

        void onItemsChanged(View view, int oldCount, int newCount);

        boolean shouldDeferLayout(View view);

        void onExpandClick(View view);
    }
}
