/*
 * Creates the user profile screen, preferring a branded subclass loaded by reflection from a fixed
 * class name. When that class cannot be found, instantiated or accessed, it falls back to
 * UserProfileOptionsFragment.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class UserProfileFragment extends BaseFragment {
	public static UserProfileFragment createInstance() {

		return loadFragmentImpl();

	}

	private static UserProfileFragment loadFragmentImpl() {
		String className = "com.fentazo.auctions.branding.UserProfileFragmentBrandImpl";

		UserProfileFragment fragment = null;
		try {
			// newInstance needs a public no-argument constructor. Exceptions other than the three
			// caught ones still propagate after the finally block runs.
			fragment = (UserProfileFragment) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			// not branded
			LogUtil.LOGD("UserProfileFragment", "Using standard sign in fragment impl");
			fragment = new UserProfileOptionsFragment();
		} catch (java.lang.InstantiationException | IllegalAccessException e) {
			LogUtil.LOGD("UserProfileFragment", "Using standard sign in fragment impl");
			fragment = new UserProfileOptionsFragment();
		} finally {
			if (fragment == null) {
				LogUtil.LOGD("UserProfileFragment", "Using standard sign in fragment impl");
				fragment = new UserProfileOptionsFragment();
			}
		}

		return fragment;
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "UserProfileFragment";
	}
}
