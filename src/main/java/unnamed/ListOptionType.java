/*
 * Option type whose value must be one of a fixed array of allowed values; the chosen value is
 * stored on the option together with its index. A value arrives either as an object through
 * applyValue, matched with equals, or as a string through parseValue, matched against each value's
 * toString. loadFromPreferences links this to SharedPreferences.
 */
package unnamed;

import android.content.SharedPreferences;

import com.raltenex.options.IOptionType;

public final class ListOptionType implements IOptionType
{
    private Class<?> valueType;
    private Object[] allowedValues;

    public ListOptionType(final Class<?> type, final Object[] values)
    {
        this.valueType = type;
        this.allowedValues = values;
    }

    @Override
    public final void loadFromPreferences(final SharedPreferences prefs, final RegistrationOption option)
    {
        // A missing key is seeded with the option's current value string, and nothing is parsed,
        // so the option keeps its value.
        if (!prefs.contains(option.getName()))
        {
            prefs.edit().putString(option.getName(), option.getValueString()).commit();
        }
        else
        {
            String storedValue = prefs.getString(option.getName(), option.getValueString());
            try
            {
                parseValue(storedValue, option);
            }
            catch (IllegalArgumentException e)
            {
                // A stored string that matches no allowed value falls back to the first entry of
                // the option's own option list.
                parseValue(option.getOptions()[0].toString(), option);
            }
        }
    }

    @Override
    public final void applyValue(final Object predefinedValue, final RegistrationOption option)
    {
        int index = -1;
        // The first match wins, so duplicates resolve to the lowest index; with values {8000,
        // 16000}, passing 16000 gives index 1.
        for (int i = 0; i < allowedValues.length; i++)
        {
            if (allowedValues[i].equals(predefinedValue))
            {
                index = i;
                break;
            }
        }

        if (index == -1)
        {
            throw new IllegalArgumentException("Cannot find valueIndex");
        }

        option.storeValue(allowedValues[index]);
        option.setValueIndex(index);
    }

    @Override
    public final void parseValue(final String predefinedValue, final RegistrationOption option)
    {
        int index = -1;
        for (int i = 0; i < allowedValues.length; i++)
        {
            // Matching is by toString, so the stored string "16000" finds the Integer 16000.
            if (allowedValues[i].toString().equals(predefinedValue))
            {
                index = i;
                break;
            }
        }

        if (index == -1)
        {
            throw new IllegalArgumentException("Cannot find valueIndex");
        }

        option.storeValue(allowedValues[index]);
        option.setValueIndex(index);
    }

    @Override
    public final Class getType()
    {
        return valueType;
    }

    @Override
    public final Object[] getOptionValues()
    {
        return allowedValues;
    }
}
