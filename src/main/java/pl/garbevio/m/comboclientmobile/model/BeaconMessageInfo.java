package pl.garbevio.m.comboclientmobile.model;

import java.util.Date;

import scanrecord.UidFrame;

public class BeaconMessageInfo {
	public boolean Found;
	/**
	 * Time when did we received the beacon message
	 * */
	private long receivedTimeStamp;
	private String deviceAddress;
	UidFrame eddystoneUID;
	public BeaconMessageInfo(String deviceAddress, UidFrame eddystoneUID)
	{
		this.eddystoneUID=eddystoneUID;
		// Stamped at construction in epoch milliseconds, the base for SecondsFromReceived.
		receivedTimeStamp=new Date().getTime();
		this.deviceAddress=deviceAddress;
	}
	public String GetNamespace() {
		return eddystoneUID!=null ? eddystoneUID.getNamespace().toUpperCase() : null;
	}
	public String GetUUID() {
		return eddystoneUID!=null ? eddystoneUID.getId().toUpperCase() : null;
	}
	/**
	 *  returns the number of seconds since the beacon message had been received
	 *  */
	public long SecondsFromReceived() {
		// Integer division truncates, so 1999 ms elapsed reads as 1 second.
		return (new Date().getTime() - receivedTimeStamp) / 1000;
	}

}
