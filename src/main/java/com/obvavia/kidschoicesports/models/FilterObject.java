package com.obvavia.kidschoicesports.models;

/**
 * One choice in a filter (a location, tag or feed): its row id and display name. Saved with
 * FilterSettingsObject as JSON.
 */
public class FilterObject {

	/**
	 * Row id of the chosen record; it is the value the filter matches on.
	 */
	public int _id;
	public String name;

	public FilterObject() {

	}
}
