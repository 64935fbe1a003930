package com.cc.applock;

/**
 * One excluded location of the locations table.
 */
final class LocationEntry {
	int id;
	float lat;
	float lon;
	String location;

	@Override
	public String toString() {
		return location;
	}
}
