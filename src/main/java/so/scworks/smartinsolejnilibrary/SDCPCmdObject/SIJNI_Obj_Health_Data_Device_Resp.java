/*
 * Reply under command 0xF0 holding a start year and month, followed by a list of step and pedal
 * pairs. The declared length starts at 2 for the year and month bytes, and addHealthData adds 4
 * for each entry it appends. The length matches the payload only when entries go through that
 * method, since the list itself is public. The inherited checksum always adds both length bytes
 * for 0xF0, even while the length is still below 256.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

import java.util.Vector;

public class SIJNI_Obj_Health_Data_Device_Resp extends SIJNI_BaseObj {
	public Vector<HealthData> HealthDataList;
	
	public int mStart_Year;
	public int mStart_Month;
	
	
	
	public SIJNI_Obj_Health_Data_Device_Resp() {
		super(0xf0,2);
		HealthDataList = new Vector<HealthData>();
		HealthDataList.clear();
	}

	public SIJNI_Obj_Health_Data_Device_Resp(int mStart_Year, int mStart_Month) {
		super(0xf0,2);
		this.mStart_Year = mStart_Year;
		this.mStart_Month = mStart_Month;
		HealthDataList = new Vector<HealthData>();
		HealthDataList.clear();
	}
	
	

	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte)(mStart_Year & 0xFF);
		_checkSum += (byte)(mStart_Month & 0xFF);
		for(int i = 0; i < this.HealthDataList.size() ;i ++){
			HealthData _healthData = HealthDataList.get(i);
			
			// Each entry adds its four bytes, pedal first and then steps, high byte before low;
			// byte addition wraps at 256 and does not depend on order.
			_checkSum += (byte)((_healthData.getmPedal_Count() >> 8) & 0xFF);
			_checkSum += (byte)( _healthData.getmPedal_Count() & 0xFF);
			_checkSum += (byte)((_healthData.getmStep_Count() >> 8) & 0xFF);
			_checkSum += (byte)( _healthData.getmStep_Count() & 0xFF);
		}
		return _checkSum;
	}
	
	boolean addHealthData(int stepCount,int pedalCount){
		boolean _result = false;
		if(HealthDataList.add(new HealthData(stepCount, pedalCount)))
		{
			_result =  true;
			// Four bytes per entry, so the length goes from 2 to 6 to 10 as two entries are added.
			super.setmDataLenth(super.getmDataLenth()+4);
		}
		return _result;
	}
	
	
	public class HealthData {
		public int getmStep_Count() {
			return mStep_Count;
		}

		public int getmPedal_Count() {
			return mPedal_Count;
		}

		public int mStep_Count;
		public int mPedal_Count;
		
		HealthData(){
			
		}
		
		public HealthData(int mStep_Count, int mPedal_Count) {
			this.mStep_Count = mStep_Count;
			this.mPedal_Count = mPedal_Count;
		}

		
		
	}
	
	

}
