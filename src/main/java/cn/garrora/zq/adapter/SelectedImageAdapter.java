/*
 * Shows one row per image folder, with the folder's first image as a thumbnail and a label made of
 * the folder name and its file count.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.ImageFolder;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SelectedImageAdapter extends
        CommonAdapter<ImageFolder> {
    public SelectedImageAdapter(Context context, List<ImageFolder> mDatas, int itemViewId) {
        super(context, mDatas, itemViewId);
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder holder, ImageFolder selectItem) {
        ImageView imgAlbum;
        TextView countAlbum;
        imgAlbum = (ImageView) holder.getView(R.id.selectImageView);
        countAlbum = (TextView) holder.getView(R.id.selectPathTxt);
        String path = selectItem.getFirstImagePath();
        ImageLoader.getInstance().displayImage(path, imgAlbum);
        countAlbum.setText(buildLabel(selectItem));

    }

    /**
     * The label is the text after the last File.separator, followed by the count in parentheses.
     * With no separator, lastIndexOf gives -1 and the whole path is kept. Example:
     * "/sdcard/DCIM/Camera" with 12 files gives "Camera(12)".
     */
    private String buildLabel(ImageFolder album) {
        String path = album.getPathName();
        int index = path.lastIndexOf(File.separator);
        path = path.substring(index + 1);
        return path + "(" + album.getFileCount() + ")";
    }

}
