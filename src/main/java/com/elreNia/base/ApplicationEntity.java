/*
 * Keeps two separate lists of Application records, one for user apps and one for system apps,
 * behind IApplicationEntity. The getters hand back the stored list itself, so changes callers make
 * show up here. The setters put the caller's list in place without copying it.
 */
package com.elreNia.base;

import com.elreNia.interfaces.IApplicationEntity;

import java.util.ArrayList;

public class ApplicationEntity implements IApplicationEntity {
	
	private ArrayList<Application> userApps = new ArrayList<Application>();
	private ArrayList<Application> systemApps = new ArrayList<Application>();
	
	/* (non-Javadoc)
	 * @see com.elreNia.interfaces.IApplicationEntity#getUserApplications()
	 */
	@Override
	public ArrayList<Application> getUserApplications() {
		return userApps;
	}
	
	/* (non-Javadoc)
	 * @see com.elreNia.interfaces.IApplicationEntity#getSystemApplications()
	 */
	@Override
	public ArrayList<Application> getSystemApplications() {
		return systemApps;
	}

	@Override
	public void setSystemApplications(ArrayList<Application> systemApps) {
		this.systemApps = systemApps;
	}

	@Override
	public void setUserApplications(ArrayList<Application> userApps) {
		this.userApps = userApps;
	}



}
