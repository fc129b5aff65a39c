package com.lorvitia.smalllovely.util;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvitia.smalllovely.service.BleService;

/**
 * A scheduled job that starts BleService again when it is not running.
 */
public class MyJobService extends JobService {
	private static final int JOB_ID = 1;

	@Override
	public boolean onStartJob(JobParameters params) {
		if (!ServiceUtils.isServiceStart(this, BleService.class.getName())) {
			Intent serviceIntent = new Intent(this, BleService.class);
			// From Android O a background start must be a foreground service start.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}

	/**
	 * A job that runs once, at least delayMillis milliseconds from now.
	 */
	public static JobInfo getJobInfo(Context context, long delayMillis) {
		return new JobInfo.Builder(JOB_ID, new ComponentName(context, MyJobService.class))
				.setMinimumLatency(delayMillis)
				.build();
	}

	public static void scheduleJob(Context context, JobInfo jobInfo) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(jobInfo);
	}
}
