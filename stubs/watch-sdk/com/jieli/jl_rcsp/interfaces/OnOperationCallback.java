/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: the outcome of one operation. */
package com.jieli.jl_rcsp.interfaces;

import com.jieli.jl_rcsp.model.base.BaseError;

public interface OnOperationCallback<T> {
    void onSuccess(T result);

    void onFailed(BaseError error);
}
