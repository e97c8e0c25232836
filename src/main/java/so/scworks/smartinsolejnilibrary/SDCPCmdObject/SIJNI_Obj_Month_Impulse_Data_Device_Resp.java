/*
 * Holds a year, a month and a list of 16-bit impulse values, either appended through
 * addImpulseData or parsed from a raw frame. The declared length covers the year and month bytes
 * plus two bytes for each value. The inherited checksum adds both length bytes, which 0xF1 always
 * counts, and then every data byte through makeDataCheckSum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

import java.util.Vector;

/**
 * Reply under command 0xF1 listing 16-bit impulse values after a year and month.
 */
public class SIJNI_Obj_Month_Impulse_Data_Device_Resp extends SIJNI_BaseObj {
	public Vector<ImpulseData> mImpulseDataList;
	
	public int mYear;
	public int mMonth;

	public SIJNI_Obj_Month_Impulse_Data_Device_Resp() {
		super(0xf1,2);
		mImpulseDataList = new Vector<ImpulseData>();
		mImpulseDataList.clear();
	}

	public SIJNI_Obj_Month_Impulse_Data_Device_Resp(int y, int m) {
		super(0xf1,2);
		mYear = y;
		mMonth = m;
		mImpulseDataList = new Vector<ImpulseData>();
		mImpulseDataList.clear();		
	}

	/**
	 * Needs at least five bytes, since indices 3 and 4 are read unconditionally; the length from
	 * bytes 1 and 2 becomes this object's length unchanged.
	 */
	public SIJNI_Obj_Month_Impulse_Data_Device_Resp(byte[] _rawData){
		// [0] [1] [2] [3] [4] [5] [6] ...
		// [header], [length-high], [length-low], [year] [month] [data_h] [data_l] ... [checksum]
		
		super(0xf1, (((_rawData[1]&0xff) << 8) + (_rawData[2]&0xff)));
		
		mImpulseDataList = new Vector<ImpulseData>();
		mImpulseDataList.clear();		


		int length = (((_rawData[1]&0xff) << 8) + (_rawData[2]&0xff));
		mYear = _rawData[3] & 0xff;
		mMonth = _rawData[4] & 0xff;
		
		// Removes the year and month bytes, leaving the value pairs; an odd leftover byte is
		// ignored, and a length below 2 makes the loop run zero times.
		int paylaodRawLength = length - 2;  
		int payloadData = 0;
		// Caps the loop when the array is shorter than its declared length: a declared length of
		// 10 with a 9-byte array gives min(4, 2) = 2 values.
		int availablePairs = (_rawData.length - 5) / 2;
		
		for (int idx = 0, iEnd = Math.min(paylaodRawLength/2, availablePairs) ; idx < iEnd  ; idx++) {
			// The 0xFF00 mask clears the sign extension of the high byte, so the bytes 0x81 and
			// 0x02 give 0x8102 and not a negative number.
			payloadData = (0xff00&(((int)_rawData[ (2*idx) + 5]) << 8));
			payloadData = payloadData + (int)(_rawData[ (2*idx) + 5 + 1]&0xff);

			mImpulseDataList.add(new ImpulseData(payloadData));
		}
	}



	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte)(mYear & 0xFF);
		_checkSum += (byte)(mMonth & 0xFF);
		for(int i = 0; i < this.mImpulseDataList.size() ;i ++){
			ImpulseData _impulseData = mImpulseDataList.get(i);
			
			_checkSum += (byte)((_impulseData.getImpulse() >> 8) & 0xFF);
			_checkSum += (byte)( _impulseData.getImpulse() & 0xFF);
		}
		return _checkSum;
	}
	
	/**
	 * The length grows by 2 per value, matching the 2 bytes the parser reads for each value.
	 */
	boolean addImpulseData(int impulseData){
		boolean _result = false;
		if(mImpulseDataList.add(new ImpulseData(impulseData)))
		{
			_result =  true;
			super.setmDataLenth(super.getmDataLenth()+2);
		}
		return _result;
	}
	
	
	public class ImpulseData {
		public void setImpulse(int impulse) {
			this.mImpulse = impulse;
		}

		public int getImpulse() {
			return mImpulse;
		}

		public int mImpulse;
		
		ImpulseData(){
			
		}
		
		public ImpulseData(int mImpulse) {
			this.mImpulse = mImpulse;
		}

		
		
	}

	
	
	
	
}
