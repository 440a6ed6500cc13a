package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that uses an adapter to lay out its content in a grid of fixed
 * rows and columns, where every cell gets the same width and height.
 * <p/>
 * This class relies on an active ListAdapter, which provides access to views
 * for cells. This class is not in any way derived from AdapterView, but rather
 * a ViewGroup with its own measurement and layout.
 * <p/>
 * This class includes support for XML inflation and minimal stylable
 * attributes (TableAdapterView_rows and TableAdapterView_columns).
 */
public class TableAdapterView extends ViewGroup {

    /**
     * Used for both rows and columns, so an unconfigured view shows a single cell.
     */
    private static final int DEFAULT_ROWS_COLUMNS = 1;

    protected ListAdapter listAdapter;
    protected TableAdapterDataSetObserver listObserver;

    protected final List<View> usedChildren = new ArrayList<View>();
    protected final List<View> availableChildren = new ArrayList<View>();

    protected int rows;
    protected int columns;

    public TableAdapterView(Context context) {
        super(context);
        initialize();
    }

    public TableAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are set first, so the styled attributes below only override them when present.
        initialize();

        // Load configurable attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TableAdapterView);

        // A missing attribute falls back to 1. XML values are taken as given, so a 0 reaches the
        // cell-size divisions in onMeasure and onLayout.
        rows = attributes.getInt(R.styleable.TableAdapterView_rows, DEFAULT_ROWS_COLUMNS);
        columns = attributes.getInt(R.styleable.TableAdapterView_columns, DEFAULT_ROWS_COLUMNS);

        // A TypedArray has to be recycled once its values have been read.
        attributes.recycle();
    }

    /**
     * @return Underlying {@link android.widget.ListAdapter}, if any.
     */
    public ListAdapter getListAdapter() {
        return listAdapter;
    }


    /**
     * Set the underlying {@link android.widget.ListAdapter} which provides views for cells.
     * Any previous adapter is unregistered and all current children are dropped.
     *
     * @param listAdapter Underlying adapter to provide cell views.
     */
    public void setListAdapter(ListAdapter listAdapter) {
        // Unregister from the old adapter first. Otherwise it keeps calling requestLayout on this
        // view after being replaced.
        if (this.listAdapter != null && listObserver != null) {
            this.listAdapter.unregisterDataSetObserver(listObserver);
            listObserver = null;
        }

        this.listAdapter = listAdapter;
        // The InLayout variant is used because removeAllViews() is overridden to throw. The
        // recycle pool is cleared too, so no view from the old adapter is handed to the new one as
        // convertView.
        removeAllViewsInLayout();

        usedChildren.clear();
        availableChildren.clear();

        if (this.listAdapter != null) {
            listObserver = new TableAdapterDataSetObserver();
            this.listAdapter.registerDataSetObserver(listObserver);
        }

        // Children for the new adapter are only created during the next measure pass.
        requestLayout();
    }


    /**
     * @return Number of rows in content layout.
     */
    public int getRows() {
        return rows;
    }

    /**
     * Set number of rows in grid layout. Must be a dimension of at least 1. When changed,
     * triggers a request to layout.
     *
     * @param rows Number of rows in grid layout.
     */
    public void setRows(int rows) {
        // Zero makes the cell-size division in onMeasure and onLayout throw ArithmeticException.
        this.rows = rows;
        requestLayout();
    }

    /**
     * @return Number of columns in content layout.
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Set number of columns in grid layout. Must be a dimension of at least 1. When changed,
     * triggers a request to layout.
     *
     * @param columns Number of columns in grid layout.
     */
    public void setColumns(int columns) {
        // Same rule as rows: zero makes the width division throw ArithmeticException.
        this.columns = columns;
        requestLayout();
    }


    /**
     * Not supported; children are supplied by the adapter.
     *
     * @param child Child added to layout.
     */
    @Override
    public void addView(@SuppressWarnings("unused") View child) {
        // All addView overloads throw, so child order always mirrors adapter positions. Internal
        // code adds children with addViewInLayout instead.
        throw new UnsupportedOperationException("addView(View) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are supplied by the adapter.
     *
     * @param child Child added to layout.
     * @param index Index to place child properties.
     */
    @Override
    public void addView(@SuppressWarnings("unused") View child, @SuppressWarnings("unused") int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are supplied by the adapter.
     *
     * @param child  Child added to layout.
     * @param params Layout params for child.
     */
    @Override
    public void addView(@SuppressWarnings("unused") View child, @SuppressWarnings("unused") LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are supplied by the adapter.
     *
     * @param child  Child added to layout.
     * @param index  Index to place child properties.
     * @param params Layout params for child.
     */
    @Override
    public void addView(@SuppressWarnings("unused") View child, @SuppressWarnings("unused") int index, @SuppressWarnings("unused") LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are managed from the adapter.
     *
     * @param view Child to remove.
     */
    @Override
    public void removeView(@SuppressWarnings("unused") View view) {
        // All removal overloads throw, so children can only leave through the adapter sync.
        // Internal code removes children with the InLayout variants.
        throw new UnsupportedOperationException("removeView(View) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are managed from the adapter.
     *
     * @param index Index of child to remove.
     */
    @Override
    public void removeViewAt(@SuppressWarnings("unused") int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in TableAdapterView");
    }

    /**
     * Not supported; children are managed from the adapter.
     */
    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in TableAdapterView");
    }


    /**
     * The view always takes the full size of the parent's specs, whatever their mode. Each child
     * then gets an AT_MOST spec of its cell minus its margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ensure children have up-to-date content
        updateChildrenFromAdapter();

        // Measure layout
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthWithoutPadding = width - this.getPaddingLeft() - this.getPaddingRight();
        int heightWithoutPadding = height - this.getPaddingTop() - this.getPaddingBottom();

        // Integer division. For example, width 300 with padding 10 + 10 and 3 columns gives 93 px
        // cells; the 1 px remainder stays empty.
        int cellWidth = widthWithoutPadding / this.columns;
        int cellHeight = heightWithoutPadding / this.rows;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // This cast holds because checkLayoutParams makes ViewGroup convert any other params
            // to MarginLayoutParams when a child is added.
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

            // Init MeasureSpecs for child as AT_MOST with computed dimensions, modified by margin
            int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth - layoutParams.leftMargin - layoutParams.rightMargin, MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.AT_MOST);

            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Places children in row-major order, one per cell. Each child is sized to its cell minus
     * margins, not to its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Initialize y to align to top of padding, x to align to left of padding
        // Children are placed in this view's own coordinates, whatever its position in the parent.
        int paddingX = this.getPaddingLeft();
        int paddingY = this.getPaddingTop();

        int rightWithoutPadding = right - left - this.getPaddingRight();
        int bottomWithoutPadding = bottom - top - this.getPaddingBottom();

        int widthWithoutPadding = rightWithoutPadding - paddingX;
        int heightWithoutPadding = bottomWithoutPadding - paddingY;

        int x, y;
        x = y = 0;

        int cellWidth = widthWithoutPadding / this.columns;
        int cellHeight = heightWithoutPadding / this.rows;

        // Layout each child after offset calculations
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams layoutParam = (MarginLayoutParams) child.getLayoutParams();

            // Initialize left and top offset based on cell indexing, obeying margins and padding
            int childLeft = x * cellWidth + paddingX + layoutParam.leftMargin;
            int childTop = y * cellHeight + paddingY + layoutParam.topMargin;

            // Get content width/height for child, cutting into margins
            int cellContentWidth = cellWidth - layoutParam.leftMargin - layoutParam.rightMargin;
            int cellContentHeight = cellHeight - layoutParam.topMargin - layoutParam.bottomMargin;

            child.layout(
                    childLeft, childTop,
                    childLeft + cellContentWidth, childTop + cellContentHeight
            );

            // Cell layout logic to traverse from left to right, and top to bottom
            x++;
            // Wrap to the next row after the last column. For example, with 3 columns child 4
            // lands at x = 1, y = 1.
            if (x >= this.columns) {
                y++;
                x = 0;
            }
        }
    }


    /**
     * Initialize data members, etc. to reasonable defaults.
     */
    protected void initialize() {
        this.rows = DEFAULT_ROWS_COLUMNS;
        this.columns = DEFAULT_ROWS_COLUMNS;
    }

    /**
     * Reassociate views to qualified indices between the adapter and the table
     * local views. Local views are refreshed from the adapter by index, missing
     * views are created (reusing available ones when possible), and views beyond
     * the adapter's range are removed and saved for later reuse.
     *
     * If there is no backing adapter, nothing is done.
     */
    protected void updateChildrenFromAdapter() {
        // Without an adapter there is nothing to update
        if (this.listAdapter == null) {
            return;
        }

        // Read on every measure pass. For example, 10 items in a 2 x 3 grid gives 6 cells, and
        // items 6 to 9 are never requested.
        int adapterCount = this.listAdapter.getCount();

        // Number of adapter items constrained to the max cells allotted
        int maxIndex = Math.min(adapterCount, this.rows * this.columns);

        // Keep track of our known local child elements
        int localCountView = this.usedChildren.size();

        // 1. Handle the case where there are no items to show
        if (maxIndex == 0) {
            // Nothing to show, so if we have any local views, we can scrape them
            if( localCountView > 0) {
                // The adapter is empty or the grid has no cells: every child is detached and
                // pooled for reuse.
                this.removeAllViewsInLayout();
                this.availableChildren.addAll(this.usedChildren);
                this.usedChildren.clear();
            }
        }
        // 2. Handle the case where we do have elements from this point onwards
        else {
            // 2.1. Update all local views based on adapter contents (or add elements, if missing)
            for (int adapterIndex = 0; adapterIndex < maxIndex; adapterIndex++) {
                // If we have a local child at this index, let the adapter refresh it
                if (adapterIndex < localCountView) {
                    // Update the local view to reflect current adapter state
                    View convertView = this.usedChildren.get(adapterIndex);
                    // A different returned view takes convertView's place in the cell.
                    View itemView = this.listAdapter.getView(adapterIndex, convertView, this);
                    if (itemView != convertView) {
                        this.usedChildren.set(adapterIndex, itemView);
                        this.removeViewsInLayout(adapterIndex, 1);
                        this.addViewInLayout(itemView, adapterIndex, itemView.getLayoutParams());
                    }
                }
                // adapterIndex is beyond the known local child views
                else {
                    // Converter view to recycle, defaulting to null
                    View convertView = null;

                    // Get the adapterView
                    if (this.availableChildren.size() > 0) {
                        // Pooled views are reused oldest first. A taken view leaves the pool even
                        // if getView returns a different view.
                        convertView = availableChildren.remove(0);
                    }

                    // Repopulate victim view based on adapter information
                    View itemView = this.listAdapter.getView(adapterIndex, convertView, this);

                    // We no longer assume that a modified item view is the same object, so change membership of local views
                    this.usedChildren.add(itemView);

                    // Make child match adapter state
                    int childIndex = adapterIndex;
                    // The child index equals the adapter position because every lower index
                    // already exists. onLayout relies on this to put child i at column i %
                    // columns, row i / columns.
                    this.addViewInLayout(itemView, childIndex, itemView.getLayoutParams());
                }
            }

            // 2.2. Free remaining invalidated elements due to a shorter adapter length
            if (maxIndex < localCountView) {
                // Subset list of views no longer in use to remove from the layout
                List<View> subset = this.usedChildren.subList(maxIndex, localCountView);

                // Change membership from the local collection to our available collection. The
                // subset is a view of usedChildren, so it is read before it is cleared.
                this.availableChildren.addAll(subset);
                subset.clear();

                // Remove remaining obsolete views from layout
                int startIndex = maxIndex;
                int countToRemove = localCountView - maxIndex;
                this.removeViewsInLayout(startIndex, countToRemove);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Returning false makes ViewGroup convert other params through
        // generateLayoutParams(LayoutParams), so every child carries margins.
        return params instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used when layouts are inflated with this view as parent, so layout_margin attributes are
        // read.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        // A view made in code may have no params yet; it gets the defaults.
        return params == null ? generateDefaultLayoutParams() : new MarginLayoutParams(params);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margins default to 0. WRAP_CONTENT only bounds measurement, since layout always fills
        // the cell.
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    /**
     * Listen for changes in the underlying adapter, if available. Upon changes,
     * request a layout update.
     */
    private class TableAdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Only requests layout. The next onMeasure re-reads the adapter, so changes appear on
            // the following layout pass.
            TableAdapterView.this.requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation keeps the current children. They are rebound from the adapter on the
            // next measure pass.
            TableAdapterView.this.requestLayout();
        }
    }
}
