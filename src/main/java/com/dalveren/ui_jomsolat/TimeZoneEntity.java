/*
 * Pairs a time zone name with its numeric offset, as parsed by loadTimezones.
 */
package com.dalveren.ui_jomsolat;

public class TimeZoneEntity {
	public String name;
	public float timeZoneValue;
	
	public TimeZoneEntity(String _name, float _timeZoneValue){
		this.name = _name;
		this.timeZoneValue = _timeZoneValue;
	}
}
