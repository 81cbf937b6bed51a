package unnamed;

/**
 * Tells the registration SMS: the self-invite that carries, on a line of its own, the number now
 * being registered. Any other SMS, or one that arrives when no number is being registered, is
 * not relevant.
 */
public final class RegistrationSmsFilter {

    public static boolean matches(String body) {
        String number = AppComponents.getInstance().getRegistrationManager().getPhoneNumber();
        // A blank body, or no number under registration, never matches.
        if (StringUtils.isBlank(body) || StringUtils.isBlank(number)) {
            return false;
        }
        for (String line : body.split("\n")) {
            // Only digits are compared, so "+7 912 345" on a line matches a number stored as
            // "7912345".
            if (StringUtils.digitsOnly(line).equals(StringUtils.digitsOnly(number))) {
                return true;
            }
        }
        return false;
    }
}
