/*
 * Shows a modal notice for a blocked account, built from a '#'-separated notice string whose
 * fields follow the arrayDef order: phone number, title, description. A null, empty or short
 * notice leaves fields unset, and each unset or empty field falls back to a localized string
 * resource. The dialog body is the description and phone number joined by one space.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.view.View;

import com.baidu.platformsdk.account.dialog.AccountNoticeDialog;
import com.baidu.platformsdk.resource.ResourceHelper;

public class AccountForbiddenProcessor {
	public static void showForbiddenDialog(Context context, String notice, OnConfirmListener listener) {
		final AccountNoticeDialog dialog = new AccountNoticeDialog(context);
		final OnConfirmListener listenerPtr = listener;
		
		dialog.setConfirmButton(context.getString(ResourceHelper.getString(context, "bdp_dialog_accountforbidden_ok")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the optional listener runs, so the listener never
				// sees it still showing.
				dialog.dismiss();
				if (listenerPtr != null) {
					listenerPtr.onConfirm();
				}
			}
		});				

		// Sized from the enum so that each constant's ordinal indexes its field; for example
		// "123##Blocked" gives tel "123", an empty title that gets the default, and desc
		// "Blocked".
		String[] detail = new String[arrayDef.values().length];
		
		if (notice != null && (!notice.isEmpty())) {			
			// split drops trailing empty parts, so copy into the full-size array
			String[] parts = splitInfo(notice);
			// Math.min also drops any fields past the third, so "a#b#c#d" keeps only a, b and c.
			System.arraycopy(parts, 0, detail, 0, Math.min(parts.length, detail.length));
		}		
		
		if (detail[arrayDef.tel.ordinal()] == null || detail[arrayDef.tel.ordinal()].isEmpty()) {
			detail[arrayDef.tel.ordinal()] = context.getString(ResourceHelper.getString(context, "bdp_dialog_accountforbidden_phonenumber"));
		}		
		
		if (detail[arrayDef.title.ordinal()] == null || detail[arrayDef.title.ordinal()].isEmpty()) {
			detail[arrayDef.title.ordinal()] = context.getString(ResourceHelper.getString(context, "bdp_dialog_accountforbidden_title"));
		}
		
		if (detail[arrayDef.desc.ordinal()] == null || detail[arrayDef.desc.ordinal()].isEmpty()) {
			detail[arrayDef.desc.ordinal()] = context.getString(ResourceHelper.getString(context, "bdp_dialog_accountforbidden_desc"));
		}		
		
		StringBuilder contentBuilder = new StringBuilder(detail[arrayDef.desc.ordinal()]).append(" ").append(detail[arrayDef.tel.ordinal()]);
		
		dialog.setTitleText(detail[arrayDef.title.ordinal()], 20.0F);
		dialog.setContentText(contentBuilder.toString());
		dialog.show();
	}

	private static String[] splitInfo(String notice) {
		return notice.split("#");
	}
	
	/**
	 * Declaration order fixes each field's position in the notice string, so reordering these
	 * constants changes how notices are parsed.
	 */
	enum arrayDef {
		tel,
		title,
		desc
	}
}
