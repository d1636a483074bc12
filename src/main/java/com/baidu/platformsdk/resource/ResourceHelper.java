/*
 * Resolves resource ids by type and name at runtime against the app's own package, so code can
 * refer to resources by string. All the typed int getters go through getResourceId, which uses
 * Resources.getIdentifier and logs a warning when the result is 0, but still returns 0. Styleable
 * entries are instead read by reflection from the nested class of the package's R class whose
 * simple name matches the type.
 */
package com.baidu.platformsdk.resource;

import android.content.Context;

import com.baidu.platformsdk.utils.Logger;

import java.lang.reflect.Field;

public final class ResourceHelper {

    public static final int getId(Context ctx, String name) {
        return getResourceId(ctx, name, "id");
    }
    
    public static int getString(Context ctx, String name) {
        return getResourceId(ctx, name, "string");
    }
    
    public static int getColor(Context ctx, String name) {
        return getResourceId(ctx, name, "color");
    }
    
    public static int getDrawable(Context ctx, String name) {
        return getResourceId(ctx, name, "drawable");
    }
    
    public static int getLayout(Context ctx, String name) {
        return getResourceId(ctx, name, "layout");
    }
    
    public static int getDimen(Context ctx, String name) {
        return getResourceId(ctx, name, "dimen");
    }
    
    public static int getStyle(Context ctx, String name) {
        return getResourceId(ctx, name, "style");
    }
    
    public static int getRaw(Context ctx, String name) {
        return getResourceId(ctx, name, "raw");
    }
    
    public static int getAnim(Context ctx, String name) {
        return getResourceId(ctx, name, "anim");
    }
    
    public static int[] getStyleableArray(Context ctx, String name) {
        Object obj = findResourceValue(ctx, name, "styleable");
        // Returns null when findResourceValue finds no matching field.
        return (int[]) obj;
    }
    
    public static int getStyleable(Context ctx, String name) {
        Object obj = findResourceValue(ctx, name, "styleable");
        // Unboxing the result means a missing field throws NullPointerException here.
        return (Integer)obj;
    }

    private static Object findResourceValue(Context ctx, String name,
            String type) {
        // Builds the R class name from the context's package name, then scans its nested classes,
        // such as R.styleable, for the one named after type.
        String className = ctx.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            Class<?>[] childclass = cls.getClasses();
            for (Class<?> c : childclass) {
                if (c.getSimpleName().equals(type)) {
                    Field[] fields = c.getFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            System.out.println(fieldName);
                            // Fields of R's nested classes are static, so the receiver passed is
                            // null; the first field whose name matches is returned.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed and ends with a null result.
            e.printStackTrace();
        }
        return null;
    }

    private static int getResourceId(Context ctx, String name, String type) {
        // getIdentifier returns 0 when nothing matches; for example, getLayout(ctx,
        // "bdp_tips_dialog") looks up layout/bdp_tips_dialog in the app's package.
        int id = ctx.getResources().getIdentifier(name, type,
                ctx.getPackageName());
        return checkResourceId(name, type, id);
    }

    private static int checkResourceId(String name, String type, int resourceId) {
        // 0 is never a valid resource id, so it marks a failed lookup; callers then receive 0
        // rather than an exception.
        if (resourceId == 0) {
            Logger.warn("BaiduPlatformSDK", "resource " + name + ", type " + type
                    + ", undefined.");
        }
        return resourceId;
    }
}
