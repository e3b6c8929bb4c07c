/*
 * Gathers static list, iterable and collection helpers under one class. Each method forwards its
 * arguments unchanged to ListFactory, ListHelpers, IterableHelpers, MutableCollectionHelpers or
 * IterableExtensions, which this class also extends. It adds no logic of its own, so results,
 * exceptions and behaviour on empty or null input are those of the delegate.
 */
package app.core;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends IterableExtensions {

    /**
     * Uses raw List, Set and Collection types, so element types are not checked at compile time
     * and callers cast results themselves.
     */
    public static List listOf(Object element) {
        return ListFactory.listOf(element);
    }

    public static List emptyList() {
        return ListHelpers.emptyList();
    }

    public static int getLastIndex(List list) {
        return ListHelpers.getLastIndex(list);
    }

    /**
     * Unlike listOf, which takes exactly one element, this takes any number through a varargs
     * array.
     */
    public static List listOfVararg(Object... elements) {
        return ListHelpers.listOfVararg(elements);
    }

    public static List reverseList(List list) {
        return ListHelpers.reverseList(list);
    }

    public static void throwCountOverflow() {
        ListHelpers.throwCountOverflow();
    }

    public static int countUpTo(Iterable iterable, int limit) {
        return IterableHelpers.countUpTo(iterable, limit);
    }

    public static boolean addAllFrom(Collection collection, Iterable iterable) {
        return MutableCollectionHelpers.addAllFrom(collection, iterable);
    }

    public static boolean containsElement(Iterable iterable, Object element) {
        return IterableExtensions.containsElement(iterable, element);
    }

    /**
     * Every join option is passed explicitly, including mask and marker, which go straight through
     * to IterableExtensions.joinTo unchanged.
     */
    public static Appendable joinTo(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, CharSequenceTransformer transform, int mask, Object marker) {
        return IterableExtensions.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    /**
     * Same parameters as joinTo minus the buffer, since the delegate produces the String itself.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, CharSequenceTransformer transform, int mask, Object marker) {
        return IterableExtensions.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Comparable maxOf(Iterable iterable) {
        return IterableExtensions.maxOf(iterable);
    }

    public static Object firstOf(Iterable iterable) {
        return IterableExtensions.firstOf(iterable);
    }

    public static List toList(Iterable iterable) {
        return IterableExtensions.toList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return IterableExtensions.toSet(iterable);
    }

    public static List plus(Iterable iterable, Iterable elements) {
        return IterableExtensions.plus(iterable, elements);
    }
}
