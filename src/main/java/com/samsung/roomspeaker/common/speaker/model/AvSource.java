/*
 * Plain holder for an AV input's name, MAC address and type, all null until set;
 * SurroundGroupCreator sends an empty string when there is no MAC.
 */
package com.samsung.roomspeaker.common.speaker.model;

/**
 * The input (TV, player ...) a surround group plays from.
 */
public class AvSource {

	private String name;
	private String macAddress;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
