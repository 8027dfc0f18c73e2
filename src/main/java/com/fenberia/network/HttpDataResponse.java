/*
 * Callback for HTTPTools.post; the type argument T sets the type that the response body is parsed
 * into.
 */
package com.fenberia.network;

public interface HttpDataResponse<T> {

    void onSuccess(T result);

    void onError(Exception error);
}
