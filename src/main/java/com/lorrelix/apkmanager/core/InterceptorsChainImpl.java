/*
 * Walks a fixed list of interceptors by index. Each proceed builds the chain for index + 1, hands
 * it to the interceptor at index and rejects a null result. Going past the last interceptor throws
 * AssertionError, so the final interceptor must answer without proceeding.
 */
package com.lorrelix.apkmanager.core;

import java.io.IOException;
import java.util.List;

public class InterceptorsChainImpl implements Interceptor.Chain {

  private final List<Interceptor> interceptors;
  private final int index;
  private final ModifiableRequest request;

  InterceptorsChainImpl(List<Interceptor> interceptors, int index, ModifiableRequest request) {
    this.interceptors = interceptors;
    this.index = index;
    this.request = request;
  }

  @Override public ModifiableRequest request() {

    return request;
  }

  @Override public Response proceed(ModifiableRequest request) throws IOException {
    if (index >= interceptors.size()) throw new AssertionError();

    InterceptorsChainImpl next = new InterceptorsChainImpl(interceptors, index + 1, request);

    Interceptor interceptor = interceptors.get(index);
    Response response = interceptor.intercept(next);

    if (response == null) {
      throw new RuntimeException("interceptor " + interceptor + " return null");
    }

    return response;
  }
}
