/*
 * Lists device images from the media store and groups them by parent folder name for a photo
 * picker, and decodes a downscaled bitmap from a content URI. loadAllImages and loadRecentImages
 * run the same query and wrap each file path in a ListNode description. groupImagesByFolder builds
 * on loadAllImages and extractFolderName to make one group node per folder, with copies of the
 * image nodes as its children. The shared instance keeps the Context it was first created with.
 */
package cn.garrora.zq.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.entity.ListNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LocalPhotoManager {
	private Context context = null;
 
	private static LocalPhotoManager instance = null;
	
	/**
	 * Lazily creates the shared instance; once it exists, the context passed to later calls is
	 * ignored.
	 */
	public static final LocalPhotoManager getInstance(Context context) {
		if(instance==null) {
			instance = new LocalPhotoManager(context);
		}
		return instance;
	}
 
	public LocalPhotoManager(Context context) {
		this.context = context;
	}
 
	//get the image paths
	public List<ListNode> loadAllImages() {
	    // The ACTION_PICK intent is built only to carry the external images URI, which getData
	    // then returns.
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    Uri mImageUri = intent.getData();
 
	    List<ListNode> list = new ArrayList<ListNode>();
 
	    // With a single-column projection, getString(0) in the loop below reads the file path.
	    String[] proj = { MediaStore.Images.Media.DATA };
	    
	    Cursor cursor = context.getContentResolver().query(
	    		mImageUri,          // Uri
	            proj,               // Projection
	            null,               // Selection
	            null,               // Selection args (none)
	            MediaStore.Images.Media._ID + " DESC" // Sort order
	        );
 
	    try {
	    	// Rows come newest first because the sort order is _ID descending, so the returned
	    	// list keeps that order.
	    	while (cursor.moveToNext()) {
	    		String path = cursor.getString(0);
	    		ListNode node = new ListNode();
	    		node.setDescription(new File(path).getAbsolutePath());
	    		list.add(node);
	    	}
	    } finally {
	    	cursor.close();
	    }
 
	    return list;
	}
	
	public ArrayList<ListNode> loadRecentImages() {
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    Uri mImageUri = intent.getData();
 
	    ArrayList<ListNode> list = new ArrayList<ListNode>();
 
	    String[] proj = { MediaStore.Images.Media.DATA };
	    
	    // Same query as loadAllImages, but " LIMIT 100" is added to the sort clause so only the
	    // 100 highest-ID images are returned.
	    Cursor cursor = context.getContentResolver().query(
	    		mImageUri,          // Uri
	            proj,               // Projection
	            null,               // Selection
	            null,               // Selection args (none)
	            MediaStore.Images.Media._ID + " DESC  LIMIT 100" // Sort order
	        );
 
	    try {
	    	while (cursor.moveToNext()) {
	    		String path = cursor.getString(0);
	    		ListNode node = new ListNode();
	    		node.setDescription(new File(path).getAbsolutePath());
	    		list.add(node);
	    	}
	    } finally {
	    	cursor.close();
	    }
 
	    return list;
	}
 
	//目录分组+子项 grouping
	public  List<ListNode> groupImagesByFolder() {
		List<ListNode> groupNodes = new ArrayList<ListNode>();
		// Each image's folder name is computed once into folderNames, at the same index as its
		// image in list.
		List<ListNode> list = loadAllImages();
		
		List<String> folderNames = new ArrayList<String>();
 
		if (list != null) {
			// 统计目录个数
			// count the number of folder
			Set<String> temp = new TreeSet<String>();
			// A TreeSet removes duplicate folder names and sorts them, so groups come out in
			// alphabetical order, not in photo order.
			for(int i=0; i<list.size(); i++) {
				folderNames.add(extractFolderName(list.get(i).getDescription()));
			}
			for(int i=0; i<list.size(); i++) {
				temp.add(folderNames.get(i));
			}
			String[] folderPathes = temp.toArray(new String[]{});
			
			for(int i=0; i<folderPathes.length; i++) {
				String name = folderPathes[i];
				//分组
				ListNode group = new ListNode();
				group.setName(name);
				groupNodes.add(group);
			}
			
			//填充分组对应的子项
			for(int i=0; i<groupNodes.size(); i++) {
				// Matching is by last folder name only, so images in two different directories
				// that share a name (such as two "Camera" folders) end up in one group; children
				// keep the newest-first order of list.
				for(int j=0; j<list.size(); j++) {
					if(groupNodes.get(i).getName().equals(extractFolderName(list.get(j).getDescription()))) {
						ListNode node = new ListNode();
						node.setDescription(list.get(j).getDescription());
						groupNodes.get(i).getChildren().add(node);
					}
				}
			}
		}
		return groupNodes;
	}
 
	/**
	 * Returns the second-to-last path segment, e.g. "/sdcard/DCIM/Camera/a.jpg" gives "Camera";
	 * the path needs at least one '/' for index length-2 to exist.
	 */
	public String extractFolderName(String path) {
		String folderName = null;
		String[] paras = path.split("/");
		if(paras!=null) {
			folderName = paras[paras.length-2];
		}
		return folderName;
	}
	
	/**
     * 读取图片的缩放宽和高
     */
    public Bitmap decodeSampledBitmap(Uri uri, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size into outWidth/outHeight without allocating pixels;
        // the stream it consumes is closed, so a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            PhotoUtils.closeQuietly(in);
        }
        // Ceiling ratios of source to target size, e.g. a 4000x3000 image into 1000x1000 gives
        // scaleX 4 and scaleY 3.
        int scaleX = (int) Math.ceil((float) options.outWidth / width);
        int scaleY = (int) Math.ceil((float) options.outHeight / height);
        // Sampling is applied only when both ratios exceed 1, and then the larger one is used (4
        // in the example above); a 2000x500 image into 1000x1000 gives 2 and 1, so it decodes at
        // full size.
        if (scaleX > 1 && scaleY > 1) {
            if (scaleX > scaleY) {
                options.inSampleSize = scaleX;
            } else {
                options.inSampleSize = scaleY;
            }
        }
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            PhotoUtils.closeQuietly(in);
        }
    }
}
