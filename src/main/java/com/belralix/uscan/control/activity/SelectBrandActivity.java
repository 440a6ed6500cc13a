package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.webclient.entity.VCIBrand;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which brand an unbranded scanner is, for the rebrand workflow. The result code is the
 * chosen brand's byte, or -1 when the user leaves without choosing. The brands are those the
 * workflow got from the web service; when it got none (apps of other brands than USCAN), the
 * brands the app knows are offered, whose byte is their position in brand_array plus one.
 */
public class SelectBrandActivity extends UScanActivityBase
{
	private List<Integer> brandIds;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isFinishing())
			return;

		setContentView(R.layout.activity_select_brand);

		// Stays the answer unless a brand is picked, so backing out means "no brand".
		setResult(-1);

		List<String> brandNames = new ArrayList<String>();
		brandIds = new ArrayList<Integer>();

		VCIBrand[] availableBrands = ServiceLogManager.getManager(this).getAvailableBrands();

		if (availableBrands != null && availableBrands.length > 0)
		{
			for (VCIBrand brand : availableBrands)
			{
				brandNames.add(brand.getName());
				brandIds.add(brand.getByteOffset());
			}
		}
		else
		{
			String[] knownBrands = getResources().getStringArray(R.array.brand_array);

			for (int i = 0; i < knownBrands.length; i++)
			{
				brandNames.add(knownBrands[i]);
				brandIds.add(i + 1);
			}
		}

		ListView brandList = (ListView) findViewById(R.id.select_brand_list);
		brandList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_brand, R.id.list_item_brand_name, brandNames));
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				setResult(brandIds.get(position));
				finish();
			}
		});
	}
}
