/*
 * Looks up a user by the account id typed into the panel and, when the server returns one, shows a
 * tappable row with that user's name and avatar. Tapping the row closes the panel through the host
 * BaseActivity. It then opens the found user's home page, unless the found account is friendUid,
 * the page the panel sits on. newInstance passes nothing, so friendUid has to be set afterwards
 * through setFriendUid.
 */
package com.belribex.prettygirls.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.friend.bean.UserProfileData;
import com.belribex.prettygirls.network.friend.UserInfoApi;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import okhttp3.Call;

/**
 * The search panel of a home page: finds a user by account id and opens that user's home page
 * (the page it was opened from, friendUid, just closes the panel).
 */
public class SearchFragment extends PageFragment {
    /**
     * Null until setFriendUid is called; while null, any found user's page is opened.
     */
    private String friendUid;
    private EditText input;
    private View result;
    private ImageView resultAvatar;
    private TextView resultName;
    /**
     * Keeps the last account found even after a search that finds nothing, but the row is hidden
     * then, so it cannot be tapped.
     */
    private String foundUid;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.friend_search, container, false);
        // Consumes taps on empty parts of the panel so they do not reach the views underneath.
        root.setClickable(true);
        input = root.findViewById(R.id.search_input);
        result = root.findViewById(R.id.search_result);
        resultAvatar = root.findViewById(R.id.j6);
        resultName = root.findViewById(R.id.search_name);
        root.findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so text of only spaces counts as empty and sends no
                // request.
                search(input.getText().toString().trim());
            }
        });
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // Nothing opens when no user was found yet or when the found account is the page
                // already on screen.
                if (foundUid != null && !foundUid.equals(friendUid)) {
                    FriendProfileActivity.start(getActivity(), foundUid);
                }
            }
        });
        return root;
    }

    private void search(String uid) {
        // Hides the previous result first, so an old row never shows while the new request is out
        // or after it finds nothing.
        result.setVisibility(View.GONE);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        UserInfoApi.fetchUserInfo(new ApiCallback<ApiResponse<UserProfileData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<UserProfileData> reply) {
                // The reply can arrive after the panel is removed; without this check the toast
                // and view updates would run on a detached fragment whose context is null.
                if (!isAdded()) {
                    return;
                }
                // A reply without data or without a user means no such account: a toast appears
                // and the row stays hidden.
                if (reply.getData() == null || reply.getData().getUserInfo() == null) {
                    Toast.makeText(getContext(), R.string.search_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                foundUid = reply.getData().getUserInfo().getUid();
                resultName.setText(reply.getData().getUserInfo().getName());
                Glide.with(SearchFragment.this).load(reply.getData().getUserInfo().getAvatar()).error(R.drawable.aa7)
                        .into(resultAvatar);
                result.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        }, uid);
    }

    private void close() {
        ((BaseActivity) getActivity()).showFragment(this, R.anim.a5, R.anim.a8, false);
    }
}
