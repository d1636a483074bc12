/*
 * Base class for SDK screens. Subclasses build mShowView in initWithData, react to later events in
 * updateWithData and onError, and set mViewType in setViewType, which the constructor calls. The
 * flags show, addViewStack, thinFlag and thirdPay start as true, true, false and false, and are
 * plain settable values.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;

/**
 * A screen of the SDK's container activities: it builds its view (mShowView) from the data it is
 * given, takes updates and errors for its type, and says whether it is shown and kept on the
 * back stack. Its id is its hashCode.
 */
public abstract class BaseView implements View.OnClickListener {
	protected Context mContext;
	protected ViewGroup mShowView;
	protected ViewType mViewType;
	private boolean show = true;
	private boolean addViewStack = true;
	private boolean thinFlag = false;
	private boolean thirdPay = false;

	public BaseView(Context context) {
		mContext = context;
		// setViewType runs inside the base constructor, before the subclass's own field
		// initialisers, so an override must not rely on those fields; only mContext is set by
		// then.
		setViewType();
	}

	public abstract void initWithData(Object data);

	public abstract void updateWithData(EventType eventType, Object data);

	public abstract void onError(EventType eventType, int errorCode);

	protected abstract void setViewType();

	protected abstract void setListener();

	@Override
	public void onClick(View v) {
	}

	/** True when the view handled the back key itself. */
	public boolean onBackwards() {
		return false;
	}

	/**
	 * This works only after a subclass has assigned mShowView; before that, the call throws
	 * NullPointerException.
	 */
	public View findViewById(int id) {
		return mShowView.findViewById(id);
	}

	public View getView() {
		return mShowView;
	}

	public int getViewId() {
		return hashCode();
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isAddViewStack() {
		return addViewStack;
	}

	public void setAddViewStack(boolean addViewStack) {
		this.addViewStack = addViewStack;
	}

	public boolean isThinFlag() {
		return thinFlag;
	}

	public void setThinFlag(boolean thinFlag) {
		this.thinFlag = thinFlag;
	}

	public boolean isThirdPay() {
		return thirdPay;
	}

	public void setThirdPay(boolean thirdPay) {
		this.thirdPay = thirdPay;
	}
}
