/*
 * Splits one flat list of PIDs into pages of rowsPerPage times columnsPerPage grid cells. For each
 * page it builds a new DataStreamGridHostFragment that gets the shared prefs store, grid size and
 * listener, plus its own slice of the list. getCount and getItem both work from the current
 * pidMap, so replacing it through setPidMap and notifying the pager changes both the page count
 * and each page's contents. Returning POSITION_NONE from getItemPosition makes the pager recreate
 * every page on such a notify, rather than keep fragments holding old slices.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belralix.uscan.control.fragment.DataStreamGridHostFragment;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

public class DataStreamFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private SharedPreferencesStore prefsStore;
    private List<DiagnosticsItemPID> pidMap;
    private int rowsPerPage;
    private int columnsPerPage;
    private DataStreamGridHostFragment.DataStreamGridListener listener;

    public DataStreamFragmentPagerAdapter(FragmentManager fm,
                                          SharedPreferencesStore prefs,
                                          List<DiagnosticsItemPID> pidMap,
                                          int rowsPerPage,
                                          int columnsPerPage,
                                          DataStreamGridHostFragment.DataStreamGridListener listener) {
        super(fm);

        this.prefsStore = prefs;
        this.pidMap = pidMap;
        this.rowsPerPage = rowsPerPage;
        this.columnsPerPage = columnsPerPage;
        this.listener = listener;
    }

    public List<DiagnosticsItemPID> getPidMap() {
        return pidMap;
    }

    public void setPidMap(List<DiagnosticsItemPID> pidMap) {
        this.pidMap = pidMap;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment retVal = null;
        DataStreamGridHostFragment dgf = new DataStreamGridHostFragment();
        dgf.setPrefsStore(prefsStore);
        dgf.setRows(rowsPerPage);
        dgf.setColumns(columnsPerPage);
        dgf.setDataStreamGridListener(listener);

        // Each page takes the range from position*pageSlots up to one full page later, clipped at
        // the list end; e.g. 3 rows by 2 columns and 14 PIDs gives page 2 the indices 12 and 13
        // only.
        int pageSlots = rowsPerPage * columnsPerPage;
        int start = (position * pageSlots);
        int end = start + pageSlots;
        if(end > pidMap.size()) {
            end = pidMap.size();
        }
        List<DiagnosticsItemPID> subList = pidMap.subList(start, end);
        // Copies the subList view, so the page gets its own list instead of a view backed by
        // pidMap.
        dgf.setCellEntries(new ArrayList<>(subList));
        retVal = dgf;

        return retVal;
    }

    @Override
    public int getCount() {

        int retVal = 0;

        // Ceiling division: 14 PIDs at 6 per page is 2 full pages with remainder 2, giving 3
        // pages. An empty list gives 0 pages, and zero rows or columns makes the division throw
        // ArithmeticException.
        int total = pidMap.size();
        int singlePageCount = (rowsPerPage * columnsPerPage);
        retVal = total / singlePageCount;
        int remain = total % singlePageCount;
        if(remain > 0) {
            ++retVal;
        }

        return retVal;
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
