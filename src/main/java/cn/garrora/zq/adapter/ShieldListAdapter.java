/*
 * Shows blocked users, each row with an avatar, a nickname and a button to unblock them. Every
 * row's button shares the one listener set through setCancelListener, and the Attachment for that
 * row is stored on the button under R.id.key_vcard so the listener can tell which user was tapped.
 * The Attachment fields are reused: getUrl holds the avatar key and getPath the nickname.
 */
package cn.garrora.zq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.Attachment;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 可取消的屏蔽用户列表项适配器
 */
public class ShieldListAdapter extends BaseAdapter {

    private Context context;
    private List<Attachment> shieldedUsers;

    private LayoutInflater inflater; // 用于将XML转换成相对应的View
    /**
     * Shared by the buttons of all rows, so it must be set before rows are bound, because rows
     * bound earlier keep the old value.
     */
    private View.OnClickListener cancelListener; // 取消屏蔽按钮监听

    public ShieldListAdapter(Context context, List<Attachment> shieldedUsers) {

        this.context = context;
        this.shieldedUsers = shieldedUsers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {

        return shieldedUsers.size();
    }

    @Override
    public Object getItem(int position) {

        return shieldedUsers.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShieldHolder holder;

        if (convertView == null && inflater != null) {

            // Rows are created only when there is no convertView; a recycled row is reused through
            // its ShieldHolder tag.
            convertView = inflater.inflate(R.layout.item_shieldinglist, parent, false);

            holder = new ShieldHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarImg);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nicknameText);
            holder.cancelButton = (Button) convertView.findViewById(R.id.cancleBtn);
            convertView.setTag(holder);
        } else {

            holder = (ShieldHolder) convertView.getTag();
        }

        Attachment user = shieldedUsers.get(position);

        // The avatar key, not a full URL; OssStorage turns it into one for loading.
        String avatarUrl = user.getUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {

            // The tag is set and then read back straight away, so the checks below pass whenever
            // the key is non-empty.
            holder.avatarView.setTag(avatarUrl);
            if (holder.avatarView.getTag().equals(avatarUrl)) {

                if (null != holder.avatarView.getTag()) {
                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(avatarUrl), holder.avatarView);
                }
            }
        } else {

            // A user with no avatar key shows the default head instead of a recycled row's image.
            holder.avatarView.setImageResource(R.drawable.defaul_head_male);
        }

        // The nickname is stored in the attachment's path field.
        String nickname = user.getPath();
        if (!TextUtils.isEmpty(nickname)) {

            holder.nicknameView.setText(nickname);
        } else {

            holder.nicknameView.setText("");
        }

        holder.cancelButton.setOnClickListener(cancelListener);
        // The tag is rebound on each call, so a recycled button always points at the user now in
        // its row.
        holder.cancelButton.setTag(R.id.key_vcard, user);

        return convertView;
    }

    public View.OnClickListener getCancelListener() {

        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {

        this.cancelListener = cancelListener;
    }

    private class ShieldHolder {

        private ImageView avatarView;
        private TextView nicknameView;
        private Button cancelButton;
    }
}
