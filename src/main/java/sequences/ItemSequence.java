package sequences;

/** kotlin.sequences.Sequence under the name sequences.ItemSequence. */
public interface ItemSequence extends kotlin.sequences.Sequence<Object> {
}
