package storage;

/**
 * Where a request's variable lives, chosen by its prefix: "@.name" is kept in memory for the
 * running bundle, "$.name" is saved on the device.
 */
public enum StorageType {
    memory("@"),
    device("$");

    private final String prefix;

    StorageType(String prefix) {
        this.prefix = prefix;
    }

    /**
     * A regular expression matching any prefix.
     */
    public static String getPattern() {
        StringBuilder pattern = new StringBuilder();
        for (StorageType type : values()) {
            if (pattern.length() > 0) {
                pattern.append('|');
            }
            pattern.append(java.util.regex.Pattern.quote(type.prefix));
        }
        return pattern.toString();
    }

    /**
     * Throws IllegalArgumentException for an unknown prefix.
     */
    public static StorageType fromString(String prefix) {
        for (StorageType type : values()) {
            if (type.prefix.equals(prefix)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown storage " + prefix);
    }
}
