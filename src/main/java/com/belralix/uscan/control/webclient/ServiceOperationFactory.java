/*
 * Builds configured service operation adapters from templates listed in resources. At construction
 * it reads two parallel string arrays and instantiates one template per entry by reflection. Each
 * template is indexed by its own operation id. createAdapterById looks up a template, asks it for
 * a fresh instance, and fills that instance's key, base URI and operation URI from the info
 * provider. A template class that cannot be found or instantiated is logged and skipped.
 */
package com.belralix.uscan.control.webclient;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.model.GenericTriple;

import java.util.HashMap;
import java.util.Map;

public class ServiceOperationFactory {

	private Context mContext;
	private ServiceOperationInfoProvider mInfoProvider;
	/**
	 * Keyed by each template's getOperationId, so a later class reporting the same id replaces an
	 * earlier one.
	 */
	private Map<Integer, ServiceOperationAdapter<?, ?>> mServiceAdapterTemplates;
	
	/**************************************************
	 *  Constructors
	 **************************************************/
	public ServiceOperationFactory(Context context, ServiceOperationInfoProvider provider)
	{
		mContext = context;
		mInfoProvider = provider;
		mServiceAdapterTemplates = new HashMap<Integer, ServiceOperationAdapter<?, ?>>();
		loadTemplates();
	}
	
	/**************************************************
	 *  Public Properties
	 **************************************************/
	public Context getContext()
	{
		return mContext;
	}
	
	public ServiceOperationInfoProvider getInfoProvider()
	{
		return mInfoProvider;
	}
	
	public Map<Integer, ServiceOperationAdapter<?, ?>> getTemplates()
	{
		// The live map is returned, so changes made by callers affect later lookups.
		return mServiceAdapterTemplates;
	}
	
	/**************************************************
	 *  Public Methods
	 **************************************************/
	
	public ServiceOperationAdapter<?, ?> createAdapterById(int operationId)
	{
		ServiceOperationAdapter<?, ?> adapterTemplate = mServiceAdapterTemplates.get(operationId);
		if( adapterTemplate == null )
		{
			// An unknown id yields null, which callers must check for.
			return null;
		}
		// The template itself is never handed out; create supplies the instance that gets
		// configured.
		ServiceOperationAdapter<?, ?> adapter = adapterTemplate.create();
		
		// The triple supplies the key, base URI and operation URI in that order, as the setters
		// below consume them. The manager is not attached here, so callers must still call
		// setServiceOperationValues before execute.
		GenericTriple<String, String, String> adapterInfo = mInfoProvider.getServiceOperationInfo(adapterTemplate.getOperationId());
		
		adapter.setOperationKey(adapterInfo.getVal1());
		adapter.setBaseUri(adapterInfo.getVal2());
		adapter.setOperationUri(adapterInfo.getVal3());
		
		return adapter;
	}
	
	/**************************************************
	 *  Private Methods
	 **************************************************/
	private void loadTemplates()
	{
		Resources resources = mContext.getResources();
		
		int providerId = 0;
		String[] operationKeys = resources.getStringArray(R.array.webclient_list_serviceoperationkeys);
		String[] adapters = resources.getStringArray(R.array.webclient_list_serviceoperationadapters);
		
		
		// The keys only set how many entries are loaded; their values are unused. The adapters
		// array needs at least as many entries, or loading stops with an uncaught
		// ArrayIndexOutOfBoundsException.
		for( String key : operationKeys )
		{
			try {
				
				Class<?> adapterClass = Class.forName(adapters[providerId]);
				// newInstance requires an accessible no-argument constructor; otherwise one of the
				// exceptions below is logged.
				ServiceOperationAdapter<?, ?> adapter = (ServiceOperationAdapter<?, ?>)adapterClass.newInstance();
				mServiceAdapterTemplates.put(adapter.getOperationId(), adapter);
				
			} catch (ClassNotFoundException e) {
				Log.e("UScan", "Error creating service adapter template.", e);
			} catch (InstantiationException e) {
				Log.e("UScan", "Error creating service adapter template.", e);
			} catch (IllegalAccessException e) {
				Log.e("UScan", "Error creating service adapter template.", e);
			}
			
			// Incremented after the catches, so a failed entry does not shift the pairing of later
			// keys with their adapter classes.
			providerId++;
		}
	}
	
}
