package unnamed;

import android.content.SharedPreferences;

import com.raltenex.options.IOptionType;

/**
 * One named setting: its value in memory, and the type that loads, parses and applies it.
 */
public final class RegistrationOption
{
    private final String name;
    private final IOptionType type;
    private final boolean flag;
    private Object value;
    /**
     * -1 means no index has been set.
     */
    private int valueIndex = -1;
    /**
     * Options start enabled.
     */
    private boolean enabled = true;

    public RegistrationOption(final String name, final IOptionType type, final Object value)
    {
        this(name, type, value, false);
    }

    /**
     * AppSettings passes false as the flag for every boolean option; nothing reads it.
     */
    public RegistrationOption(final String name, final IOptionType type, final Object value, final boolean flag)
    {
        this.name = name;
        this.type = type;
        this.value = value;
        this.flag = flag;
    }

    public final String getName()
    {
        return name;
    }

    public final IOptionType getType()
    {
        return type;
    }

    public final Object getValue()
    {
        return value;
    }

    public final String getValueString()
    {
        // This throws NullPointerException while the value is null.
        return value.toString();
    }

    public final boolean getBooleanValue()
    {
        // The value must be a Boolean. Other types throw ClassCastException, and null throws
        // NullPointerException.
        return ((Boolean) value).booleanValue();
    }

    /**
     * Sets the value as given, without the type's conversion.
     */
    public final void storeValue(final Object v)
    {
        value = v;
    }

    /**
     * Sets the value through the type, which may convert or refuse it.
     */
    public final void setValue(final Object v)
    {
        // The type decides what is stored. StringOptionType calls storeValue with the value
        // unchanged.
        type.applyValue(v, this);
    }

    public final void setValueIndex(final int index)
    {
        valueIndex = index;
    }

    public final Object[] getOptions()
    {
        // This is null for types without a fixed list of choices, such as StringOptionType.
        return type.getOptionValues();
    }

    public final void loadFromPreferences(final SharedPreferences prefs)
    {
        // For a string option, a missing key writes the current value to the preferences instead
        // of reading one.
        type.loadFromPreferences(prefs, this);
    }

    public final void setEnabled(final boolean e)
    {
        enabled = e;
    }
}
