package q;

/** The Kotlin file-facade class that owned the referenced local functions (used only as q.g_2.class). */
public final class g_2 {
}
