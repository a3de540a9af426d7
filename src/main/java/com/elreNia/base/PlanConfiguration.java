package com.elreNia.base;

/**
 * The mobile data plan: its amount (the original transfer), the time it starts from, and the
 * transfer left of it.
 */
public interface PlanConfiguration {

	/**
	 * The plan's start time in milliseconds, 0 when none was set.
	 */
	long readStartDatePlan();

	/**
	 * True when a plan amount greater than 0 is stored.
	 */
	boolean isPlanSet();

	/**
	 * The plan amount minus the mobile traffic since the plan's start, never below 0.
	 */
	long calculateLeftTransfer();

	/**
	 * Stores the transfer left of the plan.
	 */
	void saveElapsedPlanNewApiTransfer(long elapsedTransfer);

	/**
	 * Stores the plan amount.
	 */
	void saveOriginalPlanNewApiTransfer(long originalTransfer);
}
