// Stand-in for Google+'s client: the current person is the signed-in account's profile, there when it has a nickname in its user data.
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient extends GooglePlayServicesClient {
	public PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public Person getCurrentPerson() {
		String nickname = AccountManager.get(mContext).getUserData(mAccount, "nickname");
		return nickname == null ? null : () -> nickname;
	}
}
