/*
 * A shared, stateless option type for plain strings, reached through getInstance. Values are
 * stored exactly as given or parsed, with no conversion.
 */
package unnamed;

import android.content.SharedPreferences;

import com.raltenex.options.IOptionType;

public final class StringOptionType implements IOptionType
{

    private static final StringOptionType instance = new StringOptionType();

    public static StringOptionType getInstance()
    {
        return instance;
    }

    @Override
    public final void loadFromPreferences(SharedPreferences preferences, RegistrationOption option)
    {
        // On first load the key is absent, so the option's current in-memory value is written out
        // as the stored default. commit writes synchronously.
        if (!preferences.contains(option.getName()))
        {
            preferences.edit()
                    .putString(option.getName(), option.getValueString())
                    .commit();
        }
        else
        {
            // Here the stored string replaces the in-memory value.
            option.storeValue(preferences.getString(option.getName(), option.getValueString()));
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
        option.storeValue(rawValue);
    }

    @Override
    public final Class getType()
    {
        return String.class;
    }

    @Override
    public final Object[] getOptionValues()
    {
        // null: this type has no fixed list of values to choose from.
        return null;
    }
}
