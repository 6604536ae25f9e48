/*
 * Lists photo groups from LocalPhotoManager, with a "recent photos" group first, and opens
 * PickLocalPhotoActivity for the tapped group. groupImagesByFolder supplies the folders and
 * loadRecentImages supplies the recent group. The recent group is inserted at index 0, so list
 * positions match photoFolders indices. The chosen ListNode is passed as the serializable
 * "photoList" extra, and the HELPIMAGE flag with SIZE (default 0) is forwarded when present.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.AlbumAdapter;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import java.io.Serializable;
import java.util.List;

public class PhotoSelectActivity extends CustomTitleActivity {
    private ListView listView;
    private List<ListNode> photoFolders;
    private AlbumAdapter photoFolderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_album);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.select_image);
        setTitleBarLeftBtnText(getString(R.string.back));

        listView = (ListView) findViewById(R.id.selectImaListView);

        photoFolders = LocalPhotoManager.getInstance(this).groupImagesByFolder();
        ListNode folder = new ListNode();
        folder.setName("最近照片");
        folder.setChildren(LocalPhotoManager.getInstance(this).loadRecentImages());
        photoFolders.add(0, folder);

        photoFolderAdapter = new AlbumAdapter(this, photoFolders);
        listView.setAdapter(photoFolderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent intent = new Intent();
                // The cast throws unless ListNode implements Serializable.
                intent.putExtra("photoList", (Serializable) photoFolders.get(pos));
                if (getIntent().hasExtra("HELPIMAGE")) {
                    intent.putExtra("HELPIMAGE", true);
                    intent.putExtra("SIZE", getIntent().getIntExtra("SIZE", 0));
                }
                intent.setClass(PhotoSelectActivity.this, PickLocalPhotoActivity.class);
                startActivity(intent);

                // Finishing here takes this list off the back stack, so leaving
                // PickLocalPhotoActivity does not return to it.
                PhotoSelectActivity.this.finish();
            }
        });
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }
}
