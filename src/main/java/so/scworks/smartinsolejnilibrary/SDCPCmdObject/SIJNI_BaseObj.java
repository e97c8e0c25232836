package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_BaseObj {
	
	private int mDataCmd;
	private int mDataLenth;
	
	public SIJNI_BaseObj(int Data_Cmd,int Data_Lenth){
		mDataCmd = Data_Cmd;
		mDataLenth = Data_Lenth ;
	}
	
	/**
	 * Checksum is the byte-wise sum of the payload bytes, the command byte and the length bytes,
	 * wrapping mod 256. For example a payload sum of 0x05, cmd 0x10 and length 2 give 0x17.
	 */
	protected byte makeCheckSum(){
		byte _checkSum = 0;
		_checkSum = makeDataCheckSum();
		_checkSum += (byte)(mDataCmd & 0xff);
		// Commands 0xF0 and 0xF1 always count two length bytes, even when the length fits in one.
		// Other commands count the high byte only when the length exceeds 255.
		if(mDataCmd == 0xF0 || mDataCmd == 0xF1){
			_checkSum += (byte)(mDataLenth & 0xFF);
			_checkSum += (byte)(((mDataLenth) >> 8  & 0xFF));
		}
		else if(mDataLenth>255){
			_checkSum += (byte)(mDataLenth & 0xFF);
			_checkSum += (byte)(((mDataLenth) >> 8  & 0xFF));
		}
		else {
			_checkSum += (byte)(mDataLenth & 0xFF);
		}
		return _checkSum;
		
	}
	
	/**
	 * Subclasses override this to sum their payload bytes. The base payload contributes zero.
	 */
	protected byte makeDataCheckSum(){
		return (byte)0x00;
	}
	
	protected void setmDataCmd(int mDataCmd) {
		this.mDataCmd = mDataCmd;
	}

	protected void setmDataLenth(int mDataLenth) {
		this.mDataLenth = mDataLenth;
	}
	
	public int getmDataCmd() {
		return mDataCmd;
	}

	public int getmDataLenth() {
		return mDataLenth;
	}
	
	
}
