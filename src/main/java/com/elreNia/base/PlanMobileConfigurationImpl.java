package com.elreNia.base;

import android.content.Context;

import com.elreNia.util.Device;
import com.elreNia.util.Preference;

/**
 * The mobile plan kept in the settings preferences. The amount is "KMCOD" (and "MEO" through
 * DataContext, which the widgets read as the limit), the transfer left is "MED" through
 * DataContext (getElapsedSavedTransfer), and the plan's start time is "KMPSD". "KMPST" is not
 * used here: it is the start of the current mobile session (service/NetworkListener).
 */
public class PlanMobileConfigurationImpl implements PlanConfiguration {

	public static final String KEY_MOBILE_PLAN_START_DATE = "KMPSD";

	private Context context;
	private Preference pref;

	public PlanMobileConfigurationImpl(Context context) {
		this.context = context.getApplicationContext();
		this.pref = new Preference(this.context);
	}

	/**
	 * Starts the plan at startTime (milliseconds); the plan's traffic is counted from then on.
	 */
	public void setNewPlan(long startTime) {
		pref.writeLong(KEY_MOBILE_PLAN_START_DATE, startTime);
	}

	@Override
	public long readStartDatePlan() {
		long startTime = pref.readLong(KEY_MOBILE_PLAN_START_DATE);
		return startTime > 0 ? startTime : 0;
	}

	@Override
	public boolean isPlanSet() {
		return readOriginalTransfer() > 0;
	}

	@Override
	public long calculateLeftTransfer() {
		long used = Device.getInstance(context).readData("M", readStartDatePlan());
		long left = readOriginalTransfer() - used;
		return left > 0 ? left : 0;
	}

	@Override
	public void saveElapsedPlanNewApiTransfer(long elapsedTransfer) {
		DataContext.getInstance(context).setElapsedSavedTransfer(elapsedTransfer);
	}

	@Override
	public void saveOriginalPlanNewApiTransfer(long originalTransfer) {
		pref.writeLong("KMCOD", originalTransfer);
		DataContext.getInstance(context).setMobileOriginalElapsedTransfer(originalTransfer);
	}

	/**
	 * "KMCOD", or the amount in DataContext when "KMCOD" is 0, as the settings page shows it.
	 */
	private long readOriginalTransfer() {
		long original = pref.readLong("KMCOD");
		if (original <= 0) {
			original = DataContext.getInstance(context).getMobileOriginalElapsedTransfer();
		}
		return original;
	}
}
