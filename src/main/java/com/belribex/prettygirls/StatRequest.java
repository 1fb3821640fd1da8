package com.belribex.prettygirls;

import com.belribex.prettygirls.entity.PostTextBean;

import java.util.List;
import java.util.Map;

/**
 * The usage statistics sent to the stats server.
 */
public final class StatRequest {
    /**
     * The records of the next stats post.
     */
    public static List<PostTextBean> pendingStats;

    private StatRequest() {
    }

    /**
     * The signed form of a stats post carrying the records as JSON.
     */
    public static Map<String, String> buildParams(String json) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("data", json);
        return params;
    }
}
