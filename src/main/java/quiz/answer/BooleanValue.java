/*
 * An AlternativeValue fixed to true or false. The flag is set only when the text is exactly
 * "true"; any other text, including null, gives false. Its raw field is null, so its value, values
 * and raw text are all derived from the flag.
 */
package quiz.answer;

public class BooleanValue extends AlternativeValue {
    public static final AlternativeValue TRUE_VALUE = new BooleanValue("true");
    public static final AlternativeValue FALSE_VALUE = new BooleanValue("false");
    private final boolean flag;

    public BooleanValue(String text) {
        super(null);
        this.flag = "true".equals(text);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof BooleanValue) {
            // Two BooleanValue instances match on their flag. Other types go to the superclass,
            // whose null raw field makes it return false.
            return ((BooleanValue) o).flag == this.flag ? true : result;
        }
        return super.equals(o);
    }

    @Override
    public String[] getValues() {
        return new String[]{getValue()};
    }

    @Override
    public String getValue() {
        return this.flag ? "true" : "false";
    }

    @Override
    public String getRaw() {
        return getValue();
    }

    @Override
    public boolean isBlank() {
        return false;
    }

    @Override
    public boolean hasAlternatives() {
        return false;
    }
}
