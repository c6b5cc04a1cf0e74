/*
 * Holds the product parameters and versions reported by the software and by the connected device,
 * plus the connection resource and type, and decides whether they are compatible.
 * getMachineSupport calls methods on all four parameter and version strings, so they must be set
 * beforehand. It sets the relaunch flag whenever it returns false.
 */
package owon.vds.app.global;

import owon.vds.extension.MachineSupport;

public class MachineSupportSmart implements MachineSupport {

	private String softwareParam = null;
	private String deviceParam = null;
	private String softwareVersion = null;
	private String deviceVersion = null;
	private String connectResource = null;
	private int connectType;
	
	private boolean relaunch = false;
	private boolean fristLaunch=true;

	public void setFristLaunch(boolean fristLaunch) {
		this.fristLaunch = fristLaunch;
	}
	
	public boolean getFristLaunch() {
		return fristLaunch;
	}
	
	@Override
	public boolean getRelaunch() {
		return relaunch;
	}

	@Override
	public boolean getMachineSupport() {
		boolean support = true;
		// The flag is cleared on every call, so it reflects only the latest comparison.
		relaunch = false;
		System.err.println("softwareParam:"+softwareParam);
		System.err.println("deviceParam:"+deviceParam);
		// The first seven characters must match. For example, VDS6102AF and VDS6102A agree here
		// but fail the F check below. regionMatches returns false when either string is shorter
		// than seven characters.
		if (!(softwareParam.regionMatches(0, deviceParam, 0, 7))) {
			relaunch = true;
			support = false;
		}
		if (!(softwareParam.contains("F") == deviceParam.contains("F"))) {
			relaunch = true;
			support = false;
		}
		if (!(softwareParam.contains("C") == deviceParam.contains("C"))) {
			relaunch = true;
			support = false;
		}
		if (!(softwareParam.contains("E") == deviceParam.contains("E"))) {
			relaunch = true;
			support = false;
		}
		// Only the first two version characters are compared, so V2.0 and V2.1 are compatible
		// while V3.0 is not.
		if (!(softwareVersion.regionMatches(0, deviceVersion, 0, 2))) {
			relaunch = true;
			support = false;
		}
		return support;
	}

	@Override
	public void setSoftwareProductParam(String softwareParam) {
		this.softwareParam = softwareParam;
	}

	@Override
	public String getSoftwareProductParam() {
		return softwareParam;
	}

	@Override
	public void setDeviceProductParam(String deviceParam) {
		this.deviceParam = deviceParam;
	}

	@Override
	public String getDeviceProductParam() {
		return deviceParam;
	}

	@Override
	public void setSoftwareProductVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	@Override
	public String getSoftwareProductVersion() {
		return softwareVersion;
	}

	@Override
	public int getCompatibleVersionNumber() {
		int v = 1;
		// For V2.0, the character at index 1 gives 2. Strings under three characters give 1, and a
		// non-digit at that index throws NumberFormatException.
		if (softwareVersion.length() >= 3 ) {
				v = Integer.parseInt(softwareVersion.substring(1, 2));
			
		}
		return v;
	}

	@Override
	public void setDeviceProductVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	@Override
	public String getDeviceProductVersion() {
		return deviceVersion;
	}

	@Override
	public void setConnectResource(String connectResource) {
		this.connectResource = connectResource;
	}

	@Override
	public String getConnectResource() {
		return connectResource;
	}

	@Override
	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}
	
	@Override
	public int getConnectType() {
		return connectType;
	}
	
}
