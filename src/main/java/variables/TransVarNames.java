package variables;

/**
 * Names of the variables that move from card to card: the runner keeps them, and each card starts
 * with a copy of their values.
 */
public class TransVarNames {
    public static final String[] NAMES = {"@.cards.last"};

    /**
     * True when the name, without its index part, is one of NAMES.
     */
    public static boolean isPersistent(String name) {
        if (name == null) {
            return false;
        }
        int bracket = name.indexOf('[');
        String base = bracket >= 0 ? name.substring(0, bracket) : name;
        for (String n : NAMES) {
            if (n.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ranged request name, e.g. ("@.answer.values", 1, 3) gives "@.answer.values[1..3]".
     */
    public static String indexed(String name, int from, int to) {
        return name + "[" + from + ".." + to + "]";
    }
}
