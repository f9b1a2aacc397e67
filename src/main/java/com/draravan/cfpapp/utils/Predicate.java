/*
 * Generic helpers that filter a collection into a new list, or pick its first element accepted by
 * an IPredicate callback.
 */
package com.draravan.cfpapp.utils;

import java.util.ArrayList;
import java.util.Collection;

public class Predicate {

    public interface IPredicate<T> { boolean apply(T type);}

    /**
     * Returns a new ArrayList in the target's iteration order without changing the target. No
     * matches give an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, IPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();

        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }

        }
        return result;

    }

    /**
     * Returns the first match in iteration order, or null when none matches. A caller cannot tell
     * that null apart from a matched null element.
     */
    public static <T> T select(Collection<T> target, IPredicate<T> predicate) {

        T result = null;

        for (T element: target) {

            if (predicate.apply(element)) {

                result = element;

                break;

            }

        }

        return result;

    }

    /**
     * Like the two-argument version, but returns defaultValue instead of null when nothing
     * matches.
     */
    public static <T> T select(Collection<T> target, IPredicate<T> predicate, T defaultValue) {

        T result = defaultValue;

        for (T element: target) {

            if (predicate.apply(element)) {

                result = element;

                break;

            }

        }

        return result;

    }

}
