/*
 * Shows two lists switched by tabs: a feed of posts and a friends list whose first row stands for
 * the user's own moments. onCreate and onNewIntent both pick the tab from the "tab" extra, then
 * request the first page of posts and the friend list; each reply refills the shared posts or
 * friends list and notifies its adapter. The static instance lets callers reach the live screen to
 * call removeCommunity or refreshFriendList. Replies are dropped once destroyed is set, and only a
 * reply code of "0" changes any data.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.model.CommunityListData;
import com.belribex.prettygirls.community.model.CommunityListData.CommunityItem;
import com.belribex.prettygirls.community.model.UserInfo;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The community: everyone's posts (newest first; like one, see who liked it, open its author's
 * moments) and my friends (open a friend's moments, or mine); its button writes a new post.
 */
public class CommunityMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Points at the most recently created screen; a second screen overwrites it, and onDestroy of
     * the older one leaves the newer pointer in place.
     */
    public static CommunityMainActivity instance;
    /**
     * Tab codes carried in the "tab" extra; showTab compares exactly, so any other value would
     * hide both lists.
     */
    private static final int FEED = 0, FRIENDS = 1;

    private TextView feedTab;
    private TextView friendTab;
    private RecyclerView feedList;
    private RecyclerView friendList;
    private final List<CommunityItem> posts = new ArrayList<>();
    private final List<UserInfo> friends = new ArrayList<>();
    private FeedAdapter feedAdapter;
    private FriendAdapter friendAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CommunityMainActivity.class));
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /** Brings the community to the front (a running one comes back, reloaded) on the friends tab. */
    public static void startOnFriendTab(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP finishes screens stacked above a running community and hands
        // this intent to its onNewIntent instead of creating a second copy; with none running, a
        // new one is created.
        Intent intent = new Intent(activity, CommunityMainActivity.class).putExtra("tab", FRIENDS)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_main);
        instance = this;
        feedTab = (TextView) findViewById(R.id.community_tab_feed);
        friendTab = (TextView) findViewById(R.id.community_tab_friends);
        feedList = (RecyclerView) findViewById(R.id.community_feed);
        friendList = (RecyclerView) findViewById(R.id.community_friends);
        feedList.setLayoutManager(new LinearLayoutManager(this));
        friendList.setLayoutManager(new LinearLayoutManager(this));
        feedAdapter = new FeedAdapter();
        friendAdapter = new FriendAdapter();
        feedList.setAdapter(feedAdapter);
        friendList.setAdapter(friendAdapter);
        feedTab.setOnClickListener(this);
        friendTab.setOnClickListener(this);
        // R.id.j_ acts as the back button and goes through onBackPressed so the exit transition is
        // set.
        findViewById(R.id.j_).setOnClickListener(this);
        findViewById(R.id.community_publish).setOnClickListener(this);
        // Without the extra, as when opened through start(), the feed tab shows.
        showTab(getIntent().getIntExtra("tab", FEED));
        loadFeed();
        refreshFriendList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one the screen was
        // created with.
        setIntent(intent);
        showTab(intent.getIntExtra("tab", FEED));
        loadFeed();
        refreshFriendList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.community_tab_feed) {
            showTab(FEED);
        } else if (v.getId() == R.id.community_tab_friends) {
            showTab(FRIENDS);
        } else if (v.getId() == R.id.community_publish) {
            PublishActivity.startAndJumpToCommunity(this);
        } else if (v.getId() == R.id.j_) {
            onBackPressed();
        }
    }

    private void showTab(int tab) {
        feedList.setVisibility(tab == FEED ? View.VISIBLE : View.GONE);
        friendList.setVisibility(tab == FRIENDS ? View.VISIBLE : View.GONE);
        feedTab.setSelected(tab == FEED);
        friendTab.setSelected(tab == FRIENDS);
        // Each tab takes the first color when active and the second otherwise, parsed from ARGB
        // strings on every switch.
        feedTab.setTextColor(Color.parseColor(tab == FEED ? "#ffff6fa5" : "#ff8398bd"));
        friendTab.setTextColor(Color.parseColor(tab == FRIENDS ? "#ffff6fa5" : "#ff8398bd"));
    }

    /** Loads the newest posts. */
    private void loadFeed() {
        // Always asks for page 1 with 20 posts, so each load replaces the feed rather than
        // appending to it.
        CommunityApi.getCommunityList(1, 20, new ApiCallback<ApiResponse<CommunityListData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<CommunityListData> reply) {
                // A failed code or null data leaves the old posts showing; the destroyed check
                // keeps a late reply off a closed screen's adapter.
                if (destroyed || !"0".equals(reply.getCode()) || reply.getData() == null) {
                    return;
                }
                posts.clear();
                // A null list after a good reply still clears the feed, leaving it empty.
                if (reply.getData().getCommunityList() != null) {
                    posts.addAll(reply.getData().getCommunityList());
                }
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!destroyed) {
                    Toast.makeText(CommunityMainActivity.this, R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Takes a deleted post out of the feed. */
    public void removeCommunity(String communityId) {
        // Removes only the first post with that id and notifies just its position so the others
        // shift with animation; an unknown id changes nothing. Every post's id is dereferenced, so
        // none may be null.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getCommunityId().equals(communityId)) {
                posts.remove(i);
                feedAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /** Loads my friends again (a friend was added or deleted). */
    public void refreshFriendList() {
        // Only success is handled here: a code other than "0" keeps the old friends, while null
        // data empties the list.
        CommunityApi.getFriendList(new ApiCallback<ApiResponse<List<UserInfo>>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<List<UserInfo>> reply) {
                if (destroyed || !"0".equals(reply.getCode())) {
                    return;
                }
                friends.clear();
                if (reply.getData() != null) {
                    friends.addAll(reply.getData());
                }
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Likes or unlikes a post; the server's answer updates its count. */
    private void toggleLike(final CommunityItem item) {
        // The direction is fixed at the tap: isLiked 0 means like, any other value means unlike.
        final boolean liking = item.getIsLiked() == 0;
        ApiCallback<ApiResponse> done = new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse reply) {
                if (destroyed || !"0".equals(reply.getCode())) {
                    return;
                }
                // The item changes only after the server confirms, so a failed call leaves heart
                // and count as they were. Example: 5 likes, not liked; a confirmed like gives
                // isLiked 1 and 6 likes.
                item.setIsLiked(liking ? 1 : 0);
                item.setLikeNum(item.getLikeNum() + (liking ? 1 : -1));
                // Looked up again because the feed may have been reloaded or trimmed during the
                // call; if indexOf no longer finds the item, nothing is redrawn.
                int position = posts.indexOf(item);
                if (position >= 0) {
                    feedAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!destroyed) {
                    Toast.makeText(CommunityMainActivity.this, R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (liking) {
            CommunityApi.like(item.getCommunityId(), done);
        } else {
            CommunityApi.unlike(item.getCommunityId(), done);
        }
    }

    @Override
    public void onBackPressed() {
        // Enables BaseActivity's exit transition before super.onBackPressed finishes the screen.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps a newer screen's instance from being cleared when an older one is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * A full-width row padded 12dp at the sides and half that above and below;
     * RecyclerView.LayoutParams is used because the row is the item view itself.
     */
    private static LinearLayout row(View parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        int pad = DensityUtil.dp2px(parent.getContext(), 12);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Built in code rather than inflated and used by both adapters: avatar and name side by side,
     * then text, a 160dp-high picture and the like row. Every part starts visible.
     */
    private static final class Holder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView name;
        final TextView content;
        final ImageView picture;
        final TextView like;
        final TextView likeCount;

        Holder(LinearLayout row) {
            super(row);
            row.setOrientation(LinearLayout.VERTICAL);
            LinearLayout author = new LinearLayout(row.getContext());
            int size = DensityUtil.dp2px(row.getContext(), 32);
            avatar = new CircleImageView(row.getContext());
            author.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(row.getContext());
            name.setPadding(size / 3, 0, 0, 0);
            author.addView(name);
            row.addView(author);
            content = new TextView(row.getContext());
            row.addView(content);
            picture = new ImageView(row.getContext());
            picture.setAdjustViewBounds(true);
            row.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(row.getContext(), 160)));
            LinearLayout likes = new LinearLayout(row.getContext());
            like = new TextView(row.getContext());
            like.setId(R.id.community_like);
            likes.addView(like);
            likeCount = new TextView(row.getContext());
            likeCount.setId(R.id.community_like_count);
            likeCount.setPadding(size / 2, 0, 0, 0);
            likes.addView(likeCount);
            row.addView(likes);
        }
    }

    /** Everyone's posts: author, text, picture, like button and count. */
    private final class FeedAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(row(parent));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final CommunityItem item = posts.get(position);
            // Holders are recycled, so each bind sets every view's text, visibility and listeners
            // again; leaving one out would show a previous post's state.
            Glide.with(CommunityMainActivity.this).load(item.getAvatar()).dontAnimate().into(holder.avatar);
            holder.name.setText(item.getName());
            holder.content.setText(item.getCommunityContent());
            holder.content.setVisibility(TextUtils.isEmpty(item.getCommunityContent()) ? View.GONE : View.VISIBLE);
            // The picture is hidden when there is no image URL, and Glide is asked to load only
            // when there is one.
            holder.picture.setVisibility(TextUtils.isEmpty(item.getCommunityImage()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.getCommunityImage())) {
                Glide.with(CommunityMainActivity.this).load(item.getCommunityImage()).dontAnimate().into(holder.picture);
            }
            // Filled heart only for isLiked 1; any other value shows the empty one.
            holder.like.setText(item.getIsLiked() == 1 ? "♥" : "♡");
            // The like count fills the community_likes format string.
            holder.likeCount.setText(getString(R.string.community_likes, item.getLikeNum()));
            // One listener shared by avatar and name, opening the author's moments by uid.
            View.OnClickListener openAuthor = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendMomentActivity.launchMoments(CommunityMainActivity.this, item.getUid());
                }
            };
            holder.avatar.setOnClickListener(openAuthor);
            holder.name.setOnClickListener(openAuthor);
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(item);
                }
            });
            holder.likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityLikeActivity.start(CommunityMainActivity.this, item.getCommunityId());
                }
            });
        }
    }

    /** "My moments", then my friends; each opens that user's moments. */
    private final class FriendAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            // One extra row for the user's own moments, so an empty friends list still shows one
            // row.
            return friends.size() + 1;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(row(parent));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Row 0 is the user's own (friend is null); friend rows are shifted by one. Example:
            // position 3 shows friends.get(2).
            final UserInfo friend = position == 0 ? null : friends.get(position - 1);
            // The feed-only parts are hidden on every bind since a new Holder starts with them
            // visible.
            holder.content.setVisibility(View.GONE);
            holder.picture.setVisibility(View.GONE);
            holder.like.setVisibility(View.GONE);
            holder.likeCount.setVisibility(View.GONE);
            if (friend == null) {
                holder.name.setText(R.string.community_my_moments);
                Glide.with(CommunityMainActivity.this).load(UserPrefs.getAvatar(CommunityMainActivity.this)).dontAnimate().into(holder.avatar);
            } else {
                holder.name.setText(friend.getName());
                Glide.with(CommunityMainActivity.this).load(friend.getAvatar()).dontAnimate().into(holder.avatar);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The own row opens moments for UserPrefs.getUserId(), friend rows for that
                    // friend's uid.
                    FriendMomentActivity.launchMoments(CommunityMainActivity.this,
                            friend == null ? UserPrefs.getUserId() : friend.getUid());
                }
            });
        }
    }
}
