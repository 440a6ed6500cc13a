/*
 * Parses a framed response held in msgBytes. It accepts the frame only when the total length is
 * the two-byte count in bytes 1 and 2 plus 5. It reads the command echo from byte 4 and the status
 * from bytes 5 and 6. Each accessor returns -1 or false on an invalid frame.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppWriteSerialResponse extends ResponseMsg {

	private int statusCode = -1;
	
	public VCIAppWriteSerialResponse(byte[] msgBytes){
		super(msgBytes);
	}
	
	public byte getCommandEcho() {
		if(isValid() == false){
			return -1;
		}
		return msgBytes[4];
	}

	@Override
	public int getStatusCode() {
		// -1 means the status has not been parsed yet; it is read once from bytes 5 and 6 and then
		// reused.
		if(statusCode == -1){
			if(isValid() == false){
				return -1;
			}
			statusCode = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
		}
		return statusCode;
	}

	@Override
	public boolean checkEcho(byte commandEcho) {
		return isValid() && msgBytes[0] == -65 && commandEcho == this.getCommandEcho();
	}

	@Override
	public boolean isStatusOK() {
		if(isValid() == false){
			return false;
		}
		getStatusCode();  //get the status code to init it for now
		return true;
	}
	
	public int getMsgLength(){
		if(msgBytes == null || msgBytes.length <= 3){
			return -1;
		}
		else{
			return BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[1],msgBytes[2]}) + 5;
		}
	}

	@Override
	public boolean isValid() {
		if(msgBytes == null || msgBytes.length != getMsgLength()){
			return false;
		}
		return true;
	}

}
