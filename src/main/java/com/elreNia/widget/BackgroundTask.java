/*
 * Abstract base giving widget renderers a context field and a static entity array.
 */
package com.elreNia.widget;

import android.content.Context;

import com.elreNia.interfaces.IEntity;

public abstract class BackgroundTask {

	protected Context context;
	protected static IEntity[] entity;

}
