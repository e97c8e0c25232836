/*
 * Acknowledgement under command 0x00 carrying a command byte and a status byte; the no-argument
 * constructor leaves both at zero, so the data checksum is 0.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Phone_Ack extends SIJNI_BaseObj {
	
	public int mCmd;
	
	public int mStatus;
	
	public SIJNI_Obj_Phone_Ack() {
		super(0x00,2);
	}

	public SIJNI_Obj_Phone_Ack(int cmd, int status) {
		super(0x00,2);
		mCmd = cmd;
		mStatus = status;
	}
	
	protected byte makeDataCheckSum(){
		byte _checkSum = 0;
		_checkSum += (byte)(mCmd & 0xFF);
		_checkSum += (byte)(mStatus & 0xFF);
		return _checkSum;
	}
	
	
}
