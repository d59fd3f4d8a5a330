/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: the outcome of one watch-face operation. */
package com.jieli.jl_rcsp.interfaces.watch;

import com.jieli.jl_rcsp.model.base.BaseError;

public interface OnWatchOpCallback<T> {
    void onSuccess(T result);

    void onFailed(BaseError error);
}
