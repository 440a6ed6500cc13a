/*
 * Program-mode error reply: valid with at least 4 bytes, its echo check passes only when the first
 * byte is 0xff whatever echo is passed, and its status never counts as OK.
 */
package com.belralix.vcicomm;

public class ProgramModeErrorResponse extends ResponseMsg {
	public ProgramModeErrorResponse(byte[] msgBytes) {
		super(msgBytes);
	}

    //this is a very specific and strange error response
    @Override
    public byte getCommandEcho() {
        if(!isValid()) {
            return (byte)0xff;
        }
        return msgBytes[0];
    }

    @Override
    public int getStatusCode() {
        // Byte 3 is sign-extended, so codes above 0x7f come back negative, like the -1 for short
        // messages.
        return isValid() ? msgBytes[3] : -1;
    }

    @Override
    public boolean checkEcho(byte cmdEcho) {
        return isValid() && (msgBytes[0] == (byte)0xff);
    }

    @Override
    public boolean isValid() {
        boolean valid = (msgBytes != null);
		if(msgBytes == null || msgBytes.length < 4) {
			valid = false;
		}
        return valid;
    }

    @Override
    public boolean isStatusOK() {
        //apparently, this isn't OK... just an error
        return false;
    }

}
