package com.bridetra.platform.single.gameplus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.bridetra.platform.single.gameplus.service.IDownloadInterface;
import com.bridetra.platform.single.util.Logger;

/**
 * Holds the GamePlus download service once bound. The service belongs to the GamePlus app, signed
 * as this one, and answers the IDownloadInterface action; where no such app is installed it stays
 * unbound and getDownloadService answers null.
 */
public class GPAppManagerDelegate {
    private static GPAppManagerDelegate instance;
    private final Logger logger = Logger.getLogger(GPAppManagerDelegate.class.getSimpleName());
    private volatile IDownloadInterface downloadService;

    public static synchronized GPAppManagerDelegate getInstance() {
        if (instance == null) {
            instance = new GPAppManagerDelegate();
        }
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            downloadService = IDownloadInterface.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /** Binds the GamePlus download service, when an app signed as this one offers it. */
    void bind(Context context) {
        Intent intent = new Intent(IDownloadInterface.class.getName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null || context.getPackageManager().checkSignatures(context.getPackageName(),
                service.serviceInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
            logger.debug("no GamePlus download service");
            return;
        }
        intent.setPackage(service.serviceInfo.packageName);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public IDownloadInterface getDownloadService() {
        return downloadService;
    }
}
