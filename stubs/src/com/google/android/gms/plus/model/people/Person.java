// Stand-in for a Google+ person: only the nickname.
package com.google.android.gms.plus.model.people;

public interface Person {
	String getNickname();
}
