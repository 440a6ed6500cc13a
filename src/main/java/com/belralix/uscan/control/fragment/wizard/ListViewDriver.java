package com.belralix.uscan.control.fragment.wizard;

import android.widget.ListView;

/**
 * Fills a wizard page's list and maps the rows on screen back to the rows the Leo query supplied.
 */
public interface ListViewDriver
{
    /**
     * Puts the driver's rows into the list view.
     */
    void drive(ListView listView);

    /**
     * Returns the index in the query step's list of the row shown at this position.
     */
    int getLeoSelectionIndex(int position);

    /**
     * Shows only the rows that match the search text.
     */
    void search(ListView listView, String searchText);

    /**
     * Returns the search text in force, so a page shown again can restore it.
     */
    String getSearchFilter();
}
