package com.urbanairship;

/**
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions (no registry serves that SDK): the
 * public fields UrbanAirshipUtils sets before takeOff.
 */
public class AirshipConfigOptions {
	public String gcmSender;
	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean analyticsEnabled;
	public boolean pushServiceEnabled;
}
