package com.belribex.prettygirls.community.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.community.model.CommunityDetail;
import com.belribex.prettygirls.community.model.CommunityListData.CommunityItem;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import okhttp3.Call;

/**
 * A post's panel: its text, picture and likes, its comments and a box to add one; the author can
 * delete the post. The host hears each change through commentListener.
 */
public class CommentFragment extends PageFragment {
    public interface CommentListener {
        void onClose();

        void onCommentAdded(String communityId);

        void onCommunityDeleted(String communityId);

        void onLikeChanged(String communityId, boolean liked);

        void onCommentDeleted(String commentId);

        void onShared(String communityId);
    }

    public CommentListener commentListener;
    private String communityId;
    private CommunityItem community;
    private TextView content;
    private ImageView picture;
    private TextView like;
    private Button delete;
    private LinearLayout comments;
    private EditText input;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = DensityUtil.dp2px(getContext(), 12);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout bar = new LinearLayout(getContext());
        Button close = new Button(getContext());
        close.setId(R.id.comment_close);
        close.setText(R.string.comment_close);
        bar.addView(close);
        delete = new Button(getContext());
        delete.setId(R.id.comment_delete);
        delete.setText(R.string.comment_delete);
        delete.setVisibility(View.GONE);
        bar.addView(delete);
        root.addView(bar);
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        content = new TextView(getContext());
        content.setId(R.id.comment_content);
        body.addView(content);
        picture = new ImageView(getContext());
        picture.setAdjustViewBounds(true);
        body.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 200)));
        like = new TextView(getContext());
        like.setId(R.id.comment_like);
        like.setPadding(0, pad, 0, pad);
        body.addView(like);
        comments = new LinearLayout(getContext());
        comments.setId(R.id.comment_list);
        comments.setOrientation(LinearLayout.VERTICAL);
        body.addView(comments);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout box = new LinearLayout(getContext());
        input = new EditText(getContext());
        input.setId(R.id.comment_input);
        input.setHint(R.string.comment_hint);
        box.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setId(R.id.comment_send);
        send.setText(R.string.comment_send);
        box.addView(send);
        root.addView(box);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onClose();
                }
            }
        });
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePost();
            }
        });
        return root;
    }

    /** Loads the post and its comments; clear empties the panel first. */
    public void loadDetail(final String id, boolean clear) {
        communityId = id;
        if (clear && content != null) {
            content.setText("");
            like.setText("");
            comments.removeAllViews();
            picture.setImageDrawable(null);
        }
        CommunityApi.getDetail(id, new ApiCallback<ApiResponse<CommunityDetail>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<CommunityDetail> reply) {
                if (!isAdded() || !id.equals(communityId) || !"0".equals(reply.getCode()) || reply.getData() == null) {
                    return;
                }
                show(reply.getData());
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void show(CommunityDetail detail) {
        community = detail.getCommunity();
        content.setText(community.getCommunityContent());
        if (!TextUtils.isEmpty(community.getCommunityImage())) {
            Glide.with(this).load(community.getCommunityImage()).dontAnimate().into(picture);
        }
        showLike();
        delete.setVisibility(UserPrefs.getUserId().equals(community.getUid()) ? View.VISIBLE : View.GONE);
        comments.removeAllViews();
        if (detail.getCommentList() != null) {
            for (CommunityDetail.Comment comment : detail.getCommentList()) {
                TextView line = new TextView(getContext());
                line.setText(comment.getName() + "：" + comment.getContent());
                comments.addView(line);
            }
        }
    }

    private void showLike() {
        like.setText((community.getIsLiked() == 1 ? "♥ " : "♡ ") + community.getLikeNum());
    }

    private void toggleLike() {
        if (community == null) {
            return;
        }
        final CommunityItem item = community;
        final boolean liking = item.getIsLiked() == 0;
        ApiCallback<ApiResponse> done = new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse reply) {
                if (!"0".equals(reply.getCode())) {
                    return;
                }
                item.setIsLiked(liking ? 1 : 0);
                item.setLikeNum(item.getLikeNum() + (liking ? 1 : -1));
                if (isAdded()) {
                    showLike();
                }
                if (commentListener != null) {
                    commentListener.onLikeChanged(item.getCommunityId(), liking);
                }
            }
        };
        if (liking) {
            CommunityApi.like(item.getCommunityId(), done);
        } else {
            CommunityApi.unlike(item.getCommunityId(), done);
        }
    }

    private void sendComment() {
        final String text = input.getText().toString().trim();
        if (text.isEmpty() || communityId == null) {
            return;
        }
        final String id = communityId;
        CommunityApi.addComment(id, text, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse reply) {
                if (!"0".equals(reply.getCode())) {
                    return;
                }
                if (isAdded() && id.equals(communityId)) {
                    input.setText("");
                    loadDetail(id, false);
                }
                if (commentListener != null) {
                    commentListener.onCommentAdded(id);
                }
            }
        });
    }

    private void deletePost() {
        final String id = communityId;
        CommunityApi.deletePost(id, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse reply) {
                if ("0".equals(reply.getCode()) && commentListener != null) {
                    commentListener.onCommunityDeleted(id);
                }
            }
        });
    }
}
