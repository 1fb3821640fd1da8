/*
 * Lets the user pick an image through the system content picker, reads it fully into memory, and
 * posts it Base64-encoded and signed to the upload endpoint along with the stored token. When the
 * reply succeeds, its "avatar" entry becomes the current avatar and the preview. Save passes that
 * value to listener, and close asks the host activity to hide the editor, so the host must
 * implement ProfileNavigator. The uploading flag blocks save while a request is running. The
 * avatar may be set before the view exists; it is shown once onCreateView runs.
 */
package com.belribex.prettygirls.profile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.profile.ProfileNavigator;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The avatar editor: a picture chosen from the phone is uploaded to the game server, and save
 * hands over the address it got (or the current one).
 */
public class AvatarEditFragment extends PageFragment {
    /**
     * Request code that onActivityResult matches, so that only results from this fragment's picker
     * start an upload.
     */
    static final int REQUEST_PICTURE = 31;

    public interface Callback {
        void onSave(String avatar);
    }

    /**
     * Set by the host. While it is null, save does nothing.
     */
    public Callback listener;
    private ImageView preview;
    /**
     * The avatar address that save hands over. It starts as whatever setCurrentAvatar received and
     * is replaced by the server's reply after each successful upload.
     */
    private String avatar;
    /**
     * True from the moment a request is sent until its onResponse or onError runs, so save cannot
     * hand over a value that is about to change.
     */
    private boolean uploading;

    public static AvatarEditFragment newInstance() {
        return new AvatarEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar_edit, container, false);
        preview = (ImageView) view.findViewById(R.id.avatar_preview);
        view.findViewById(R.id.avatar_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        });
        view.findViewById(R.id.avatar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks must pass: with no avatar yet, or while an upload is running,
                // the tap is silently ignored.
                if (!uploading && listener != null && avatar != null) {
                    listener.onSave(avatar);
                }
            }
        });
        view.findViewById(R.id.avatar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileNavigator) getActivity()).hideAvatarEditor();
            }
        });
        // Shows an avatar that was set before the view existed, because setCurrentAvatar skips the
        // preview while preview is still null.
        setCurrentAvatar(avatar);
        return view;
    }

    /** The avatar shown when the editor opens (null: the default picture). */
    public void setCurrentAvatar(String avatar) {
        this.avatar = avatar;
        if (preview != null) {
            // A null address shows the bundled default drawable instead of asking Glide to load
            // nothing.
            if (avatar == null) {
                preview.setImageResource(R.drawable.a15);
            } else {
                Glide.with(this).load(avatar).asBitmap().centerCrop().into(preview);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the current avatar unchanged.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    /** Sends the picture's bytes to the server; its answer names the address the avatar takes. */
    private void upload(Uri picture) {
        byte[] bytes;
        // The whole picture is buffered in memory, because the request sends it as one Base64
        // string. Any failure while opening or reading shows the error toast and sends nothing.
        try (InputStream in = getActivity().getContentResolver().openInputStream(picture)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.kb, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the bytes have been read, so a read failure never leaves save blocked.
        uploading = true;
        Map<String, String> params = new HashMap<>();
        // NO_WRAP keeps the encoded value on one line, without the line breaks Base64 inserts by
        // default.
        params.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
        // Signs the parameter map in place, after the image has been added, so the signature
        // covers the image field too.
        ApiClient.sign(params);
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/uploadAvatar.php",
                UserPrefs.getToken(PrettyGirlsApplication.instance), params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        uploading = false;
                        // The reply can arrive after the fragment has left its activity; in that
                        // case the toast is skipped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.kb, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        uploading = false;
                        ApiResponse<Map<String, String>> reply = new Gson().fromJson(response,
                                new TypeToken<ApiResponse<Map<String, String>>>() {
                                }.getType());
                        // Only code "0" with a data map counts as success. A reply that cannot be
                        // parsed, any other code, or missing data all take the error path.
                        if (reply == null || !"0".equals(reply.getCode()) || reply.getData() == null) {
                            // Reuses onError so that the failure path clears the flag and shows
                            // the same toast.
                            onError(null, new Exception(reply == null ? "" : reply.getMsg()), id);
                            return;
                        }
                        if (getActivity() != null) {
                            // If the map has no "avatar" entry, the value becomes null, so the
                            // default picture shows and save stays inert.
                            setCurrentAvatar(reply.getData().get("avatar"));
                        }
                    }
                });
    }
}
