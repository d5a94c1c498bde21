/*
 * Adapts an ApiCall into an object whose form is fixed by constructor flags. adapt first picks
 * AsyncCall or SyncCall, may add one wrapper, may subscribe on the scheduler, then converts to the
 * first form whose flag is set.
 */
package unnamed;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

final class CallAdapterImpl<R> implements CallAdapter<R, Object> {
  private final Type responseType;
  /**
   * When null, adapt skips subscribeOn entirely.
   */
  @Nullable private final Scheduler callbackExecutor;
  private final boolean isAsync;
  private final boolean isFlowable;
  private final boolean isSingle;
  private final boolean isResult;
  private final boolean isBody;
  private final boolean isBodyOnly;
  private final boolean isResponse;

  CallAdapterImpl(Type responseType, @Nullable Scheduler callbackExecutor, boolean isAsync,
      boolean isFlowable, boolean isSingle, boolean isResult, boolean isBody, boolean isBodyOnly,
      boolean isResponse) {
    this.responseType = responseType;
    this.callbackExecutor = callbackExecutor;
    this.isAsync = isAsync;
    this.isFlowable = isFlowable;
    this.isSingle = isSingle;
    this.isResult = isResult;
    this.isBody = isBody;
    this.isBodyOnly = isBodyOnly;
    this.isResponse = isResponse;
  }

  /**
   * Returns the type passed to the constructor, unchanged.
   */
  @Override public Type getResponseType() {
    return responseType;
  }

  @Override public Object adapt(ApiCall<R> call) {
    Flowable2 apiFlowable = isAsync ? new AsyncCall<>(call) : new SyncCall<>(call);

    // At most one wrapper is applied: when both flags are set, isResult wins over isBody.
    if (isResult) {
      apiFlowable = new CompletableWrapper<>(apiFlowable);
    } else if (isBody) {
      apiFlowable = new FlowableWrapper<>(apiFlowable);
    }

    final Scheduler scheduler = callbackExecutor;
    if (scheduler != null) {
      apiFlowable = apiFlowable.subscribeOn(scheduler);
    }

    // Flags are checked in this order and the first true one wins: isSingle and isResponse both
    // true yields toSingle(). With none set, CallAdapterHelper.wrap produces the result.
    if (isFlowable) {
      return apiFlowable.toFlowable(BackpressureMode.LATEST);
    } else if (isSingle) {
      return apiFlowable.toSingle();
    } else if (isBodyOnly) {
      return apiFlowable.toMaybe();
    } else if (isResponse) {
      return apiFlowable.toCompletable();
    }

    return CallAdapterHelper.wrap(apiFlowable);
  }
}
