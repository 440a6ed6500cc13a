/*
 * Shows the quick specs of a stored vehicle profile as name/value rows, leaving out the names
 * listed for exclusion. drive does all the work at once on the calling thread, with no background
 * task, cached list or search.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.QuickSpecsListAdapter;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain.Data;
import com.belralix.uscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VehicleProfileDataDomainQuickSpecsListViewDriver  implements ListViewDriver
{
    private Context                 mContext;
    private Data                    mData;
    private List<String>            mExcludeItems;
    
    public VehicleProfileDataDomainQuickSpecsListViewDriver(Context context, Data data, List<String> excludeItems)
    {
        mContext = context;
        mData = data;
        mExcludeItems = excludeItems;
    }
    
    @Override
    public int getLeoSelectionIndex(int position)
    {
        return(0);
    }

    @Override
    public String getSearchFilter()
    {
        // Returns null, not the empty string the other drivers use to mean no filter.
        return null;
    }

    @Override
    public void drive(ListView listView)
    {
        List<BasicNameValuePair> all = mData.getQuickSpecs();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (BasicNameValuePair aPair : all)
        {
            // Names are matched exactly through indexOf, so with excludeItems [Engine] a pair
            // named "engine" is still shown.
            if (mExcludeItems.indexOf(aPair.getName()) < 0)
                list.add(StringUtils.filterPairValue(mContext, aPair));
        }
        // A new adapter is built on every drive call from the profile data as it stands at that
        // moment.
        QuickSpecsListAdapter adapter = new QuickSpecsListAdapter(mContext, R.layout.list_item_quick_spec, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void search(ListView listView, String searchFilter)
    {
        // This view does not search
    }
}
