package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.VehicleGarageListAdapter;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.model.Vehicle;

import java.util.List;

/**
 * Shown when the connected car matches several vehicles of the garage: the user picks the one it
 * is, and the identification manager takes it as the connected vehicle. Back leaves it undecided.
 */
public class SelectVehicleActivity extends UScanActivityBase implements AdapterView.OnItemClickListener
{
	private VehicleIdentificationManager vehicleIdentificationManager;
	private List<Vehicle> ambiguousVehicles;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (isFinishing())
		{
			return;
		}
		setContentView(R.layout.activity_select_vehicle);

		vehicleIdentificationManager = VehicleIdentificationManager.getManager(this);
		ambiguousVehicles = vehicleIdentificationManager.getActiveAmbiguousVehicles();

		// The choice may have been made already, or the car left, before this screen opened.
		if (ambiguousVehicles == null)
		{
			finish();
			return;
		}

		ListView list = (ListView) findViewById(R.id.select_vehicle_list);
		list.setAdapter(new VehicleGarageListAdapter(this, R.layout.list_item_vehicle_garage, ambiguousVehicles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The vehicles are the manager's own list, so the one picked is found in it.
		if (vehicleIdentificationManager.disambiguateVehicleDataBlock(ambiguousVehicles.get(position)))
		{
			setResult(RESULT_OK);
		}
		finish();
	}
}
