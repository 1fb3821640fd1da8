package com.belribex.prettygirls.friend.bean;

import com.belribex.prettygirls.friend.util.SensitiveWordFilter;

/**
 * One watched word list of the chat; a line matching it gets the warning tip of the same id.
 */
public class SensitiveWordConfig {
    private final String id;
    private final SensitiveWordFilter sensitivewordFilter;

    public SensitiveWordConfig(String id, SensitiveWordFilter filter) {
        this.id = id;
        this.sensitivewordFilter = filter;
    }

    public String getId() {
        return id;
    }

    public SensitiveWordFilter getSensitivewordFilter() {
        return sensitivewordFilter;
    }
}
