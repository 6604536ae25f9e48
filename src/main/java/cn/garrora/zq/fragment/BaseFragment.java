/*
 * Abstract base for the app's fragments that holds the context and application object for
 * subclasses; the no-argument constructor leaves both null.
 */
package cn.garrora.zq.fragment;

import android.content.Context;

import cn.garrora.zq.app.ZQApplication;

import com.dalvitec.support.fragment.YiFragment;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends YiFragment {

	protected ZQApplication app;
	protected Context context;
	
	public BaseFragment(){
		
	}
	
	public BaseFragment(Context context,ZQApplication app){
		this.context = context;
		this.app = app;
	}
	
}
