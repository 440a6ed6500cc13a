/*
 * Sends the device's brand as a single write and returns 0 when a brand-write reply arrives. It
 * returns 1 if the send fails, no reply comes, or the reply has another type, which the
 * ClassCastException catch absorbs.
 */
package com.belralix.vcicomm;

public class SetBrandTask extends WriteDirectVCITask
{
	@Override
	protected Integer sendWrite()
	{
		int writeSucceme = 1;
		// Send Brand
		if (parameters.connection.sendMessage(VCIApp
				.setBrandVCIProtocol((byte) parameters.device.brand)))
		{

			waitForResponse();
			try
			{
				if ((VCIAppWriteBrandResponse)getCurMsg() != null)
					writeSucceme = 0;
			}
			catch(ClassCastException ce){}

		}
		return writeSucceme;
	}
}
