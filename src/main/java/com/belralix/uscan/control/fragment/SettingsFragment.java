/*
 * Builds a sectioned settings menu from resource arrays and opens the chosen entry's activity.
 * onCreate creates an empty item list bound to the adapter and starts ParseSettingsTask. Its
 * background step fills sections from resources, then on the UI thread each section is flattened
 * into one header row followed by its title rows, and the adapter is notified. The list view only
 * ever sees the flat items list, so rows appear only after the task has finished. A row click
 * resolves that row's stored activity class name reflectively and starts it.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.SettingsListAdapter;
import com.belralix.uscan.model.SettingsItem;
import com.belralix.uscan.model.SettingsSection;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends VehicleProfileNavigatorBaseFragment 
{
	/**
	 * Bound to the items list object itself, so rows added later show once notifyDataSetChanged is
	 * called.
	 */
	private SettingsListAdapter settingsAdapter; 
	/**
	 * Flat rows in display order: a header row, then that section's entries, repeated for each
	 * section.
	 */
	private List<SettingsItem> items;
	private List<SettingsSection> sections;
	
	private SettingsItemClickListener itemClickListener;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Created before the task starts so the background step and onPostExecute always have
		// lists to fill.
		sections = new ArrayList<SettingsSection>();
		items = new ArrayList<SettingsItem>();
		settingsAdapter = new SettingsListAdapter(getActivity(), 0, items);
		itemClickListener = new SettingsItemClickListener();
		
		(new ParseSettingsTask()).execute((Void[])null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.fragment_settings, container, false);
		// mainView and isAnimationRunning are inherited; the view stays disabled while that flag
		// is set.
		mainView.setEnabled(!isAnimationRunning);
		
		ListView list = (ListView)mainView.findViewById(R.id.settings_section_list);
		
		list.setAdapter(settingsAdapter);
		list.setOnItemClickListener(itemClickListener);
		
		TextView versionView = (TextView)mainView.findViewById(R.id.settings_section_version);
		
		try 
		{
			Activity activity = getActivity();
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String version = pInfo.versionName;
			// The label text is the SID_TITLE_VERSION string, one space, then the manifest
			// versionName.
			versionView.setText(new StringBuilder(activity.getResources().getString(R.string.SID_TITLE_VERSION)).append(" ").append(version).toString());
			
		} catch (PackageManager.NameNotFoundException e) 
		{
			// On failure the version label keeps its layout text and the view is still returned.
			Log.e("UScan", "Error unable to retrieve versionName from manifest: " + e.getMessage());
		}
			
		return mainView;
	}
	
	/**
	 * Reads a three-level resource layout: settings_sections lists one array per section, and each
	 * section array holds the header string id at index 0, an array of title string ids at index 1
	 * and an array of activity class names at index 2.
	 */
	private void constructSettingsSectionsFromConfiguration()
	{
		try
		{
    		Resources resources = getResources();
    		
    		int[] sectionIds = UScanConvert.convertTypedArrayToIntArray(resources, R.array.settings_sections);
    		
    		for (int i = 0; i < sectionIds.length; i++)
    		{
    			int[] sectionInfo = UScanConvert.convertTypedArrayToIntArray(resources, sectionIds[i]);		        			
    			SettingsSection section = new SettingsSection();		        			
    			section.setHeader(resources.getString(sectionInfo[0]));
    			
    			int[] itemIds = UScanConvert.convertTypedArrayToIntArray(resources, sectionInfo[1]);
    			List<String> itemTitles = section.getItemTitles();
    			
    			for (int j = 0; j < itemIds.length; j++)
    				itemTitles.add(resources.getString(itemIds[j]));
    			
    			String[] activities = UScanConvert.convertTypedArrayToStringArray(resources, sectionInfo[2]);
    			List<String> itemActivities = section.getItemActivities();
    			
    			for (int j = 0; j < activities.length; j++)
    				itemActivities.add(activities[j]);
    			
    			sections.add(section);
    		}
		} catch (Resources.NotFoundException e)
		{
			Log.e("UScan", "Error building configuration settings: " + e.getMessage());
			// A missing resource drops every section already built, so the menu is shown empty
			// rather than partly filled.
			sections.clear();
		}
	} 
	
	/**
	 * Titles and activity names are paired by index, so each section needs at least as many
	 * activity names as titles.
	 */
	private void flattenSectionsToSingleDimension()
	{
		if (sections != null && sections.size() > 0)
		{
			for (SettingsSection section : sections)
			{
				// Header rows carry a null activity name.
				items.add(createSingleDimensionSetting(true, section.getHeader(), null));
				
				List<String> itemTitles = section.getItemTitles();
				List<String> itemActivities = section.getItemActivities();
				
				for (int i = 0; i < itemTitles.size(); i++)
				{
					items.add(createSingleDimensionSetting(false, itemTitles.get(i), itemActivities.get(i)));
				}
			}
		}			
	}
	
	private SettingsItem createSingleDimensionSetting(boolean header, String displayString, String activityString)
	{
		SettingsItem item = new SettingsItem();
		item.setHeader(header);
		item.setDisplayString(displayString);
		item.setActivityString(activityString);
		
		return item;
	}

    private class ParseSettingsTask extends AsyncTask<Void, Void, Void>
    {
    	@Override
    	protected Void doInBackground(Void... params) 
    	{
    		constructSettingsSectionsFromConfiguration();
    		
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		// Flattening reads the sections built in the background, and fills the adapter's list on
    		// the UI thread, which the list view reads.
    		flattenSectionsToSingleDimension();
    		settingsAdapter.notifyDataSetChanged();
    	}
    }
    
    private class SettingsItemClickListener implements AdapterView.OnItemClickListener
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
    		try
    		{
    			// For a header row the name is null, so Class.forName throws and the click is only
    			// logged below; an unknown class name ends the same way.
    			Class<?> classname = Class.forName(items.get(position).getActivityString());
    			Intent i = new Intent(getActivity(), classname);			
    			startActivity(i);
    			
    		} catch (Exception e)
    		{
    			Log.e("UScan", "Error selecting configuration item: " + e.getMessage());
    		}
    	}
    }
}
