/*
 * Manages the recommend-area screens of a DKRecommendActivity inside one RelativeLayout and keeps
 * a stack of BaseView objects for back navigation. init must run first, because every display step
 * uses the stored activity and container. showView builds a view; bindView fills it, shows it and
 * may push it; going back shows the view under the top and pops the top. Updates reach stacked
 * views by matching their hashCode, so only pushed views can receive them.
 */
package com.bridetra.platform.single.control;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.ui.view.ApkUpgradeView;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.ui.view.UrlView;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.BaseView;

import java.util.Iterator;
import java.util.Stack;

public final class ViewStackController{
	private DKRecommendActivity activity;
	private RelativeLayout container;
	private Stack<BaseView> viewStack = new Stack<BaseView>();
	
	/**
	 * Set by showView and by back navigation, not by bindView; it must be non-null before onBack
	 * or reportError runs.
	 */
	public BaseView currentView;
	
	private static Logger logger = Logger.getLogger(ViewStackController.class.getName());
	
	/**
	 * 显示界面，界面切换的时候，通常只是替换中间View
	 * @param viewType 界面类型
	 * @param data 界面初始化数据
	 */
	public void showView(ViewType viewType,Object data){
		switch(viewType){
		case VT_RecommendMainView:
			currentView = new RecommendMainView(activity);
			break;
		case VT_RESEVEDURLView:
			currentView = new UrlView(activity);
			break;
		case VT_ApkUpgradeManagerView:
			currentView = new ApkUpgradeView(activity);
			break;
		}
		bindView(data,currentView);
	}
	
	/**
	 * Data is applied before isShow is checked. A view that is shown but not pushed replaces the
	 * container contents, yet it cannot be found by hash or returned to.
	 */
	public void bindView(Object data, BaseView tmpView) {
		tmpView.initWithData(data);
		if(tmpView.isShow()){
			container.removeAllViews();
			container.addView(tmpView.getView());
		}
		
		//如果当前的View的isNeedAddViewStack为true，则需要压入viewStack，否则不需要
		if(tmpView.isAddViewStack()){
			pushView(tmpView);
		}
	}
	
	/**
	 * 与中间部分View直接有关的状态管理
	 * @param eventType
	 * @param data
	 */
	public void handleEvent(EventType eventType,Object data){

		switch(eventType){
		case ET_BackToLastView:
			logger.debug(viewStack.toString());
			// Example: with stack [A, B, C], B is shown and C is popped, leaving [A, B] with B on
			// top. With one view or none, the activity finishes.
			if(viewStack.size() > 1){
				
					BaseView toView = peekPreviousView();
					if(toView != null){
						currentView = toView;
						container.removeAllViews();
						container.addView(toView.getView());
						// A thin view gets half the screen width, for example 540 px on a 1080 px
						// display; otherwise the container fills its parent.
						if(toView.isThinFlag()){
							setHalfWidthLayout();
						}else{
							setFullWidthLayout();
						}
						popView();
					}else{
						activity.finish();
					}
			}
			else{
				activity.finish();
			}
			logger.debug(viewStack.toString());
			break;
		default:
			break;
		}
	}
	
	
	public void updateViewById(EventType updateType, Object data, int vhash) {
		// Zero and negative hashes are rejected. Otherwise the stack is searched from bottom to
		// top, and the first view with that hashCode is updated.
		if(vhash <= 0){//hash值小于等于0视为无效
			return;
		}
		BaseView view = findViewByHash(vhash);
		if(view != null){
			view.updateWithData(updateType, data);
		}else{
			logger.debug("update view failed because couldn't find view by viewid");
		}
	}

	public void onBack() {
		BaseView tmpView = currentView;
		// onBackwards returning true means the view handled back itself, so the stack is left
		// unchanged.
		if(!tmpView.onBackwards()){
			handleEvent(EventType.ET_BackToLastView, null);
		}
	}
	
	public void reportError(EventType eventType,int errorCode,int innerCode) {
		// Guards only on activity, so currentView must already be set.
		if(activity != null){
			currentView.onError(eventType, errorCode);
		}
	}
	
	public void init(DKRecommendActivity activity,RelativeLayout container) {
		this.activity = activity;
		this.container = container;
	}
	
	public DKRecommendActivity getActivity() {
		return activity;
	}
	
	public RelativeLayout getContainer() {
		return container;
	}
	
	public BaseView getCurrentView() {
		return currentView;
	}
	
	public Stack<BaseView> getViewStack() {
		return viewStack;
	}


	//根据Hash值查找View
	private BaseView findViewByHash(int viewId) {
		Iterator<BaseView> iterator = viewStack.iterator();
		while(iterator.hasNext()){
			BaseView view = iterator.next();
			if(view.hashCode() == viewId){
				return view;
			}
		}
		return null;
	}
	
	//根据Class Name查找View
	@SuppressWarnings("unused")
	private BaseView findViewByClass(String className) {
		while(!viewStack.isEmpty()){
			BaseView view = peekPreviousView();
			if(view!=null){
				if(view.getClass().getName().equals(className)){
					return view;
				}else{
					popView();
				}
			}
		}
		return null;
	}
	
	//返回之前的View
	private BaseView peekPreviousView() {
		// Returns the element just below the top, or null when fewer than two views are stacked.
		BaseView view = null;
		int viewSize = viewStack.size();
		if (viewSize > 1) {
			view = viewStack.get(viewSize - 2);
		}
		return view;
	}
	
	/**
	 * 将此View从栈中出栈
	 */
	private BaseView popView(){
		BaseView tmpView = viewStack.pop();
		Log.d("stack", "stack size:" + viewStack.size() +  " pop old\n" + tmpView.toString() + " hashcode:" + tmpView.hashCode());
		return tmpView;
	}
	
	private void pushView(BaseView tmpView){
		Log.d("stack", "stack size:" + viewStack.size() + " push new\n" + tmpView.toString() +  " hashcode:" + tmpView.hashCode());
		viewStack.push(tmpView);
	}
	
	/**
	 * 将界面宽度设为屏幕宽度的一半
	 */
	private void setHalfWidthLayout() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)container.getLayoutParams();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        param.width = metrics.widthPixels / 2;
	}

	/**
	 * 将界面撑满
	 */
	private void setFullWidthLayout() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)container.getLayoutParams();
		param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	}
}
