/*
 * Describes one kind of registration option: how it loads from SharedPreferences, parses text,
 * applies a value, and reports its type and allowed values.
 */
package com.raltenex.options;

import android.content.SharedPreferences;

import unnamed.RegistrationOption;

public interface IOptionType {

	void loadFromPreferences(SharedPreferences sharedPreferences, RegistrationOption registrationOption);

	void applyValue(Object obj, RegistrationOption registrationOption);

	void parseValue(String string, RegistrationOption registrationOption);

	Class getType();

	Object[] getOptionValues();
}
