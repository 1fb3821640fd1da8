package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.ActivityHelper;

final class ProfileActivity$2$1 implements ActivityHelper.PopupCallback {

	final ProfileActivity$2 outer;

	ProfileActivity$2$1(ProfileActivity$2 profileActivity$2) {
		outer = profileActivity$2;
	}

	/**
	 * Nothing to do when the popup closes; the login result is already stored.
	 */
	@Override
	public final void onFinished() {
	}
}
