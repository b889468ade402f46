/*
 * Carries a single time value as an APIResponse.
 */
package com.prirovo.leprogres.model;

import com.prirovo.leprogres.api.APIResponse;

public class TimeResponse implements APIResponse{

    private long time;

    public long getTime() {
        return time;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setTime(Long time) {
        this.time = time;
    }
}
