package base;

/** kotlin.Pair (setting name to its type) under the name base.SettingSpec; read as d.b_2 by the map builders. */
public final class SettingSpec extends d.b_2<Object, Object> {
    public SettingSpec(Object key, Object value) {
        super(key, value);
    }
}
