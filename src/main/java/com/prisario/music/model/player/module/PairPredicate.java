/*
 * Tests a pair of values of one type and returns a boolean.
 */
package com.prisario.music.model.player.module;

public interface PairPredicate<T>{
    boolean test(T a, T b);
}
