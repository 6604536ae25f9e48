/*
 * Shows a grid of images for multi-selection and sends the chosen paths to a publishing or upload
 * screen. initDatas fills the grid with up to 100 of the newest MediaStore images and pre-checks
 * any path listed in EXTRA_LIST. It sets PhotoSelectAdapter's limit from EXTRA_MORE_NUM (default
 * 5) and passes EXTRA_GET_NUM on to it. Back or the left title button opens PhotoAlbumActivity; a
 * folder chosen there arrives through onNewIntent, which swaps the grid's contents with
 * loadFolder. The confirm button turns checked positions into paths and starts the screen named by
 * the type extra, and the static currentInstance lets PhotoAlbumActivity finish this screen.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoSelectAdapter;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.publish.CommonwealBroadcastActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivity;

import com.dalvitec.support.util.YiLog;

import java.io.File;
import java.util.ArrayList;

public class PhotoCurrentActivity extends CustomTitleActivity {
    /**
     * Only the presence of these keys matters; onTitleBarRightBtnClick checks DYNAMIC, then WEAL,
     * then PHOTO_WALL.
     */
    public static final String EXTRA_TYPE_DYNAMIC = "TYPE_DYNAMIC";
    public static final String EXTRA_TYPE_WEAL = "TYPE_WEAL";
    public static final String EXTRA_TYPE_PHOTO_WALL = "TYPE_PHOTO_WALL";

    /**
     * The first key sets the adapter's maximum selectable count; the second is passed to
     * setReservedCount.
     */
    public static final String EXTRA_MORE_NUM = "MORE_NUM";
    public static final String EXTRA_GET_NUM = "GET_NUM";

    /**
     * A serializable ArrayList of paths already selected; matching images start checked, and the
     * list is forwarded to and from the album screen.
     */
    public static final String EXTRA_LIST = "LIST";

    /**
     * Set in initViews and cleared in onDestroy only if it still points to this instance, so
     * destroying an older instance doesn't wipe a newer one's reference.
     */
    public static PhotoCurrentActivity currentInstance;

    private GridView gridView;
    private ArrayList<String> photoPaths;
    private PhotoSelectAdapter photoAdapter;
    /**
     * Created in initDatas and given to the adapter; queryLatestImages marks pre-selected
     * positions in it.
     */
    private SparseBooleanArray checkedPositions;

    private String currentFolderPath = null;
    /**
     * True while the grid shows the latest images; together with currentFolderPath it lets
     * onNewIntent skip reloading what is already on screen.
     */
    private boolean showingLatest = true;

    private ArrayList<String> pendingPaths;
    /**
     * Cleared after the first trip to the album screen, so the latest count and first image are
     * sent only once.
     */
    private boolean pendingLatestInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_wall);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.latest_image);
        setTitleBarLeftBtnText(getString(R.string.loc_image));
        setTitleBarRightBtnText(getString(R.string.confirm));
        gridView = (GridView) findViewById(R.id.photoWallGridView);

        currentInstance = this;
    }

    @Override
    protected void initDatas() {
        checkedPositions = new SparseBooleanArray();
        photoPaths = queryLatestImages(100);
        // Null means no cursor or no matching rows; an empty list keeps the adapter and loadFolder
        // working.
        if (photoPaths == null) {
            photoPaths = new ArrayList<String>();
            showToast("没有可用的照片/图片～");
        }
        photoAdapter = new PhotoSelectAdapter(this, photoPaths, R.layout.item_photo_current, checkedPositions);
        if (getIntent().hasExtra(EXTRA_MORE_NUM)) {
            // Without the extra the limit is 5; when the limit is hit, the listener set in
            // installListeners shows it in a toast.
            photoAdapter.setMaxCount(getIntent().getIntExtra(EXTRA_MORE_NUM, 5));
        } else {
            photoAdapter.setMaxCount(5);
        }
        if (getIntent().hasExtra(EXTRA_GET_NUM)) {
            photoAdapter.setReservedCount(getIntent().getIntExtra(EXTRA_GET_NUM, 0));
        }
        gridView.setAdapter(photoAdapter);
    }

    @Override
    protected void installListeners() {
        photoAdapter.setLimitListener(new PhotoSelectAdapter.OnLimitListener() {
            @Override
            public void onLimitReached() {
                showToast(getString(R.string.more_image, photoAdapter.getMaxCount()));
            }
        });
    }

    @Override
    protected void uninstallListeners() {

    }

    private void returnToAlbums() {
        Intent intent = new Intent();
        intent.setClass(PhotoCurrentActivity.this, PhotoAlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (getIntent().hasExtra(EXTRA_LIST)) {
            intent.putExtra(EXTRA_LIST, (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_LIST));
        }
        if (pendingLatestInfo) {
            // With an empty grid the latest extras are not sent, but the flag is still cleared.
            if (photoPaths != null && photoPaths.size() > 0) {
                intent.putExtra("latest_count", photoPaths.size());
                intent.putExtra("latest_first_img", photoPaths.get(0));
            }
            pendingLatestInfo = false;
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToAlbums();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleBarLeftBtnClick(View view) {
        returnToAlbums();
    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        super.onTitleBarRightBtnClick(view);
        // Null when the adapter holds no check states at all, which selects code 101 below.
        // Otherwise code 100 is sent with the list, which may be empty if every stored state is
        // false.
        ArrayList<String> mPaths = getSelectedPaths();
        Intent intent = new Intent();
        if (getIntent().hasExtra(EXTRA_TYPE_DYNAMIC)) {
            intent.setClass(PhotoCurrentActivity.this, SendDynamicActivity.class);
        } else if (getIntent().hasExtra(EXTRA_TYPE_WEAL)) {
            intent.setClass(PhotoCurrentActivity.this, CommonwealBroadcastActivity.class);
        } else if (getIntent().hasExtra(EXTRA_TYPE_PHOTO_WALL)) {
            intent.setClass(PhotoCurrentActivity.this, UploadImageActivity.class);
        }
        // CLEAR_TOP finishes the activities above an existing instance of the target, so the
        // selection is delivered to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("code", mPaths != null ? 100 : 101);
        intent.putStringArrayListExtra("paths", mPaths);
        startActivity(intent);
    }

    private void loadFolder(int code, String folderPath) {
        // Checks are cleared before the new paths are listed because listFolderImages marks
        // pre-selected items in the adapter's states, and clearing afterwards would erase them.
        photoPaths.clear();
        photoAdapter.clearChecked();
        photoAdapter.notifyDataSetChanged();

        // 照片列表
        if (code == 100) {
            // The title is the last path segment, for example "/sdcard/DCIM/Camera" gives
            // "Camera".
            setTitle(folderPath.substring(folderPath.lastIndexOf(File.separator) + 1));
            ArrayList<String> images = listFolderImages(folderPath);
            if (images != null) {
                photoPaths.addAll(images);
            }
        }
        // 最近照片
        else if (code == 200) {
            setTitle(R.string.latest_image);
            ArrayList<String> images = queryLatestImages(100);
            if (images != null) {
                photoPaths.addAll(images);
            }
        }
        photoAdapter.notifyDataSetChanged();
        if (photoPaths.size() > 0) {
            gridView.smoothScrollToPosition(0);
        }
    }

    /**
     * Walks the names from the end, so the result is the reverse of File.list order. Checked
     * states use index i of this result, which becomes the grid position because photoPaths was
     * emptied first. Returns null for an empty or unreadable directory.
     */
    private ArrayList<String> listFolderImages(String folderPath) {
        File file = new File(folderPath);
        String[] mFiles = file.list();
        if (mFiles == null || mFiles.length == 0) {
            return null;
        }
        ArrayList<String> photoPaths = new ArrayList<String>();
        for (int i = mFiles.length - 1; i >= 0; i--) {
            if (isImageFile(mFiles[i])) {
                String path = folderPath + File.separator + mFiles[i];
                photoPaths.add(path);
            }
        }
        if (getIntent().hasExtra(EXTRA_LIST)) {
            ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_LIST);
            for (int i = 0; i < photoPaths.size(); i++) {
                if (list.contains(photoPaths.get(i)) && photoAdapter != null) {
                    photoAdapter.getCheckedStates().put(i, true);
                }
            }
        }

        return photoPaths;
    }

    /**
     * The query sorts by DATE_MODIFIED ascending and the loop runs back from the last row, so the
     * list starts with the newest image. The loop condition stops once max paths are collected,
     * for example at 100.
     */
    private ArrayList<String> queryLatestImages(int max) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
                + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        Cursor cursor = getContentResolver().query(mImageUri, new String[] { MediaStore.Images.Media.DATA },
                selection, new String[] { "image/jpg", "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED);
        ArrayList<String> photoPaths = null;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                photoPaths = new ArrayList<String>();
                do {
                    String path = cursor.getString(0);
                    photoPaths.add(path);
                    if (getIntent().hasExtra(EXTRA_LIST)) {
                        YiLog.getInstance().i("Current List");
                        ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_LIST);
                        if (list.contains(path)) {
                            // Turns the cursor position into the list index: with 10 rows,
                            // position 9 gives 0 and position 8 gives 1, which matches where the
                            // path was just added.
                            checkedPositions.put(cursor.getCount() - cursor.getPosition() - 1, true);
                        }
                    }
                } while (photoPaths.size() < max && cursor.moveToPrevious());
            }
            cursor.close();
        }

        return photoPaths;
    }

    /**
     * Scans every grid position and keeps those whose state is true; positions with no stored
     * state read as false.
     */
    private ArrayList<String> getSelectedPaths() {
        SparseBooleanArray states = photoAdapter.getCheckedStates();
        if (states.size() != 0) {
            ArrayList<String> selectedPaths = new ArrayList<String>();
            for (int i = 0; i < photoPaths.size(); i++) {
                if (states.get(i)) {
                    String selected = photoPaths.get(i);
                    selectedPaths.add(selected);
                }
            }
            return selectedPaths;
        } else {
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent extra) {
        super.onNewIntent(extra);
        YiLog.getInstance().i("3333333333333");
        int code = extra.getIntExtra("code", -1);
        if (code == 100) {
            String newFolder = extra.getStringExtra("folderPath");
            // A folder pick reloads when the grid shows the latest images or a different folder,
            // so picking the same folder again keeps its checks.
            if (showingLatest || (newFolder != null && !newFolder.equals(currentFolderPath))) {
                currentFolderPath = newFolder;
                loadFolder(100, currentFolderPath);
                showingLatest = false;
            }
        } else if (code == 200) {
            // The latest images reload only when a folder is on screen.
            if (!showingLatest) {
                loadFolder(200, null);
                showingLatest = true;
            }
        }
    }

    /**
     * The suffix test is case-sensitive, so "IMG.JPG" is not counted; the MediaStore queries
     * filter by MIME type instead.
     */
    public static boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }
}
