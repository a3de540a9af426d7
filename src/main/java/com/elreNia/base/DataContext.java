/*
 * Lazily creates one shared MasterDataContext; only the first call's context is used, and later
 * calls return that same instance whatever they pass.
 */
package com.elreNia.base;

import android.content.Context;

public class DataContext {

	private static MasterDataContext masterDataContext;

	public static MasterDataContext getInstance(Context... context) {
		if (masterDataContext == null) {
			if (context != null && context.length > 0) {
				masterDataContext = new MasterDataContext(context[0]);
			} else {
				masterDataContext = new MasterDataContext();
			}

		}
		return masterDataContext;

	}

}
