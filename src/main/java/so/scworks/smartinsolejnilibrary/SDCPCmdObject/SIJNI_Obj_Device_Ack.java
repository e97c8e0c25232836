/*
 * Acknowledgement under command 0x10 with a two-byte payload of a command byte and a status byte;
 * only their low bytes feed the data checksum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Device_Ack extends SIJNI_BaseObj {
	
	
	public int mCmd;
	
	public int mStatus;
	
	public SIJNI_Obj_Device_Ack() {
		super(0x10,2);
	}
	public SIJNI_Obj_Device_Ack(int cmd, int status) {
		super(0x10,2);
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
