/*
 * Inflates the logo layout into this view, then loads the saved LogoInfo. If an image file named
 * after its URL exists in the logo cache directory, that image is shown in logo_image. Without
 * saved info or a cached file, the layout's own image stays.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.util.AppInfoUtil;

import java.io.File;

/**
 * The start-up logo page: the logo image the server handed out (kept on disk by its URL), a skip
 * area ({@code logo_layout}) and a loading text ({@code logo_loading}).
 */
public class DKLogoView extends RelativeLayout {

    public DKLogoView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "dk_logo_view"), this);
        LogoInfo logo = (LogoInfo) AppInfoUtil.readObject(AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE);
        File image = logo == null ? null : AppInfoUtil.cacheFile(AppInfoUtil.LOGO_DIR, AppInfoUtil.imageName(logo.getUrl()));
        if (image != null && image.exists()) {
            ImageView logoImage = (ImageView) findViewById(ResourceHelper.getId(activity, "logo_image"));
            // decodeFile returns null for a file it cannot decode, which leaves the ImageView
            // empty.
            logoImage.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
    }
}
