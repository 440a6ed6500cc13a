/*
 * Shows a list of strings as single-text rows in a ListView and narrows it to entries that start
 * with a typed filter. A background task built in the constructor wraps each string with its
 * position in the input. processResult caches that as the full list and either binds it or, when a
 * filter was typed in the meantime, starts a search instead. Each search runs a new task over the
 * full list, and its result is bound the same way. getLeoSelectionIndex turns a row on screen back
 * into the string's original position.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.WizardSingleTextListAdapter;
import com.belralix.uscan.control.adapter.WizardSingleTextListAdapter.SimpleLeoValue;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SingleTextListViewDriver implements ListViewDriver, AsyncTaskHandler<List<SimpleLeoValue>>
{
    private Context                   mContext;
    private StringsToSimpleLeoValuesTask  mTask;
    private List<SimpleLeoValue>      mResult;
    private List<SimpleLeoValue>      mFilteredResult;
    private WizardSingleTextListAdapter   mAdapter;
    private ListView                  mList;
    private String                    mFilter    = "";
    private List<String>              mStrings;
    private SearchSimpleLeoValuesTask mSearchTask;
    /**
     * Set when drive first starts the mapping task, so a second drive call before the result
     * arrives does not start the same task object again.
     */
    private boolean                   mMappingStarted;
    /**
     * The list last bound to the view; getLeoSelectionIndex compares it by identity with
     * mFilteredResult to choose which list a position refers to.
     */
    private List<SimpleLeoValue>      mShownResult;

    public SingleTextListViewDriver(Context context, List<String> strings)
    {
        mStrings = strings;
        mContext = context;
        mTask = new StringsToSimpleLeoValuesTask();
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
            // When the view is recreated with a filter active, the last filtered result is bound
            // again rather than the full list.
            if (mFilter.length() > 0)
                assignAdapter(mFilteredResult);
            else
                assignAdapter(mResult);
        }
    }

    @Override
    public void processResult(AsyncTaskProvider<List<SimpleLeoValue>> provider, List<SimpleLeoValue> result)
    {
        // Mapping and search tasks share this handler and are told apart by the provider's class.
        if (provider instanceof StringsToSimpleLeoValuesTask)
        {
            mResult = result;
            // With a pending filter the full list is never bound; the search result becomes the
            // first list shown.
            if (mFilter.length() > 0)
                search(mList, mFilter);
            else
                assignAdapter(mResult);
        }
        else
        {
            mFilteredResult = result;
            assignAdapter(mFilteredResult);
        }
    }

    private void assignAdapter(List<SimpleLeoValue> items)
    {
        mShownResult = items;
        mAdapter = new WizardSingleTextListAdapter(mContext, R.layout.list_item_simple_wizard, items);
        mList.setAdapter(mAdapter);
    }

    /**
     * Position is counted in the list on screen, which is the filtered list once a search result is
     * shown. Strings [Ford, Fiat, Audi] with filter "a" show only Audi, so position 0 returns
     * 2.
     */
    @Override
    public int getLeoSelectionIndex(int position)
    {
        WizardSingleTextListAdapter.SimpleLeoValue value;
        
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
        // Until the strings are mapped, the filter is only kept; processResult applies it later.
        if (mResult == null)
            return;
        // The filter is fixed per task, so each search needs a task of its own.
        mSearchTask = new SearchSimpleLeoValuesTask(mFilter);
        mSearchTask.addHandler(this);
        mSearchTask.execute(mResult);
    }
    
    @Override
    public String getSearchFilter()
    {
        return(mFilter);
    }
    
    public class StringsToSimpleLeoValuesTask extends GenericAsyncTask<List<String>, Void, List<SimpleLeoValue>>
    {
        @Override
        protected List<SimpleLeoValue> doInBackground(List<String>... params)
        {
            List<String> strings = params[0];
            // Each entry keeps its input index: [Ford, Fiat, Audi] gives Ford 0, Fiat 1 and Audi
            // 2.
            ArrayList<SimpleLeoValue> results = new ArrayList<SimpleLeoValue>(strings.size());
    
            int index=0;
            for (String aString : strings)
            {
                results.add(new WizardSingleTextListAdapter.SimpleLeoValue(aString, index));
                index++;
            }
    
            return(results);
        }
    }
    
    public class SearchSimpleLeoValuesTask extends GenericAsyncTask<List<SimpleLeoValue>, Void, List<SimpleLeoValue>>
    {
        private String mSearchText;
        
        public SearchSimpleLeoValuesTask(String searchText)
        {
            // Lowercasing the filter here and each value below makes the match ignore case.
            mSearchText = searchText.toLowerCase();
        }
        
        @Override
        protected List<SimpleLeoValue> doInBackground(List<SimpleLeoValue>... params)
        {
            List<SimpleLeoValue> strings = params[0];
            ArrayList<SimpleLeoValue> results = new ArrayList<SimpleLeoValue>(strings.size() / 4);
    
            for (SimpleLeoValue aString : strings)
            {
                // Prefix match only: filter "f" keeps Ford and Fiat, while "rd" keeps neither.
                if (aString.getValue().toLowerCase().startsWith(mSearchText))
                    results.add(aString);
            }
    
            return(results);
        }
    }
}
