/*
 * Stand-in for the renamed request library's request future (see org.android.volley.Request):
 * both listeners of one request; get() waits for its answer.
 */
package org.android.volley.toolbox;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.android.volley.Request;

public class v<T> implements Request.Listener<T>, Request.ErrorListener {
  private final CountDownLatch done = new CountDownLatch(1);
  private T result;
  private Exception error;

  public static <E> v<E> a() {
    return new v<E>();
  }

  @Override
  public void onResponse(T response) {
    result = response;
    done.countDown();
  }

  @Override
  public void onError(Exception e) {
    error = e;
    done.countDown();
  }

  /** Waits for the answer; a failed request throws. */
  public T get() throws InterruptedException, ExecutionException {
    done.await();
    if (error != null) throw new ExecutionException(error);
    return result;
  }
}
