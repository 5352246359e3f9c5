/*
 * Growable list over a circular array. b_3 holds the elements starting at index a and wrapping
 * past its end, and c counts them. addLast grows the array when it is full; removeFirst and
 * removeLast clear the freed slot; get maps a list index through h. The three fields are public
 * and must change together.
 */
package e;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.NoSuchElementException;

/** kotlin.collections.ArrayDeque under its shortened name (head, elementData, size renamed a, b_3, c). */
public class n_2<E> extends AbstractList<E> {
    /** Index of the first element in b_3. */
    public int a;
    /** The circular buffer. */
    public Object[] b_3 = new Object[0];
    /** Number of elements. */
    public int c;

    public n_2() {
    }

    @Override
    public int size() {
        return c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= c) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        }
        return (E) b_3[h(a + index)];
    }

    /** ArrayDeque.positiveMod: wraps an index that ran past the end of b_3. */
    public int h(int index) {
        // One subtraction is enough because a and the offset added to it are each below
        // b_3.length. For example, with length 10, a = 8 and offset 3, the index is 11, which maps
        // to 1.
        return index >= b_3.length ? index - b_3.length : index;
    }

    public void addLast(E element) {
        modCount++;
        int minCapacity = c + 1;
        // minCapacity goes negative only when c is already Integer.MAX_VALUE.
        if (minCapacity < 0) {
            throw new IllegalStateException("Deque is too big.");
        }
        if (minCapacity > b_3.length) {
            if (b_3.length == 0) {
                b_3 = new Object[Math.max(minCapacity, 10)];
            } else {
                // Grows the capacity by half, so 10 becomes 15. The checks below raise it to
                // minCapacity if that is larger, or cap it near the largest array size.
                int newCapacity = b_3.length + (b_3.length >> 1);
                if (newCapacity - minCapacity < 0) {
                    newCapacity = minCapacity;
                }
                if (newCapacity - 2147483639 > 0) {
                    newCapacity = minCapacity > 2147483639 ? Integer.MAX_VALUE : 2147483639;
                }
                Object[] newElements = new Object[newCapacity];
                // The array only grows when it is full. These two copies move the run from a to
                // the end, then the wrapped run before a, so the elements sit in order from index
                // 0.
                System.arraycopy(b_3, a, newElements, 0, b_3.length - a);
                System.arraycopy(b_3, 0, newElements, b_3.length - a, a);
                a = 0;
                b_3 = newElements;
            }
        }
        b_3[h(a + c)] = element;
        c++;
    }

    @SuppressWarnings("unchecked")
    public E first() {
        if (c == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        return (E) b_3[a];
    }

    @SuppressWarnings("unchecked")
    public E last() {
        if (c == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        return (E) b_3[h(a + c - 1)];
    }

    @SuppressWarnings("unchecked")
    public E removeFirst() {
        if (c == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        modCount++;
        E element = (E) b_3[a];
        b_3[a] = null;
        a = a == b_3.length - 1 ? 0 : a + 1;
        c--;
        return element;
    }

    @SuppressWarnings("unchecked")
    public E removeLast() {
        if (c == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        modCount++;
        int last = h(a + c - 1);
        E element = (E) b_3[last];
        b_3[last] = null;
        c--;
        return element;
    }

    @Override
    public boolean isEmpty() {
        return c == 0;
    }

    @Override
    public void clear() {
        if (c != 0) {
            modCount++;
            // Clears every slot so the array drops its references while keeping its capacity.
            Arrays.fill(b_3, null);
        }
        a = 0;
        c = 0;
    }
}
