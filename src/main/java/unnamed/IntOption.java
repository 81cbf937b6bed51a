/*
 * Handles options whose values are integers, through one shared stateless instance. Values are
 * kept in preferences as strings and parsed back, with -1 standing for text that is not an
 * integer.
 */
package unnamed;

import android.content.SharedPreferences;

import com.raltenex.options.IOptionType;

public final class IntOption implements IOptionType {
	private static final IntOption instance = new IntOption(); 
	
	public static IntOption getInstance(){
		return instance;
	}
	
	@Override
	public final Object[] getOptionValues() {
		return null;
	}

	@Override
	public final void loadFromPreferences(SharedPreferences sets, RegistrationOption o) {
		// On first load the option's current value is written as the stored default, and the
		// option itself is left unchanged. That value must be a Number.
		if (!sets.contains(o.getName())){
			//set defaults
			Number val = (Number)o.getValue();
			sets.edit().putString(o.getName(), val.toString()).commit();
		}else{
			//get from preferences
			o.storeValue(parseInt(sets.getString(o.getName(), o.getValueString())));
		}
	}

	@Override
	public final void applyValue(Object val, RegistrationOption o) {
		o.storeValue(val);
	}

	@Override
	public final void parseValue(String v, RegistrationOption o) {
		o.storeValue(parseInt(v));
	}
	
	/**
	 * "42" gives 42, while "abc" or null gives -1, the same result as a stored "-1".
	 */
	private static int parseInt(final String value) {
		int val = -1;

		try {
			val = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			val = -1;
		}

		return val;
	}

	@Override
	public final Class getType() {
		return Integer.class;
	}
}
