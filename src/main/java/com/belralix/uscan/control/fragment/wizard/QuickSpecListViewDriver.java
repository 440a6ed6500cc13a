/*
 * Turns a vehicle selection query into name/value rows for a QuickSpecsListAdapter. drive starts a
 * background task, and its result comes back through processResult, which stores the pairs and
 * binds a new adapter; later drive calls rebind the stored pairs. The rows are display only:
 * search just stores the filter text and getLeoSelectionIndex returns 0.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.QuickSpecsListAdapter;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QuickSpecListViewDriver implements ListViewDriver, AsyncTaskHandler<List<BasicNameValuePair>>
{
    private Context                        mContext;
    private LeoQueryToQuickSpecsTask       mTask;
    private List<BasicNameValuePair>       mResult;
    private QuickSpecsListAdapter          mAdapter;
    private VehicleSelectionQuery          mQuery;
    private String                         mFilter = "";
    private ListView                       mListView;
    
    public QuickSpecListViewDriver(Context context, VehicleSelectionQuery query, List<SelectionStep> excludedSteps,
            boolean usePartQueries)
    {
        mContext = context;
        mQuery = query;
        mTask = new LeoQueryToQuickSpecsTask(excludedSteps, usePartQueries);
        mTask.addHandler(this);
    }
    
    @Override
    public void drive(ListView listView)
    {
        mListView = listView;
        // A null mResult means the task has not reported yet; once it has, later calls only rebind
        // the stored pairs.
        if (mResult == null)
            mTask.execute(mQuery);
        else
            assignAdapter();
    }

    @Override
    public void processResult(AsyncTaskProvider<List<BasicNameValuePair>> provider, List<BasicNameValuePair> result)
    {
        // Only one task reports to this driver, so the provider is not checked.
        mResult = result;
        assignAdapter();
    }

    private void assignAdapter()
    {
        mAdapter = new QuickSpecsListAdapter(mContext, R.layout.list_item_quick_spec, mResult);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void search(ListView list, String searchText)
    {
        // The filter is kept for getSearchFilter but does not change which rows are shown.
        mFilter = searchText;
    }
    
    @Override
    public String getSearchFilter()
    {
        return(mFilter);
    }
    
    @Override
    public int getLeoSelectionIndex(int position)
    {
        return(0);
    }
    
    private class LeoQueryToQuickSpecsTask extends GenericAsyncTask<VehicleSelectionQuery, Void, List<BasicNameValuePair>>
    {
        /**
         * null means no step is excluded; this list is read only when selection steps are listed.
         */
        private List<SelectionStep>         mSelectionStepsToIgnore;
        /**
         * true lists every query step; false lists selection steps, skipping excluded ones and
         * ones with no value.
         */
        private boolean                     mUseQuerySteps;
        
        public LeoQueryToQuickSpecsTask(List<SelectionStep> excludedSteps, boolean usePartQueries)
        {
            mUseQuerySteps = usePartQueries;
            mSelectionStepsToIgnore = excludedSteps;
        }
        
        @Override
        protected List<BasicNameValuePair> doInBackground(VehicleSelectionQuery... params)
        {
            VehicleSelectionQuery query = params[0];
            VehicleSelectionQuery.Step step;
            BasicNameValuePair pair;
            List<BasicNameValuePair> results = null;
            int ssCnt;
            
            if (mUseQuerySteps)
                ssCnt = query.stepCount();
            else
                ssCnt = query.selectionStepCount();
            
            // In selection-step mode this count is an upper bound, since steps can be skipped.
            results = new ArrayList<BasicNameValuePair>(ssCnt);
            for (int ss=0;ss<ssCnt;ss++)
            {
                // In this mode every step becomes a row, even one whose value is null or empty.
                if (mUseQuerySteps)
                {
                    step = query.getQueryStep(ss);
                    pair = new BasicNameValuePair(step.title, step.selValue);
                    results.add(StringUtils.filterPairValue(mContext, pair));
                }
                else
                {
                    step = query.getSelectionStep(ss);
                    // Example: selection steps with values "A", "" and "B", where the third step's
                    // type is in the excluded list, yield one row, for "A".
                    if (step.selValue != null && step.selValue.length() > 0
                            && (mSelectionStepsToIgnore == null || !mSelectionStepsToIgnore.contains(step.selStep)))
                    {
                        // A step with no title is labelled with the string form of its selection
                        // step.
                        if (step.title == null)
                            step.title = step.selStep.toString();
                        pair = new BasicNameValuePair(step.title, step.selValue);
                        // The row stores the pair that StringUtils.filterPairValue returns, not
                        // the raw one.
                        results.add(StringUtils.filterPairValue(mContext, pair));
                    }
                }
            }

            return results;
        }
    }
}
