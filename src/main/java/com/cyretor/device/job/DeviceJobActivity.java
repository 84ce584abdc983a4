/*
 * Shows a device's jobs and downloaded reports in two swipeable tabs, and overlays a progress bar
 * while a download runs. The data lives in the worker fragment: the tab adapter builds each page
 * from that fragment's current job or download detail, and injectData pushes the same data into
 * pages as they are shown or restored. Download progress, errors, taps and device status changes
 * arrive as EventBus events on the main thread, but only between onResume and onPause. While the
 * progress bar is visible, back presses are ignored and the screen is kept on.
 */
package com.cyretor.device.job;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.common.io.Files;
import com.cyretor.R;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.app.WorkerActivity;
import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.job.download.DeviceDownload;
import com.cyretor.device.job.download.DeviceDownloadTapped;
import com.cyretor.device.job.download.DeviceFileTapped;
import com.cyretor.device.job.download.DeviceTestingException;
import com.cyretor.device.job.download.DownloadedDataFragment;
import com.cyretor.device.job.download.DownloadedReportsFragment;
import com.cyretor.device.job.download.job.DeviceDownloadProgress;
import com.cyretor.device.job.download.job.DevicePreDownloadUploadProgress;
import com.cyretor.device.job.download.job.DownloadFromDeviceJob;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.DeviceJobListFragment;
import com.cyretor.device.job.live.DeviceJobTapped;
import com.cyretor.device.job.live.test.DeviceJobTestListFragment;
import com.cyretor.device.view.ConnectToDeviceEvent;
import com.cyretor.device.view.DisconnectFromDeviceEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class DeviceJobActivity extends WorkerActivity<DeviceJobWorkerFragment> {

	/**
	 * Intent extra key under which createIntent passes the device id that onCreate reads back.
	 */
	private static final String EXTRA_DEVICE_ID = "SSID";

	@BindView(R.id.device_job_tab_layout) TabLayout tabLayout;
	@BindView(R.id.device_job_viewpager) ViewPager viewPager;
	@BindView(R.id.device_job_downloading) ViewGroup downloadingViews;
	@BindView(R.id.device_job_downloading_info) TextView downloadingInfo;
	@BindView(R.id.device_job_downloading_progress) TextView downloadingProgress;

	private Connectivity connectivity;
	private DeviceJobTabAdapter deviceJobTabAdapter;
	private Device device;

	public static Intent createIntent(Context context, String deviceId) {
		Intent intent = new Intent(context, DeviceJobActivity.class);
		intent.putExtra(EXTRA_DEVICE_ID, deviceId);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_job_activity);
		ButterKnife.bind(this);
		this.connectivity = getApp().getConnectivity();
		this.connectivity.resumeScanning();

		// Assumes the activity was started with an intent from createIntent; without extras,
		// getExtras() returns null and this line throws.
		String deviceId = getIntent().getExtras().getString(EXTRA_DEVICE_ID);
		device = connectivity.getDevice(deviceId);

		// Must come before the fragment loop and the progress call below, because both read
		// workerFragment.
		getOrSetWorkerFragment(DeviceJobWorkerFragment.class,
				DeviceJobWorkerFragment.createArgs(deviceId));

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pages the fragment manager restored are given their jobs, tests or downloads again here,
		// just as happens on every primary-page change.
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				injectData(fragment);
			}
		}
		deviceJobTabAdapter = new DeviceJobTabAdapter(fragmentManager);
		// The adapter also listens for page changes, so switching tabs ends the old page's
		// selection mode.
		viewPager.addOnPageChangeListener(deviceJobTabAdapter);
		viewPager.setAdapter(deviceJobTabAdapter);
		tabLayout.setupWithViewPager(viewPager);

		ConnectionStatus connectionStatus = connectivity
				.getConnectionStatus(device);
		// With no live connection and stored downloads present, the activity opens on the reports
		// tab (index 1) instead of jobs.
		if (ConnectionStatus.Connected != connectionStatus) {
			if (device.hasDownloads()) {
				viewPager.setCurrentItem(1);
			}
		}

		// Shows the progress bar again if the worker fragment already has a download in progress.
		setDownloadingUI(workerFragment.getCurrentDownloadProgress());
	}

	@Override protected void onPause() {
		if (connectivity != null) {
			connectivity.pauseScanning();
		}
		// Events posted while paused are missed, so onResume re-reads the current progress to
		// catch up.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		if (connectivity != null) {
			connectivity.resumeScanning();
		}
		setDownloadingUI(workerFragment.getCurrentDownloadProgress());
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void connectToDevice(ConnectToDeviceEvent connectToDeviceEvent) {
		// Scanning stays paused while the system Wi-Fi settings screen is open; onResume restarts
		// it on return.
		connectivity.pauseScanning();
		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDisconnectFromDevice(
			DisconnectFromDeviceEvent disconnectFromDeviceEvent) {
		Device device = disconnectFromDeviceEvent.getDevice();
		connectivity.disconnectAndRemoveNetworkFor(device);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceJobTapped(DeviceJobTapped deviceJobTapped) {
		// The page refresh runs from the message queue about 50 ms later, not inside the event
		// delivery.
		viewPager.postDelayed(new Runnable() {
			public void run() {
				deviceJobTabAdapter.showDeviceJobListFragment();
			}
		}, 50);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceDownloadTapped(DeviceDownloadTapped deviceDownloadTapped) {
		// Same deferred refresh, for the reports tab.
		viewPager.postDelayed(new Runnable() {
			public void run() {
				deviceJobTabAdapter.showDeviceDownloadListFragment();
			}
		}, 50);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceFileTapped(DeviceFileTapped deviceFileTapped) {
		File file = deviceFileTapped.getDeviceDownloadFile();
		MimeTypeMap singleton = MimeTypeMap.getSingleton();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extension check ignores case; for example, "REPORT.LT3" yields "LT3", which
		// lowercases to "lt3" and leads to the toast.
		String extension = Files.getFileExtension(file.getName());
		if (!extension.toLowerCase(Locale.UK).equals("lt2")
				&& !extension.toLowerCase(Locale.UK).equals("lt3")) {
			// The platform map may return null for an unknown extension; the chooser is still
			// shown.
			String type = singleton.getMimeTypeFromExtension(extension);
			// A content URI from the app's FileProvider, plus the read grant below, lets the
			// chosen viewer open the app's file.
			Uri path = FileProvider.getUriForFile(this,
					getString(R.string.file_provider_authorities), file);
			intent.setDataAndType(path, type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startExternalIntent(intent, R.string.device_job_download_view_chooser);

		} else {
			Toast.makeText(this, R.string.download_data_file_type_not_supported,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceDownload(DeviceDownloadProgress deviceDownloadProgress) {
		// Every progress event re-renders the bar; progress that is complete on the last item
		// hides it.
		setDownloadingUI(deviceDownloadProgress);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceDownload(DevicePreDownloadUploadProgress deviceUploadProgress) {
		// The pre-download upload phase shows the bar with no text, and the visible bar also
		// blocks back presses.
		setInitialUI();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceDownload(DownloadFromDeviceJob.DeviceDownloadError deviceDownloadError) {
		// Hides the bar first, so back presses work again after an error.
		setDownloadingUI(null);
		int errorMessageId;
		if (deviceDownloadError.getThrowable() instanceof DeviceTestingException) {
			errorMessageId = R.string.device_job_download_testing_in_progress;
		} else {
			errorMessageId = R.string.device_job_download_error;
		}
		// The exception's own message wins; errorMessageId is used only when that message is null
		// or empty.
		if (!TextUtils.isEmpty(deviceDownloadError.getThrowable().getMessage())) {
			Toast.makeText(this, deviceDownloadError.getThrowable().getMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, errorMessageId,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceEvent(DeviceStatusChangedEvent deviceStatusChangedEvent) {
		Device otherDevice = deviceStatusChangedEvent.getDevice();
		// Status events for other devices are ignored; the match is by device id, not by instance.
		if (otherDevice.getDeviceId().equals(device.getDeviceId())) {
			// If we're no longer connected to the device, hide the
			// download progress.
			if (!connectivity.isWiFiConnectedTo(device)) {
				setDownloadingUI(null);
			}
		}
	}

	/**
	 * Home acts like back, but while a download is shown it falls through to the default handling
	 * instead.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!isDownloading()) {
				if (!deviceJobTabAdapter.onBack()) {
					super.onBackPressed();
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed() {
		// While the bar is visible, back does nothing; otherwise the adapter may consume it first
		// to close a selection or a detail page.
		if (!isDownloading()) {
			if (!deviceJobTabAdapter.onBack()) {
				super.onBackPressed();
			}
		}
	}

	private void startExternalIntent(Intent intent, int title) {
		startActivity(Intent.createChooser(intent, getString(title)));
	}

	/**
	 * The bar's visibility is the only download flag this activity keeps.
	 */
	private boolean isDownloading() {
		return downloadingViews.getVisibility() == View.VISIBLE;
	}

	private void setInitialUI() {
		downloadingViews.setVisibility(View.GONE);
		downloadingInfo.setVisibility(View.INVISIBLE);
		downloadingProgress.setVisibility(View.INVISIBLE);
		downloadingViews.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the bar when there is no progress, or when the state is complete and the index has
	 * reached the total. For example, a complete progress at index 3 of total 3 hides it, while
	 * index 2 of total 3 shows 3 and 3.
	 */
	private void setDownloadingUI(DeviceDownloadProgress progress) {
		if (progress == null
				|| (progress.isComplete() && progress.getCurrentIndex() >= progress
						.getTotal())) {
			downloadingViews.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			int downloadingTextId;
			if (progress.getState().equals(DeviceDownloadProgress.State.Downloading)) {
				downloadingTextId = progress.isForJobs() ? R.string.device_job_downloading_jobs
						: R.string.device_job_downloading_tests;
			} else {
				downloadingTextId = progress.isForJobs() ? R.string.device_job_processing_jobs
						: R.string.device_job_processing_tests;
			}
			downloadingInfo.setText(downloadingTextId);
			// The index is zero-based and is shown one-based, so index 0 of total 4 passes 1 and
			// 4.
			int currentDisplayIndex = progress.getCurrentIndex() + 1;
			// Test counters are added only while downloading jobs that carry tests; processing or
			// tests-mode progress shows just the item pair.
			if (progress.getState().equals(DeviceDownloadProgress.State.Downloading)
					&& progress.isForJobs() && progress.getTestTotal() != 0) {
				downloadingProgress.setText(getString(
						R.string.device_job_downloading_progress_with_test,
						currentDisplayIndex, progress.getTotal(),
						progress.getTestIndex(), progress.getTestTotal()));
			} else {
				downloadingProgress.setText(getString(
						R.string.device_job_downloading_progress,
						currentDisplayIndex, progress.getTotal()));
			}
			downloadingProgress.setVisibility(View.VISIBLE);
			downloadingInfo.setVisibility(View.VISIBLE);
			downloadingViews.setVisibility(View.VISIBLE);
			// Keeps the display awake while the bar is shown; the flag is cleared when the bar
			// hides.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Dispatches on which Requires interface the page implements. The first match wins, so a page
	 * implementing several interfaces gets only the earliest branch, and pages matching none are
	 * left unchanged.
	 */
	private void injectData(Fragment fragment) {
		if (fragment instanceof DeviceJobWorkerFragment.RequiresJobs) {
			getSupportActionBar().setTitle(getString(R.string.app_name));
			((DeviceJobWorkerFragment.RequiresJobs) fragment).setDeviceJobs(workerFragment
					.getDeviceJobs());
		} else if (fragment instanceof DeviceJobWorkerFragment.RequiresJobTests) {
			getSupportActionBar().setTitle(getString(R.string.app_name));
			DeviceJobWorkerFragment.RequiresJobTests requiresJobTests = (DeviceJobWorkerFragment.RequiresJobTests) fragment;
			String jobName = requiresJobTests.getJobName();
			// Looks the job up by the name the page carries, so a restored page can be given its
			// job again.
			DeviceJob deviceJob = workerFragment.getDeviceJob(jobName);
			requiresJobTests.setDeviceJobAndConnectivity(device, deviceJob, connectivity);
		} else if (fragment instanceof DeviceJobWorkerFragment.RequiresDownloads) {
			getSupportActionBar().setTitle(getString(R.string.app_name));
			((DeviceJobWorkerFragment.RequiresDownloads) fragment).setDeviceDownloads(workerFragment
					.getDeviceDownloads());
		} else if (fragment instanceof DeviceJobWorkerFragment.RequiresDownload) {
			DeviceJobWorkerFragment.RequiresDownload requiresDownload = (DeviceJobWorkerFragment.RequiresDownload) fragment;
			String downloadName = requiresDownload.getDownloadName();
			String downloadDate = requiresDownload.getDownloadDate();
			String downloadTime = requiresDownload.getDownloadTime();
			// A download is identified by its name, date and time together.
			DeviceDownload deviceDownload = workerFragment.getDeviceDownload(
					downloadName, downloadDate, downloadTime);
			requiresDownload.setDeviceDownload(deviceDownload);
		}
	}

	/**
	 * Two fixed tabs. Position 0 shows the job list or one job's tests, and position 1 shows the
	 * download list or one download's data. Which variant a tab holds follows the worker
	 * fragment's detail job or detail download.
	 */
	private class DeviceJobTabAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener {

		private static final int NUM_TABS = 2;
		private FragmentManager fragmentManager;
		/**
		 * Page last made primary; used for selection-mode and back handling.
		 */
		private MultiSelectListFragment currentFragment;

		public DeviceJobTabAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		/**
		 * Both show methods only trigger a refresh; getItemPosition then decides which page is
		 * stale.
		 */
		public void showDeviceJobListFragment() {
			notifyDataSetChanged();
		}

		public void showDeviceDownloadListFragment() {
			notifyDataSetChanged();
		}

		/**
		 * Returning POSITION_NONE makes the pager drop a page and call getItem again. For example,
		 * once a detail job is set, the job list at position 0 reports NONE and is replaced by the
		 * tests page; when the detail is cleared, the tests page becomes stale instead.
		 */
		@Override public int getItemPosition(Object object) {
			DeviceJob deviceJobForDetail = workerFragment
					.getDeviceJobForDetail();
			DeviceDownload deviceDownloadForDetail = workerFragment
					.getDeviceDownloadForDetail();

			if (object instanceof DeviceJobListFragment) {
				// Check if there was a change
				if (deviceJobForDetail != null) {
					return POSITION_NONE;
				}
				return 0;
			} else if (object instanceof DeviceJobTestListFragment) {
				// Check if there was a change
				if (deviceJobForDetail == null) {
					return POSITION_NONE;
				}
				return 0;
			} else if (object instanceof DownloadedReportsFragment) {
				// Check if there was a change
				if (deviceDownloadForDetail != null) {
					return POSITION_NONE;
				}
				return 1;
			} else if (object instanceof DownloadedDataFragment) {
				// Check if there was a change
				if (deviceDownloadForDetail == null) {
					return POSITION_NONE;
				}
				return 1;
			}
			// Pages of any other type keep the default position.
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the variant that matches the current detail state, which mirrors the checks
			// in getItemPosition.
			if (position == 0) {
				DeviceJob deviceJobForDetail = workerFragment
						.getDeviceJobForDetail();
				if (deviceJobForDetail == null) {
					DeviceJobListFragment deviceJobListFragment = new DeviceJobListFragment();
					deviceJobListFragment
							.setArguments(DeviceJobListFragment
									.createArgs(DeviceJobActivity.this.device.getDeviceId()));
					deviceJobListFragment.setDeviceJobs(workerFragment
							.getDeviceJobs());
					return deviceJobListFragment;
				}
				DeviceJobTestListFragment deviceJobTestListFragment = new DeviceJobTestListFragment();
				deviceJobTestListFragment
						.setArguments(DeviceJobTestListFragment
								.createArgs(deviceJobForDetail));
				deviceJobTestListFragment.setDeviceJobAndConnectivity(
						device, deviceJobForDetail, connectivity);
				return deviceJobTestListFragment;
			}
			DeviceDownload deviceDownloadForDetail = workerFragment
					.getDeviceDownloadForDetail();
			if (deviceDownloadForDetail == null) {
				DownloadedReportsFragment downloadedReportsFragment = new DownloadedReportsFragment();
				downloadedReportsFragment
						.setArguments(DownloadedReportsFragment
								.createArgs(DeviceJobActivity.this.device.getDeviceId()));
				downloadedReportsFragment.setDeviceDownloads(workerFragment
						.getDeviceDownloads());
				return downloadedReportsFragment;
			}
			DownloadedDataFragment downloadedDataFragment = new DownloadedDataFragment();
			downloadedDataFragment.setArguments(DownloadedDataFragment
					.createArgs(DeviceJobActivity.this.device.getDeviceId(),
							deviceDownloadForDetail.getName(),
							deviceDownloadForDetail.getDate(),
							deviceDownloadForDetail.getTime()));
			downloadedDataFragment.setDeviceDownload(deviceDownloadForDetail);
			return downloadedDataFragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container,
				int position, Object object) {
			// Every page is cast to MultiSelectListFragment, so a page of another type would throw
			// ClassCastException; data is injected each time a page becomes primary.
			currentFragment = (MultiSelectListFragment) object;
			injectData(currentFragment);
			super.setPrimaryItem(container, position, object);
		}

		/**
		 * Returns true when back was consumed. An active selection mode is ended first; failing
		 * that, a detail page with an empty back stack is closed by clearing its detail and
		 * refreshing back to the list.
		 */
		public boolean onBack() {
			boolean interceptedBack = false;
			if (currentFragment != null) {
				interceptedBack = currentFragment.finishActionModeIfActive();
			}
			if (!interceptedBack) {
				DeviceJob deviceJobForDetail = workerFragment
						.getDeviceJobForDetail();
				DeviceDownload deviceDownloadForDetail = workerFragment
						.getDeviceDownloadForDetail();
				// && binds tighter than ||, so this reads as: job detail with the tests page
				// shown, or download detail with the data page shown.
				if (deviceJobForDetail != null
						&& currentFragment instanceof DeviceJobTestListFragment
						|| deviceDownloadForDetail != null
						&& currentFragment instanceof DownloadedDataFragment) {
					if (fragmentManager.getBackStackEntryCount() == 0) {
						interceptedBack = true;
						if (currentFragment instanceof DeviceJobTestListFragment) {
							workerFragment.clearDeviceJobForDetail();
						} else {
							workerFragment.clearDeviceDownloadForDetail();
						}
						notifyDataSetChanged();
					}
				}
			}
			return interceptedBack;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 gets the reports title.
			int titleResId = position == 0 ? R.string.device_job_tab_jobs
					: R.string.device_job_tab_reports;
			return getString(titleResId);
		}

		@Override
		public int getCount() {
			return NUM_TABS;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Not required
		}

		@Override
		public void onPageSelected(int position) {
			// Leaving a tab ends any selection mode on the page last made primary.
			if (currentFragment != null) {
				currentFragment.finishActionModeIfActive();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Not required
		}

	}

}
