package com.eltefen.dbmsstruct.model.unchecked;

/**
 * A Consumer whose body may throw a checked exception; accept rethrows it unchecked.
 */
@FunctionalInterface
public interface Consumer<T> extends java.util.function.Consumer<T> {
    void acceptChecked(T t) throws Exception;

    @Override
    default void accept(T t) {
        try {
            acceptChecked(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
