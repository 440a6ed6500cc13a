/*
 * Shows a list of strings as icon-and-text rows in a ListView and narrows it to entries that start
 * with a typed filter. A background task built in the constructor wraps each string with its
 * position in the input. processResult caches that as the full list and binds it. search runs a
 * new task over that list, and its result is bound the same way. getLeoSelectionIndex turns a row
 * on screen back into the string's original position.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.WizardIconTextListAdapter;
import com.belralix.uscan.control.adapter.WizardIconTextListAdapter.IconLeoValue;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class IconListViewDriver implements ListViewDriver, AsyncTaskHandler<List<IconLeoValue>>
{
    private Context                                mContext;
    private List<IconLeoValue>                     mResult;
    private List<IconLeoValue>                     mFilteredResult;
    private WizardIconTextListAdapter              mAdapter;
    private ListView                               mList;
    private String                                 mFilter        = "";
    private List<String>                           mStrings;
    private MapManufacturerStringsToResourcesTask  mTask;
    private SearchIconLeoValuesTask                mSearchTask;
    /**
     * Set once drive starts the mapping task, so further drive calls before the result arrives do
     * not start the same task object again.
     */
    private boolean                                mMappingStarted;
    /**
     * The list last bound to the view; getLeoSelectionIndex compares it by identity with
     * mFilteredResult to choose which list a position refers to.
     */
    private List<IconLeoValue>                     mShownResult;

    public IconListViewDriver(Context context, List<String> strings)
    {
        mContext = context;
        mStrings = strings;
        mTask = new MapManufacturerStringsToResourcesTask();
        mTask.addHandler(this);
    }
    
    @Override
    public void drive(ListView list)
    {
        mList = list;
        if (mResult == null)
        {
            if (!mMappingStarted)
                mTask.execute(mStrings);
            mMappingStarted = true;
        }
        else
        {
            // When the view is rebuilt with a filter active, the last filtered result is bound
            // again so the rows match the search text.
            if (mFilter.length() > 0)
                assignAdapter(mFilteredResult);
            else
                assignAdapter(mResult);
        }
    }

    @Override
    public void processResult(AsyncTaskProvider<List<IconLeoValue>> provider, List<IconLeoValue> result)
    {
        // Both the mapping task and each search task report to this handler, so the provider's
        // class tells which one finished.
        if (provider instanceof MapManufacturerStringsToResourcesTask)
        {
            mResult = result;
            // The full list is bound first. A filter typed before mapping finished was only stored
            // by search, so it is applied now, and its result replaces this list when that search
            // ends.
            assignAdapter(mResult);
            if (mFilter.length() > 0)
                search(mList, mFilter);
        }
        else
        {
            mFilteredResult = result;
            assignAdapter(mFilteredResult);
        }
    }

    private void assignAdapter(List<IconLeoValue> items)
    {
        mShownResult = items;
        mAdapter = new WizardIconTextListAdapter(mContext, R.layout.list_item_icon_wizard, items);
        mList.setAdapter(mAdapter);
    }

    /**
     * Position is counted in the list on screen, which is the filtered list once a search result is
     * shown. Strings [A, Ab, B] with filter "b" show only B, so position 0 returns 2.
     */
    @Override
    public int getLeoSelectionIndex(int position)
    {
        WizardIconTextListAdapter.IconLeoValue value;
        
        if (mShownResult == mFilteredResult)
            value = mFilteredResult.get(position);
        else
            value = mResult.get(position);

        return(value.getLeoIndex());
    }

    @Override
    public void search(ListView list, String searchText)
    {
        mList = list;
        mFilter = searchText.trim();
        mSearchTask = new SearchIconLeoValuesTask(mFilter);
        mSearchTask.addHandler(this);
        // Without a mapped list there is nothing to search yet; processResult repeats the search
        // once mapping ends.
        if (mResult != null)
            mSearchTask.execute(mResult);
    }
    
    @Override
    public String getSearchFilter()
    {
        return(mFilter);
    }
    
    public class MapManufacturerStringsToResourcesTask extends GenericAsyncTask<List<String>, Void, List<IconLeoValue>>
    {
        @Override
        protected List<IconLeoValue> doInBackground(List<String>... params)
        {
            List<String> strings = params[0];
            ArrayList<IconLeoValue> results = new ArrayList<IconLeoValue>(params.length);
    
            // Counts from 0 in input order, so for [Ford, Audi] Audi gets 1, the value
            // getLeoSelectionIndex later returns.
            int index=0;
            for (String aString : strings)
            {
                results.add(new WizardIconTextListAdapter.IconLeoValue(aString, index));
                index++;
            }
    
            return(results);
        }
    }
    
    public class SearchIconLeoValuesTask extends GenericAsyncTask<List<IconLeoValue>, Void, List<IconLeoValue>>
    {
        private String   mSearchText;
        
        public SearchIconLeoValuesTask(String searchText)
        {
            mSearchText = searchText.toLowerCase();
        }
        
        @Override
        protected List<IconLeoValue> doInBackground(List<IconLeoValue>... params)
        {
            List<IconLeoValue> strings = params[0];
            ArrayList<IconLeoValue> results = new ArrayList<IconLeoValue>(strings.size() / 4);
    
            for (IconLeoValue aString : strings)
            {
                // Prefix match that ignores case: filter "au" keeps "Audi" but not "Renault".
                if (aString.getValue().toLowerCase().startsWith(mSearchText))
                    results.add(aString);
            }
    
            return(results);
        }
    }
}
