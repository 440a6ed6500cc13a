package com.belralix.uscan;

/**
 * The brands a VCI can carry. The id is the brand byte that the VCI reports (-1 when unbranded);
 * R.array.brand_array names them at index id - 1.
 */
public enum Brand
{
	USCAN(1), BOSCH(2), MACTOOLS(3), ALLSTATE(4);

	private int iBrandId;

	Brand(int iBrandId)
	{
		this.iBrandId = iBrandId;
	}

	public int getiBrandId()
	{
		return iBrandId;
	}
}
