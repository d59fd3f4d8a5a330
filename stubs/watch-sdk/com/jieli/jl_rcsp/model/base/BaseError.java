/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: why the watch refused an operation. */
package com.jieli.jl_rcsp.model.base;

public class BaseError {
    public int code;
    public String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
