/*
 * A two-button confirmation dialog built on BaseDialog and configured through chained setters
 * before its view is made. setContent, setButtonA and setButtonB only store text, listeners and
 * ButtonType values in fields. onCreateView inflates the layout "dk_dialog_confirm", reads those
 * fields once, and shows each button that has both text and a listener, styled by
 * applyButtonStyle. setDialogWidth sizes the window from the screen dimensions and orientation
 * reported by ChannelUtil.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.PhoneUtil;
import com.baidu.platformsdk.resource.ResourceHelper;

public class ConfirmDialog extends BaseDialog {

	private Button buttonA, buttonB;
	private TextView contentText;
	private String textA, textB, content;
	private View.OnClickListener listenerA, listenerB;
	/**
	 * This style applies when a button is set through the two-argument setter, which keeps any
	 * type set by an earlier three-argument call.
	 */
	private ButtonType typeA = ButtonType.defualt;
	private ButtonType typeB = ButtonType.defualt;

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater) {
		View contentView = inflater.inflate(ResourceHelper.getLayout(context, "dk_dialog_confirm"), null);
		contentText = (TextView) contentView.findViewById(ResourceHelper.getId(context, "txtContent"));
		buttonA = (Button) contentView.findViewById(ResourceHelper.getId(context, "btnA"));
		buttonB = (Button) contentView.findViewById(ResourceHelper.getId(context, "btnB"));

		// Empty content keeps the layout's own text.
		if (!TextUtils.isEmpty(content)) {
			contentText.setText(content);
		}

		// A button with empty text or a null listener is left untouched, so it keeps the
		// visibility the layout gives it.
		if (!TextUtils.isEmpty(textA) && null != listenerA) {
			buttonA.setText(textA);
			buttonA.setOnClickListener(listenerA);
			buttonA.setVisibility(View.VISIBLE);
			applyButtonStyle(typeA, buttonA);
		}

		if (!TextUtils.isEmpty(textB) && null != listenerB) {
			buttonB.setText(textB);
			buttonB.setOnClickListener(listenerB);
			buttonB.setVisibility(View.VISIBLE);
			applyButtonStyle(typeB, buttonB);
		}

		return contentView;
	}

	/**
	 * 设置对话框宽度
	 */
	@Override
	public void setDialogWidth() {
		int orientation = ChannelUtil.getOrientation(context);
		// At density 2, 11 dp becomes 22 px, so 44 px is removed from the width in total.
		int lr_margins = PhoneUtil.dpToPx(context, 11);
		int width = 0;
		// Orientation 1 bases the width on the screen height: a height of 720 px gives (720 - 44)
		// * 1.15 = 777 px after truncation. Orientation 0 gives the screen width minus 44, e.g.
		// 1036 for a width of 1080, and any other value leaves the width at 0.
		if (orientation == 1)
		{
			width = (int) ((ChannelUtil.getScreenHeight(context) - 2 * lr_margins) * 1.15f);
		} else if (orientation == 0)
		{
			width = (ChannelUtil.getScreenWidth(context) - 2 * lr_margins);
		}
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置按钮A
	 * @param text
	 * @param listener
	 * @return
	 */
	public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
		textA = text;
		listenerA = listener;
		return this;
	}
	
	/**
	 * 设置按钮A
	 * @param text	按钮上显示的文字
	 * @param listener	点击事件监听
	 * @param type	按钮类型 {@link ConfirmDialog#applyButtonStyle(ButtonType, Button)}
	 * @return
	 */
	public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
		textA = text;
		listenerA = listener;
		typeA = type;
		return this;
	}

	/**
	 * 设置按钮B
	 * @param text
	 * @param listener
	 * @return
	 */
	public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
		textB = text;
		listenerB = listener;
		return this;
	}

	/**
	 * 设置按钮B
	 * @param text	按钮上显示的文字
	 * @param listener	点击事件监听
	 * @param type	按钮类型 {@link ConfirmDialog#applyButtonStyle(ButtonType, Button)}
	 * @return
	 */
	public ConfirmDialog setButtonB(String text, View.OnClickListener listener, ButtonType type) {
		textB = text;
		listenerB = listener;
		typeB = type;
		return this;
	}

	/**
	 * 设置提示内容
	 * @param content
	 * @return
	 */
	public ConfirmDialog setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * 设置按钮样式
	 * @param type	样式类型
	 * @param button	应用样式的按钮
	 */
	private void applyButtonStyle(ButtonType type, Button button) {
		// notSuggestion gives dark gray text on a gray selector; defualt and any other value fall
		// through to white text on a blue selector.
		switch (type) {
		case notSuggestion:	//不推荐按钮样式
			// 字体: 深灰色
			button.setTextColor(context.getResources().getColor(ResourceHelper.getColor(context, "dk_deep_gray")));
			button.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_btn_gray_selector"));
			break;

		case defualt:	//默认按钮样式
		default:
			// 字体：白色	背景：蓝色
			button.setTextColor(context.getResources().getColor(ResourceHelper.getColor(context, "dk_color_ffffff")));
			button.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_btn_blue_selector"));
			break;
		}
	}

	/**
	 * 按钮样式
	 */
	public static enum ButtonType {
		defualt, //默认
		notSuggestion	//不推荐
	}
}
