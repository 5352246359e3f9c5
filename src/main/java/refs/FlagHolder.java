package refs;

/** kotlin.jvm.internal.Ref.BooleanRef under the name refs.FlagHolder (value inherited). */
public final class FlagHolder extends runtime.FlagHolder {
    public FlagHolder() {
    }
}
