package com.belribex.prettygirls.entity;

/**
 * One usage record of the stats post: what was done with which resource.
 */
public class PostTextBean {
    /**
     * There are no getters, so these fields leave the object only through reflection, as a
     * serializer reads them.
     */
    private final String action;
    private final String type;
    private final String id;

    public PostTextBean(String action, String type, String id) {
        this.action = action;
        this.type = type;
        this.id = id;
    }
}
