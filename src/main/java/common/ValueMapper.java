package common;

/**
 * The value converter of a channel shown in the unit it was logged in (kind 29): gives the value
 * back as it is.
 */
public final class ValueMapper implements p.l_2 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object b(Object value) {
        return value;
    }
}
