/*
 * Binds FriendsBean records to people rows. Each row shows a catalog letter only at the first row
 * with that sort letter, plus an avatar, a display name chosen from note, name or card id, cleaned
 * tags, a brief and up to photoColumns photo-wall thumbnails. The thumbnails, the photo-wall label
 * and its arrow each open PhotoWallActivity for that person. photoColumns is computed once in the
 * constructor by measuring a throwaway row against the screen width. Rows flagged as nearby hide
 * the catalog letter and show distance, location, verification, VIP and sign badges and a taller
 * gray separator.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.ui.photo.PhotoWallActivity;
import cn.garrora.zq.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.List;

public class PeopleListAdapter extends BaseAdapter {

    private Context context;
    private List<FriendsBean> friends;
    private LayoutInflater inflater;
    /**
     * Number of thumbnails that fit beside the photo-wall label and arrow on one row; it is set
     * only in the constructor, so it stays fixed for the adapter's lifetime.
     */
    private int photoColumns;

    public PeopleListAdapter(Context context, List<FriendsBean> friends) {
        this.context = context;
        this.friends = friends;
        this.inflater = LayoutInflater.from(this.context);
        this.photoColumns = computePhotoColumns();
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeopleItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_people_list, null);
            holder = new PeopleItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PeopleItemHolder) convertView.getTag();
        }
        // The header shows only where this row is the first with a matching sort letter, so a run
        // of rows starting with B shows B once; an empty sort letter leaves the header visibility
        // as the reused view had it.
        if (!TextUtils.isEmpty((friends.get(position)).getSortLetters())) {
            if (position == getPositionForSection(friends.get(position).getSortLetters().charAt(0))) {
                holder.catalogText.setVisibility(View.VISIBLE);
                holder.catalogText.setText((friends.get(position)).getSortLetters());
            } else {
                holder.catalogText.setVisibility(View.GONE);
            }
        }
        //头像展示
        if (!TextUtils.isEmpty(friends.get(position).getFaceurl())) {
            // A failed load swaps in the default head through a Handler post rather than directly
            // inside the listener.
            ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(friends.get(position).getFaceurl()), holder.headImage, new SimpleImageLoadingListener() {
            	@Override
            	public void onLoadingFailed(String s3, final View view,FailReason failReason) {
            		new Handler().post(new Runnable(){
            			@Override
            			public void run(){
            				((CircleImageView)view).setImageResource(R.drawable.defaul_head_male);
            			}
            		});
            	}
            });
        } else {
            holder.headImage.setImageResource(R.drawable.defaul_head_male);
        }
        // The name falls back from note to name to card id, then to empty; note and name are
        // trimmed for the test but shown as stored, and both must be non-null because trim is
        // called on them.
        if (!TextUtils.isEmpty(friends.get(position).getNote().trim())) {
        	//设置姓名显示，需要判断一下,如果是备注名必须优先显示备注名称
            holder.nameText.setText(friends.get(position).getNote());
        } else if (!TextUtils.isEmpty(friends.get(position).getName().trim())) {
            holder.nameText.setText(friends.get(position).getName());
        } else if (!TextUtils.isEmpty(friends.get(position).getZqcardid())) {
            holder.nameText.setText(friends.get(position).getZqcardid());
        } else {
            holder.nameText.setText("");
        }
        //设置TAG
        String tagStr = "";
        String tagName = "";
        // Tags are comma-separated entries with a digits-and-bar prefix. Each prefix is stripped,
        // entries are joined with " | ", and the substring cuts the trailing separator, so
        // "12|music,7|travel" becomes "music | travel" and an empty tag string gives an empty
        // label.
        if (friends.get(position).getTag() != null) {
            String[] tagSrting = friends.get(position).getTag().split("\\,");
            for (String str : tagSrting) {
                tagStr += str.replaceAll("\\d+\\|", "") + " | ";
            }
            tagName = tagStr.substring(0, tagStr.length() - 3);
        }
        holder.labelText.setText(tagName);
        holder.briefText.setText(friends.get(position).getBrief());
        // Both the label and its arrow open the photo wall for this row's id, and do nothing when
        // the id is empty.
        holder.photoWallText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(!TextUtils.isEmpty(friends.get(position).getId())){
                    Intent intent = new Intent(context,PhotoWallActivity.class);
                    intent.putExtra("UID", friends.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });
        holder.photoWallArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(!TextUtils.isEmpty(friends.get(position).getId())){
                    Intent intent = new Intent(context,PhotoWallActivity.class);
                    intent.putExtra("UID", friends.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });
        // Cleared first because the row view is reused and would otherwise keep the thumbnails of
        // an earlier person.
        holder.photoWallLayout.removeAllViews();
        if(friends.get(position).getPhotoList() != null && friends.get(position).getPhotoList().size() != 0){
            final int finalPosition = position;
            // Thumbnail count is the smaller of photoColumns and the photo list size: with 4
            // columns and 6 photos, 4 are shown, and a photoColumns of zero or less shows none.
            int showNum = photoColumns < friends.get(position).getPhotoList().size() ? photoColumns : friends.get(position).getPhotoList().size();
            for(int i=0;i<showNum;i++){
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_photo_view_firends_list, null);
                ImageView imageView = (ImageView) layout.findViewById(R.id.photoView_friends_list_img);
                // Photo list entries are read as FriendsBean, and their faceurl is resolved
                // through the gallery URL rather than the avatar URL.
                ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getGalleryUrl(((FriendsBean) friends.get(finalPosition).getPhotoList().get(i)).getFaceurl()), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(friends.get(finalPosition).getId())){
                            Intent intent = new Intent(context,PhotoWallActivity.class);
                            intent.putExtra("UID", friends.get(finalPosition).getId());
                            context.startActivity(intent);
                        }
                    }
                });
                holder.photoWallLayout.addView(layout);
            }
        }
        if(friends.get(position).isNearPeople()){
            holder.catalogText.setVisibility(View.GONE);
            holder.distanceLayout.setVisibility(View.VISIBLE);
            if(friends.get(position).isFixAddress()){
                holder.locationIcon.setVisibility(View.VISIBLE);
            }else{
                holder.locationIcon.setVisibility(View.GONE);
            }
            //设置距离显示
            if(friends.get(position).getDistance() < 100){
                holder.distanceText.setText("100");
            }else{
                double v = friends.get(position).getDistance() / 1000d;
                BigDecimal bg = new BigDecimal(v);
                double finalV = bg.setScale(2, 4).doubleValue();
                holder.distanceText.setText(finalV + "");
            }
            //设置单位显示
            if(friends.get(position).getDistance() < 100){
                holder.unitText.setText("米内");
            }else{
                holder.unitText.setText("公里");
            }
            //设置实名认证是否显示
            if(friends.get(position).isCheck()){
                holder.realNameText.setVisibility(View.VISIBLE);
            }else{
                holder.realNameText.setVisibility(View.GONE);
            }
            //设置是否VIP
            if(friends.get(position).isVip()){
                holder.vipText.setVisibility(View.VISIBLE);
            }else{
                holder.vipText.setVisibility(View.GONE);
            }
            //设置是否签约
            if(friends.get(position).isSign()){
                holder.signText.setVisibility(View.VISIBLE);
            }else{
                holder.signText.setVisibility(View.GONE);
            }

            // Nearby rows get a separator as tall as the space10 dimension, with the gray
            // background.
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)context.getResources().getDimension(R.dimen.space10)));
            holder.bottomLine.setBackgroundResource(R.color.gray_normal_bg);
        }
        return convertView;
    }

    /**
     * Inflates a row that is never attached and measures the photo-wall label and arrow. It
     * subtracts their widths, four space paddings and two space4 paddings from the screen width,
     * then floor-divides by one thumbnail plus its space4 gap. For example, a 1080 px screen with
     * a 150 px label, a 30 px arrow and 40 px plus 16 px of padding leaves 844 px, and at 128 px
     * per thumbnail that gives 6.
     */
    private int computePhotoColumns(){
        View view = inflater.inflate(R.layout.item_people_list, null);
        PeopleItemHolder holder = new PeopleItemHolder(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // UNSPECIFIED specs let the views report their natural size, since the throwaway row has
        // no parent to constrain them.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        holder.photoWallText.measure(w,h);
        int photoWallTextWidth = holder.photoWallText.getMeasuredWidth();
        holder.photoWallArrow.measure(w,h);
        int photoWallArrowWidth = holder.photoWallArrow.getMeasuredWidth();
        int leftAndRightPadding = context.getResources().getDimensionPixelOffset(R.dimen.space) * 4;
        int view2Padding = context.getResources().getDimensionPixelOffset(R.dimen.space4) * 2;
        int photoViewWidth = context.getResources().getDimensionPixelOffset(R.dimen.head_img_size2) + context.getResources().getDimensionPixelOffset(R.dimen.space4);
        int showPhotoViewWidth = screenWidth - photoWallTextWidth - photoWallArrowWidth - leftAndRightPadding - view2Padding;
        int v = showPhotoViewWidth / photoViewWidth;
        return v;
    }

    // 根据位置获取部分控件句柄,优化性能
    class PeopleItemHolder {
        // 头像框
        CircleImageView headImage;
        // 姓名框
        TextView nameText;
        // 标签框
        TextView labelText;
        // 说明
        TextView briefText;
        // 分组首字母
        TextView catalogText;
        //相册布局
        LinearLayout photoWallLayout;
        //照片墙
        TextView photoWallText;
        //照片墙箭头
        ImageView photoWallArrow;
        //时间距离布局
        LinearLayout distanceLayout;
        //地址图标
        ImageView locationIcon;
        //距离
        TextView distanceText;
        //单位
        TextView unitText;
        //是否实名认证
        TextView realNameText;
        //是否VIP
        TextView vipText;
        //是否签约
        TextView signText;
        /**
         * Separator under the row, resized and recolored only for nearby people.
         */
        View bottomLine;

        public PeopleItemHolder(View view) {
            headImage = (CircleImageView) view.findViewById(R.id.headIv);
            nameText = (TextView) view.findViewById(R.id.nameTextView);
            labelText = (TextView) view.findViewById(R.id.label);
            briefText = (TextView) view.findViewById(R.id.brief);
            catalogText = (TextView) view.findViewById(R.id.friends_catalog);
            photoWallLayout = (LinearLayout) view.findViewById(R.id.photowall_friends_list);
            photoWallText = (TextView) view.findViewById(R.id.photoWallTextView);
            photoWallArrow = (ImageView) view.findViewById(R.id.photoWall_arrow);
            distanceLayout = (LinearLayout) view.findViewById(R.id.time_distance_layout);
            locationIcon = (ImageView) view.findViewById(R.id.locImage);
            distanceText = (TextView) view.findViewById(R.id.locDistenceTextView);
            unitText = (TextView) view.findViewById(R.id.unitTextView);
            realNameText = (TextView) view.findViewById(R.id.realNameTextView);
            vipText = (TextView) view.findViewById(R.id.vipTextView);
            signText = (TextView) view.findViewById(R.id.signTextView);
            bottomLine = (View) view.findViewById(R.id.people_item_bottom_line);
        }
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        return friends.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that upper-cases each sort letter before comparing it with section; returns
        // -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortStr) && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getSortLetter(String str) {
        // The trimmed input must have at least one character or substring throws; "zhang" gives
        // "Z", while a digit or a non-Latin character gives "#".
        String letter = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }
        return letter;
    }
}
