package b;

/** Project lambda: a match's value (MatchResult.value). */
public final class e_2 implements p.l_2 {
    private final int id;

    public e_2(int id) {
        this.id = id;
    }

    @Override
    public Object b(Object match) {
        return ((w.d_2) match).b();
    }
}
