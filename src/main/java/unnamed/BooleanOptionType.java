/*
 * Stateless singleton that moves boolean options to and from SharedPreferences and raw strings.
 */
package unnamed;

import android.content.SharedPreferences;

import com.raltenex.options.IOptionType;

public final class BooleanOptionType implements IOptionType
{

    private static final BooleanOptionType instance = new BooleanOptionType();

    public static BooleanOptionType getInstance()
    {
        return instance;
    }

    @Override
    public final void loadFromPreferences(SharedPreferences preferences, RegistrationOption option)
    {
        // A missing key is seeded with the option's current value and committed synchronously,
        // leaving the option unchanged; an existing key is loaded into the option.
        if (!preferences.contains(option.getName()))
        {
            preferences.edit()
                    .putBoolean(option.getName(), option.getBooleanValue())
                    .commit();
            return;
        }
        else
        {
            option.storeValue(preferences.getBoolean(option.getName(), option.getBooleanValue()));
            return;
        }
    }

    @Override
    public final void applyValue(Object newValue, RegistrationOption option)
    {
        option.storeValue(newValue);
    }

    @Override
    public final void parseValue(String rawValue, RegistrationOption option)
    {
        // Boolean.valueOf gives true only for "true", ignoring case; anything else, including
        // null, gives false.
        option.storeValue(Boolean.valueOf(rawValue));
    }

    @Override
    public final Class getType()
    {
        return Boolean.class;
    }

    @Override
    public final Object[] getOptionValues()
    {
        return null;
    }
}
