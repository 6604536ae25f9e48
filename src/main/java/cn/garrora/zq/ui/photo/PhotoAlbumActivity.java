/*
 * Lists image folders so the user can pick one to browse in PhotoCurrentActivity. The list is
 * built only when the intent carries "latest_count". Row 0 is a "latest images" entry made from
 * that count and "latest_first_img", and the rest come from a MediaStore scan that keeps one
 * ImageFolder per parent directory. Tapping a row brings PhotoCurrentActivity to the front with
 * code 200 for row 0, or code 100 plus the folder path, and forwards any EXTRA_LIST selection.
 * Back and the left title button finish this screen together with any live PhotoCurrentActivity
 * and UploadImageActivity, reached through their static fields.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.SelectedImageAdapter;
import cn.garrora.zq.entity.ImageFolder;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.dalvitec.support.util.YiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoAlbumActivity extends CustomTitleActivity {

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
        Intent extra = getIntent();
        // PhotoCurrentActivity sends "latest_count" only on its first trip here and only when it
        // has images, so without it the list view gets no adapter and stays empty.
        if (extra.hasExtra("latest_count")) {
            ListView selectImaListView = (ListView) findViewById(R.id.selectImaListView);
            final ArrayList<ImageFolder> photoFolders = new ArrayList<>();
            ImageFolder folder = new ImageFolder(getResources().getString(R.string.latest_image), extra
                    .getIntExtra("latest_count", -1), extra.getStringExtra("latest_first_img"));
            photoFolders.add(folder);
            List<ImageFolder> others = loadAlbums();
            // loadAlbums returns null when the query yields no cursor or no rows, which leaves
            // only the latest entry.
            if (others != null) {
                photoFolders.addAll(others);
            }
            SelectedImageAdapter photoFolderAdapter = new SelectedImageAdapter(this, photoFolders,
                    R.layout.item_photo_album);
            selectImaListView.setAdapter(photoFolderAdapter);
            selectImaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                    Intent intent = new Intent(PhotoAlbumActivity.this, PhotoCurrentActivity.class);
                    // With REORDER_TO_FRONT an already running PhotoCurrentActivity is moved
                    // forward and receives this intent through onNewIntent instead of being
                    // created again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (getIntent().hasExtra(PhotoCurrentActivity.EXTRA_LIST)) {
                        YiLog.getInstance().i("Album List");
                        intent.putExtra(PhotoCurrentActivity.EXTRA_LIST, (ArrayList<String>) getIntent()
                                .getSerializableExtra(PhotoCurrentActivity.EXTRA_LIST));
                    }
                    // The codes match PhotoCurrentActivity.onNewIntent: 200 reloads the latest
                    // images and 100 loads the folder in "folderPath". pos indexes photoFolders
                    // directly because row 0 is the latest entry.
                    if (pos == 0) {
                        intent.putExtra("code", 200);
                    } else {
                        intent.putExtra("code", 100);
                        YiLog.getInstance().i("photo all num:" + photoFolders.get(pos).getPathName());
                        intent.putExtra("folderPath", photoFolders.get(pos).getPathName());
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent extra) {
        super.onNewIntent(extra);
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

    @Override
    public void onTitleBarLeftBtnClick(View view) {
        closeAllPhotoActivities();
    }

    private void closeAllPhotoActivities() {
        if (PhotoCurrentActivity.currentInstance != null) {
            PhotoCurrentActivity.currentInstance.finish();
        }
        if (UploadImageActivity.instance != null) {
            UploadImageActivity.instance.finish();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAllPhotoActivities();
            // Returning true consumes the back key, so the default finish of this activity alone
            // doesn't run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts names ending in .jpg, .jpeg or .png, as tested by isImageFile. Returns 0 when
     * listFiles returns null, as it does for a path that isn't a readable directory.
     */
    private int countImages(File folder) {
        int count = 0;
        File mFiles[] = folder.listFiles();
        if (mFiles == null) {
            return 0;
        }
        for (File file : mFiles) {
            if (PhotoCurrentActivity.isImageFile(file.getName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the last matching file in the order listFiles gives, which that method does not
     * sort, or null when nothing matches.
     */
    private String findLatestImagePath(File folder) {
        File mFiles[] = folder.listFiles();
        if (mFiles == null) {
            return null;
        }
        for (int i = mFiles.length - 1; i >= 0; i--) {
            File file = mFiles[i];
            if (PhotoCurrentActivity.isImageFile(file.getName())) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * The query sorts by DATE_MODIFIED ascending, so walking back from the last row visits the
     * newest image first and folders appear in order of their newest image. For example, rows
     * /a/1.jpg, /b/2.png, /a/3.jpg give folders /a then /b, and the set makes sure each folder is
     * scanned only once.
     */
    private ArrayList<ImageFolder> loadAlbums() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
                + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

        Cursor cursor = getContentResolver().query(mImageUri, new String[] { MediaStore.Images.Media.DATA },
                selection, new String[] { "image/jpg", "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED);
        ArrayList<ImageFolder> imageFolders = null;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                HashSet<String> mDirPaths = new HashSet<String>();
                imageFolders = new ArrayList<ImageFolder>();
                do {
                    String path = cursor.getString(0);
                    File parentFile = new File(path).getParentFile();
                    String dirPath = parentFile.getAbsolutePath();
                    if (!mDirPaths.contains(dirPath)) {
                        ImageFolder imageFolder = new ImageFolder(dirPath, countImages(parentFile),
                                findLatestImagePath(parentFile));
                        imageFolders.add(imageFolder);
                        mDirPaths.add(dirPath);
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        // Null, not an empty list, when the cursor is missing or empty.
        return imageFolders;
    }
}
