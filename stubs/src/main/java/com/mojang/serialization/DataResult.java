// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult: either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        // Unlike DataFixerUpper, an error here carries no partial result, so map and flatMap on an
        // error only pass the message on.
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(result) : Optional.empty();
    }

    public Optional<String> error() {
        return Optional.ofNullable(error);
    }

    /** Reports the error (if any) to onError; this stand-in keeps no partial results, so an error gives empty. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(error);
        }
        return result();
    }

    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> mapper) {
        return isSuccess() ? success(mapper.apply(result)) : error(error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> mapper) {
        return isSuccess() ? mapper.apply(result) : error(error);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.success[" + result + "]" : "DataResult.error[" + error + "]";
    }
}
