/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: why the watch refused an operation. */
package com.jieli.jl_rcsp.model.base;

public class BaseError {
    public String message;

    public BaseError(String message) {
        this.message = message;
    }
}
