/*
 * Static pass-through helpers that call Android framework methods on a job service, a foreground
 * service and a fullscreen activity, each forwarding its arguments unchanged and returning the
 * result as is; none holds state or needs a call order.
 */
package com.adcolony.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.window.OnBackInvokedDispatcher;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.applovin.adview.AppLovinFullscreenActivity;

public final /* synthetic */ class q$$ExternalSyntheticApiModelOutline0 {
    /**
     * Ends the job described by jobParameters; under the JobService contract, wantsReschedule true
     * asks the system to run it again later.
     */
    public static /* synthetic */ void jobFinished(SystemJobService systemJobService, JobParameters jobParameters, boolean wantsReschedule) {
        systemJobService.jobFinished(jobParameters, wantsReschedule);
    }

    public static /* synthetic */ Application getApplication(SystemJobService systemJobService) {
        return systemJobService.getApplication();
    }

    public static /* synthetic */ Context getApplicationContext(SystemJobService systemJobService) {
        return systemJobService.getApplicationContext();
    }

    /**
     * Uses the startForeground overload that takes a foreground service type alongside the
     * notification id.
     */
    public static /* synthetic */ void startForeground(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        systemForegroundService.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Returns the activity's dispatcher, where back-navigation callbacks get registered.
     */
    public static /* synthetic */ OnBackInvokedDispatcher getOnBackInvokedDispatcher(AppLovinFullscreenActivity appLovinFullscreenActivity) {
        return appLovinFullscreenActivity.getOnBackInvokedDispatcher();
    }
}
