package com.eltefen.dbmsstruct.model.unchecked;

/**
 * A Function whose body may throw a checked exception; apply rethrows it unchecked.
 */
@FunctionalInterface
public interface Function<T, R> extends java.util.function.Function<T, R> {
    R applyChecked(T t) throws Exception;

    @Override
    default R apply(T t) {
        try {
            return applyChecked(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
