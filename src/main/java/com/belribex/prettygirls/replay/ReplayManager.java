/*
 * Asks ApiService for the square's data and decides whether "play again" may begin. A server
 * status of "2" builds a ReplayResult from the server info's toast and content and passes it to
 * onResult. Any other status with server info present calls onStart. Missing data, missing server
 * info, or a request error call onResult with null. A single shared instance is created lazily.
 */
package com.belribex.prettygirls.replay;

import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.bean.SquareData;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.ApiService;
import com.belribex.prettygirls.square.gameroom.replay.ReplayResult;

import okhttp3.Call;

/**
 * The check before "play again": asks the square's gate; when it is open the callback starts
 * (onStart), when it is closed it hears why (onResult), and null when the server cannot be asked.
 */
public final class ReplayManager {
    public interface Callback {
        void onStart();

        void onResult(ReplayResult result);
    }

    private static ReplayManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ReplayManager getInstance() {
        if (instance == null) {
            instance = new ReplayManager();
        }
        return instance;
    }

    public void request(final Callback callback) {
        ApiService.fetchSquare(new ApiCallback<ApiResponse<SquareData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<SquareData> response) {
                SquareData data = response.getData();
                // The null check covers both missing data and data without server info.
                if (data == null || data.getServerInfo() == null) {
                    callback.onResult(null);
                } else if ("2".equals(data.getServerInfo().getServerStatus())) {
                    ReplayResult result = new ReplayResult();
                    result.setToast(data.getServerInfo().getToast());
                    result.setContent(data.getServerInfo().getContent());
                    callback.onResult(result);
                } else {
                    callback.onStart();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onResult(null);
            }

            @Override
            public void onFinish() {
                callback.onResult(null);
            }
        }, "2");
    }
}
