/*
 * Lets the user tick local images in a grid, showing either the recent images or the children of a
 * folder node passed in, up to a limit. Ticked nodes are kept in selected in tap order. Confirming
 * sends their paths as a string list to the screen chosen by the static publishType and finishes
 * this one. The left button returns to PhotoSelectActivity and passes on the extras that bound the
 * count.
 */
package cn.garrora.zq.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PickPhotoAdapter;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.publish.CommonwealBroadcastActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivity;

import java.util.ArrayList;

public class PickLocalPhotoActivity extends CustomTitleActivity{
	 
    private GridView gridView;
    private ArrayList<ListNode> photos;
    private PickPhotoAdapter adapter;
    private Context context;
    private int flag;
    public static final String TYPE_DYNAMIC = "TYPE_DYNAMIC";
    public static final String TYPE_WEAL = "TYPE_WEAL";
    public static final String TYPE_PHOTO_WALL = "TYPE_PHOTO_WALL";
    /**
     * Static, so a num extra also sets the cap for later instances started without one.
     */
    private static int maxCount=5;
    private ArrayList<ListNode> selected;
    /**
     * The caller sets this before starting the screen: 1 sends to UploadPhotoActivity, 2 to
     * SendDynamicActivity and 3 to CommonwealBroadcastActivity.
     */
    public static int publishType = 1;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_wall);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void initViews() {
		setTitle(R.string.latest_image);
		setTitleBarLeftBtnText(getString(R.string.loc_image));
		setTitleBarRightBtnText(getString(R.string.confirm));
        context = this;
        if(getIntent().hasExtra("num")){
        	maxCount = getIntent().getIntExtra("num", 5);
        }
        
        gridView =(GridView)findViewById(R.id.photoWallGridView);

        selected = new ArrayList<ListNode>();//用来保存选中的照片
        photos = new ArrayList<ListNode>();//存储最终要展示的图片集合
        // With a photoList extra, the grid shows that folder node's children and uses its name as
        // the title.
        if(getIntent().hasExtra("photoList")){//如果为true则显示二级图片目录图片列表
        	ListNode photoDir = (ListNode)getIntent().getSerializableExtra("photoList");
        	photos = photoDir.getChildren();
        	setTitle(photoDir.getName());
        }else{//若为false则显示最近的图片
        	photos =LocalPhotoManager.getInstance(context).loadRecentImages();
        }
        
        if(getIntent().hasExtra("flag")){
        	flag = getIntent().getIntExtra("flag", 0);
        	}
        
        adapter=new PickPhotoAdapter(PickLocalPhotoActivity.this, photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped cell's holder is updated directly, so the checkbox image changes
				// without refreshing the adapter.
				PickPhotoAdapter.PickPhotoHolder holder = (PickPhotoAdapter.PickPhotoHolder) view.getTag();
				if (photos.get(position).isChecked()) {
					photos.get(position).setChecked(false);
					holder.checkBox.setImageResource(R.drawable.checkbox_normal);
					selected.remove(photos.get(position));
				} else {
					if (getIntent().hasExtra("HELPIMAGE")) {
						// SIZE counts images already chosen elsewhere, and a new tick is refused
						// once SIZE plus the current ticks reaches maxCount; with SIZE 2 and
						// maxCount 5, the fourth tick is refused because 2 + 3 >= 5.
						if (getIntent().getIntExtra("SIZE", 0)+
								selected.size() >= maxCount) {
							showToast(String.format(getString(R.string.more_image),
									maxCount));
							return;
						}
					} else {
						if (getIntent().getIntExtra("SIZE", 0)+
								selected.size() >= maxCount) {
							showToast(String.format(getString(R.string.more_image),
									maxCount));
							return;
						}
					}
					selected.add(photos.get(position));
					photos.get(position).setChecked(true);
					holder.checkBox.setImageResource(R.drawable.checkbox_checked);
				}
			}
		});
	}
	
	@Override
	public void onTitleBarLeftBtnClick(View v) {
		super.onTitleBarLeftBtnClick(v);
		Intent intent = new Intent(PickLocalPhotoActivity.this,PhotoSelectActivity.class);
		// HELPIMAGE and SIZE are forwarded so the earlier count goes along with the user.
		if (getIntent().hasExtra("HELPIMAGE")) {
			intent.putExtra("HELPIMAGE", true);
			intent.putExtra("SIZE", getIntent().getIntExtra("SIZE", 0));
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		Intent intent= new Intent();
		if(publishType == 2) intent.setClass(PickLocalPhotoActivity.this, SendDynamicActivity.class);
		else if (publishType == 1) intent.setClass(PickLocalPhotoActivity.this, UploadPhotoActivity.class);
		else if (publishType == 3) intent.setClass(PickLocalPhotoActivity.this, CommonwealBroadcastActivity.class);
		
		ArrayList<String> imagePaths = new ArrayList<String>();
		for(ListNode node:selected){
			imagePaths.add(node.getDescription());
		}
		// Upload brings an existing UploadPhotoActivity to the front by reordering; the other
		// targets clear the activities above them on the stack.
		if (publishType == 1){
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// imagePaths was just created and is never null, so code is 100 here; paths is empty when
		// nothing was ticked.
		intent.putExtra("code", imagePaths!=null ? 100: 101);
		intent.putStringArrayListExtra("paths", imagePaths);
		startActivity(intent);
		finish();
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
	public void processHandlerMessage(Message msg) {
		
	}
	
}
