/*
 * Keeps the app's cache of downloaded audio as an Android service. One AudioCacheMap is in use at
 * a time, and downloads, saves, loads and out-of-file updates are handed by intent to the
 * FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater services. Their outcomes
 * come back as local broadcasts to four inner receivers, which update the map and re-send them as
 * AudioCache broadcasts. Maps reach those services through the static cacheMaps registry under a
 * cache file name. Status changes stamp lastChangeTime so that changed maps get saved, and an
 * active-download count holds one foreground notification until the count falls back to zero.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheMap.DeleteListener;
import com.jalreza.surah.almulk.terbaik.terlengkap.CacheItem.CacheStatus;
import com.jalreza.surah.almulk.terbaik.terlengkap.FileDeleteTask.FileDeleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
	/**
	 * Shared by every instance and keyed by cache file name. The saver is handed only
	 * a file name in its intent, so a map must be registered here under that name before it
	 * runs; the loader registers what it reads here. Created lazily and may still be null.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;

	/**
	 * Set in onCreate. Every inbound receiver and every outbound AudioCache broadcast uses this
	 * in-process bus, so none of these intents leave the app.
	 */
	LocalBroadcastManager localBroadcastManager;
	/**
	 * The map for currentFileName. loadCache and a merging LOADED reply replace it, and onDestroy
	 * sets it to null, which is why the public accessors all check for null.
	 */
	AudioCacheMap cacheMap;

	/**
	 * Each receiver is created and registered once in onCreate, then unregistered and nulled in
	 * onDestroy. The null checks in onCreate keep a second registration from happening.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Counts showForegroundNotification calls not yet balanced by decrementActiveDownloads,
	 * clamped at 0. Example: two queued downloads give 2. The first DOWNLOADED gives 1 and the
	 * notification stays; the second gives 0 and the notification is removed.
	 */
	private int activeDownloads;

	/**
	 * Keys of downloads queued here or reported DOWNLOADING and not yet finished. The set is null
	 * when empty, and isPending treats null as empty.
	 */
	private Set<String> pendingUrls;

	/**
	 * Name of the cache file the saver is writing. A matching SAVED, CANCELLED or ERROR reply
	 * clears it, and startSaver will not start a second save of the same name while it is set.
	 */
	private String savingFileName;
	/**
	 * Name of the cache file the loader is reading. loadFile will not start that name again until
	 * a CANCELLED, FILE_NOT_FOUND, ERROR or current-file LOADED reply clears it.
	 */
	private String loadingFileName;
	/**
	 * A file to load once the running save ends. Each saver reply loads it and clears it, and
	 * loadFile and LOADED also clear it when that file gets loaded.
	 */
	private String pendingFileName = "";
	/**
	 * The cache file the current map belongs to. It fills in for a missing FILENAME in SAVE_CACHE
	 * and LOAD_CACHE, is sent with each download as AUDIO_CACHE_FILENAME, and decides whether
	 * downloader and loader replies apply to the current map.
	 */
	String currentFileName = "";

	/**
	 * Wall-clock stamps compared by hasChangedSinceSave. Status changes, loads and merges set
	 * lastChangeTime; only a matching SAVED reply sets lastSaveTime. Both start at 0, so nothing
	 * counts as changed before the first stamped change.
	 */
	private long lastChangeTime;
	private long lastSaveTime;

	/**
	 * When non-null, this receives every status change after the STATUS_CHANGE broadcast has been
	 * sent.
	 */
	private StatusListener externalStatusListener;

	/**
	 * Given to every map this service creates or adopts, so that deletions the map performs itself
	 * produce a DELETED broadcast or an error message naming the path.
	 */
	private DeleteListener deleteListener = new DeleteListener() {
		@Override
		public final void onDeleted(String key, String path, boolean success) {
            if (success) {
		        broadcastDeleted(key, path);
		    }
            else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file,
                    path));
            }
		}
	};

	/**
	 * Attached as statusListener to each map in use. Stamping lastChangeTime here is what lets
	 * saveCacheIfChanged and ONLY_IF_CHANGED saves see later changes.
	 */
	private StatusListener statusBroadcaster = new StatusListener() {
		@Override
		public final void onStatusChanged(String key, CacheStatus status) {
			lastChangeTime = System.currentTimeMillis();
			broadcastStatusChange(key, status);

			if (externalStatusListener != null) {
				externalStatusListener.onStatusChanged(key, status);
			}
		}
	};

	{
		// Gives the field a map before onCreate runs. onCreate and loadCache attach the status
		// listener and may replace this map.
		cacheMap = new AudioCacheMap(getMaxCacheSize(), deleteListener);
	}

	/**
	 * Capacity handed to every AudioCacheMap built in this class.
	 */
	static int getMaxCacheSize() {
		return 1024;
	}

	/**
	 * Registers a map under a file name, or unregisters the name when the map is null; a null or
	 * empty name is ignored. The registry is made on first use as a ConcurrentHashMap, so entries
	 * can be read and written concurrently.
	 */
	public static void putCacheMap(String fileName, AudioCacheMap audioCacheMap) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<>();
			}

			if (cacheMaps != null) {
				if (audioCacheMap != null) {
					cacheMaps.put(fileName, audioCacheMap);
				}
				else {
					cacheMaps.remove(fileName);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before any registration, or when nothing is
	 * registered under the name. loadCache and the merging LOADED path both read null as "no
	 * loaded map".
	 */
	public static AudioCacheMap getCacheMap(String fileName) {
		if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
			return cacheMaps.get(fileName);
		}

		return null;
	}

	/**
	 * Persists a per-file flag in the private AudioCacheService preferences under the key
	 * notfound_ plus the name. For example, the file cache_a is stored as notfound_cache_a. apply
	 * queues the write without waiting for it.
	 */
	private static void markNotFound(Context c, String fileName) {
		if (fileName != null && fileName.length() > 0) {
			SharedPreferences sp = c.getSharedPreferences("AudioCacheService", MODE_PRIVATE);

			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();

				if (editor != null) {
					editor.putBoolean("notfound_" + fileName, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * True only when markNotFound has stored the flag for this name; an empty name or absent
	 * preferences give false. The flag is set after a merged file was folded in and deleted, or
	 * when a merge load reports FILE_NOT_FOUND.
	 */
	static boolean wasNotFound(Context c, String fileName) {
		boolean notFound = false;

		if (fileName.length() > 0) {
			SharedPreferences sp = c.getSharedPreferences("AudioCacheService", MODE_PRIVATE);

			if (sp != null) {
				notFound = sp.getBoolean("notfound_" + fileName, false);
			}
		}

		return notFound;
	}

	/**
	 * The map is registered under the name first because the saver intent carries only FILENAME.
	 * Setting savingFileName before the start makes a repeat call with the same name a no-op until
	 * a saver reply clears it. A different name still starts another save.
	 */
	private void startSaver(String fileName, AudioCacheMap audioCacheMap) {
		if (fileName != null && fileName.length() > 0 && audioCacheMap != null && !fileName.equals(savingFileName)) {
			Intent saverIntent = new Intent(this, AudioCacheSaver.class);
			putCacheMap(fileName, audioCacheMap);
			saverIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", fileName);
			savingFileName = fileName;
			ContextCompat.startForegroundService(this, saverIntent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding clients get a binder built around this service and call the AudioCacheApi
		// methods on it directly.
		return new AudioBinder<>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before the receivers below are registered and before any broadcast helper
		// runs.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Both helpers are initialised with this context before the map is used; queueDownload
		// relies on ConnectivityChecker.isConnected.
		ConnectivityChecker.init(this);
		AudioCacheMap.init(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Notification channels exist only from API 26. The id audio_cache must match the channel
		// id used in getNotificationBuilder.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The user-visible name of the channel.
			String channelName = getString(R.string.audio_manager_notification_channel);

			// Low importance, hidden on the lock screen, and no badge, lights or vibration keep
			// the progress notification quiet.
			int notificationImportance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel("audio_cache", channelName, notificationImportance);

			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);

			notificationManager.createNotificationChannel(channel);
		}

		// The initializer has already made a map, so this replaces it only when it is null or the
		// shared EMPTY map.
		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
			cacheMap = new AudioCacheMap(getMaxCacheSize(), deleteListener);
		}

		// From here on, status changes of the map drive broadcasts and the changed-since-save
		// stamp.
		cacheMap.statusListener = statusBroadcaster;

		if (downloaderReceiver == null) {
			// Downloader outcomes. FileDownloaderReceiver matches them to the current map by
			// AUDIO_CACHE_FILENAME or by key.
			IntentFilter downloaderIntentFilter = new IntentFilter("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADED");
			downloaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADING");
			downloaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.PROGRESS");
			downloaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.CANCELLED");
			downloaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.ERROR");
			downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();

			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, downloaderIntentFilter);
			}
		}

		if (saverReceiver == null) {
			// Saver replies; only a reply naming savingFileName is acted on.
			IntentFilter saverIntentFilter = new IntentFilter("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.SAVED");
			saverIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.CANCELLED");
			saverIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.ERROR");
			saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();

			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, saverIntentFilter);
				// An empty savingFileName means no save is in flight. The same rule applies to
				// loadingFileName.
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			// Loader replies, including FILE_NOT_FOUND and the replies for MERGE_AND_DELETE loads.
			IntentFilter loaderIntentFilter = new IntentFilter("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.LOADED");
			loaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			loaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.CANCELLED");
			loaderIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.ERROR");
			loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();

			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, loaderIntentFilter);
				// No load is in flight at start, so the first loadFile of any name goes through.
				loadingFileName = "";
			}
		}

		if (updaterReceiver == null) {
			// Updater replies for downloads that were recorded into a cache file other than the
			// current one.
			IntentFilter updaterIntentFilter = new IntentFilter("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.SAVED");
			updaterIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.CANCELLED");
			updaterIntentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.ERROR");
			updaterIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();

			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, updaterIntentFilter);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the action. Any action not listed falls through with no effect.
		String action = intent.getAction();

		if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.START")) {
			// Starting only keeps the service alive.
		}
		else if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.SAVE_CACHE")) {
			// A missing or empty name falls back to currentFileName. If both are empty, the null
			// or empty name reaches startSaver, which ignores it.
			String filename = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

			if (filename == null || filename.length() == 0) {
				if (currentFileName != null && currentFileName.length() > 0) {
					filename = currentFileName;
				}
			}

			// With ONLY_IF_CHANGED, the save is skipped unless a change was stamped after the last
			// successful save.
			boolean onlyIfChanged = intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ONLY_IF_CHANGED", false);

			if (!onlyIfChanged || hasChangedSinceSave()) {
				saveCache(filename);
			}
		}
		else if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

			if (fileName == null || fileName.length() == 0) {
				if (currentFileName != null && currentFileName.length() > 0) {
					fileName = currentFileName;
				}
			}
			else {
				// The LOADED reply is taken in only for the current file.
				currentFileName = fileName;
			}

			// Only the loader is started here. The map is adopted later, when a LOADED reply for
			// currentFileName calls loadCache. A name that is already loading is not started
			// again.
			loadFile(fileName);
		}
		else if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.SET_ITEM")) {
			// Accepted but not handled.
		}
		else if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.DOWNLOAD")) {
			// The key is the source URI. OVERWRITE skips reuse of a cached copy. AUTOPLAY_INTENT
			// is carried with the download and sent once it completes.
			String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY_INTENT");
			queueDownload(key, overwrite, autoplay, autoplayIntent);
		}
		else if (action.equals("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.DELETE")) {
			String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");
			deleteCachedFile(key);
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// redeliver these commands.
		return START_NOT_STICKY;
	}

	void loadFile(String fileName) {
		// The PendingIntent-free loader intent carries only FILENAME. A pendingFileName equal to
		// this name is cleared, because its load has now begun.
		if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
			Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
			loaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", fileName);
			loadingFileName = fileName;
			startService(loaderIntent);

			if (fileName.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	/**
	 * With no map registered for fileName, an empty one is registered and the loader is started.
	 * When LOADED for this file arrives, this method runs again and picks up the map registered
	 * under the name, merging in the one in use. currentFileName is set in both branches, so that
	 * LOADED reply matches in AudioCacheLoaderReceiver.
	 */
	void loadCache(String fileName, boolean mergeCurrentCache) {
		AudioCacheMap newCacheMap = getCacheMap(fileName);

		if (newCacheMap == null) {
			// The fresh empty map becomes current at once, so queries made during the load see no
			// items rather than the previous file's items.
			cacheMap = new AudioCacheMap(getMaxCacheSize(), deleteListener);
			cacheMap.statusListener = statusBroadcaster;
			putCacheMap(fileName, cacheMap);
			loadFile(fileName);
		}
		else {
			newCacheMap.deleteListener = deleteListener;
			newCacheMap.statusListener = statusBroadcaster;

			// Items of the map in use are merged into the loaded map. The merge is skipped when
			// merging is off or when both are the same object, as happens when the registered map
			// is the empty one made above.
			if (mergeCurrentCache && cacheMap != null && newCacheMap != cacheMap) {
				newCacheMap.merge(cacheMap);
			}

			cacheMap = newCacheMap;
		}

		currentFileName = fileName;
	}

	void saveCache(String fileName) {
		// Always writes the current map, whatever name is given; the name only picks where it is
		// saved.
		startSaver(fileName, cacheMap);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// Clearing savingFileName before saveCacheIfChanged lets the final save start even if
			// an earlier save of the same name never replied.
			savingFileName = "";
		}

		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}

		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}

		// A final save registers the map in cacheMaps under currentFileName, so the saver can
		// still reach it after this instance is gone.
		saveCacheIfChanged();

		if (cacheMap != null) {
			// The map may remain in the static registry, so its listeners are detached to stop it
			// calling back into this destroyed service.
			cacheMap.statusListener = null;
			cacheMap.deleteListener = null;
		}

		cacheMap = null;
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	private void saveCacheIfChanged() {
		if (hasChangedSinceSave()) {
			// Runs on destroy and when the last active download ends. An empty currentFileName
			// turns it into a no-op in startSaver.
			saveCache(currentFileName);
		}
	}

	private boolean hasChangedSinceSave() {
		// Example: a change stamped at 1000 and a SAVED reply at 1500 give false, and a later
		// change at 2000 gives true.
		return lastChangeTime > lastSaveTime;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private NotificationCompat.Builder getNotificationBuilder() {
		// Built once and reused, so text and progress set for one build carry over to the next.
		// Ongoing, alert-once and no timestamp keep repeated progress updates from re-alerting.
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
				.setContentTitle(getString(R.string.status_downloading))
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("")
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setShowWhen(false)
			;
		}

		return notificationBuilder;
	}

	private void addPending(String url) {
		// A duplicate add leaves one entry, so a key queued here and then reported DOWNLOADING is
		// still removed by a single removePending.
		if (pendingUrls == null) {
			pendingUrls = new ArraySet<>();
		}

		pendingUrls.add(url);
	}

	private void showForegroundNotification(Notification notification) {
		// Each call counts one more active download. All calls share one notification id, so the
		// single notification is updated in place.
		++activeDownloads;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Returns true when the key is already pending, when a cached file already exists and
	 * overwrite is off, or when a download was started. It returns false for a null or empty key,
	 * when there is no map, or when there is no connection.
	 */
	public boolean queueDownload(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
		boolean addedFile = false;

		// An already pending key is neither counted again nor restarted.
		if (isPending(key)) {
			addedFile = true;
		}
		else {
			// The count and the notification go up before the checks, so the decrement at the end
			// balances every path that starts nothing. Example: with no other work, an already
			// cached key moves activeDownloads from 0 to 1 and back to 0, which also saves changes
			// and removes the notification.
			showForegroundNotification(getNotificationBuilder().setContentText("").build());

			if (cacheMap != null && key != null && key.length() > 0) {
				// Without overwrite, a key marked cached whose file still exists is set READY,
				// reported as ALREADY_IN_CACHE and not fetched. A cached key whose file is gone
				// falls through to a new download.
				if (!overwrite && cacheMap.isCached(key)) {
					String path = cacheMap.getPath(key);

					if (new File(path).exists()) {
						cacheMap.setState(key, CacheStatus.READY);
						addedFile = true;
						broadcastAlreadyInCache(key, path);
					}
				}

				// A download starts only when ConnectivityChecker reports a connection; otherwise
				// nothing is queued and false is returned.
				if (!addedFile && ConnectivityChecker.isConnected()) {
					addedFile = true;
					cacheMap.setState(key, CacheStatus.QUEUED);
					// The state is QUEUED and the cache directory exists before the target path is
					// handed to the downloader.
					File cacheDir = new File(cacheMap.getDirectory());
					cacheDir.mkdirs();

					// The generated name is stored in the map before getPath is read for TO_PATH
					// below.
					String fileName = cacheMap.generateFileName(key);
					cacheMap.setFileName(key, fileName);

					Intent downloaderIntent = new Intent(this, FileDownloader.class);
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI", key);
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH", cacheMap.getPath(key));
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ACCEPT_HEADER", "audio/*");
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY", autoplay);
					// currentFileName tags the download, so replies can tell whether it belongs to
					// the map in use or must be recorded through the updater.
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUDIO_CACHE_FILENAME", currentFileName);
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TIMESTAMP", System.currentTimeMillis());

					if (autoplayIntent != null) {
						downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
					}

					// The downloader always gets OVERWRITE false. The overwrite argument only
					// decides, above, whether an existing cached copy is reused.
					downloaderIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.OVERWRITE", false);
					ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
					unacceptableMimeTypes.add("text/html");
					downloaderIntent.putStringArrayListExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
					startService(downloaderIntent);
					// The key is marked pending after the service start, so the check below keeps
					// the count for this download.
					addPending(key);
				}
			}

			// Nothing was started, so the count and the notification are taken back.
			if (!isPending(key)) {
				decrementActiveDownloads();
			}
		}

		return addedFile;
	}

	boolean isPending(String key) {
		return pendingUrls != null && key != null && pendingUrls.contains(key);
	}

	public boolean downloadFile(String key) {
		// A plain download with no overwrite and no autoplay.
		return queueDownload(key, false, false, null);
	}

	public boolean deleteCachedFile(final String key) {
		boolean deleted = false;

		// Returns true only when the key is marked cached. true also comes back before any file
		// deletion has finished, and when the path is empty.
		if (cacheMap != null && key != null && key.length() > 0 && cacheMap.isCached(key)) {
			final String path = cacheMap.getPath(key);
			// The delete may finish after onDestroy has dropped cacheMap, or after another map
			// has been loaded, so its result goes to the map the file belongs to.
			final AudioCacheMap deletingMap = cacheMap;

			if (path != null && path.length() > 0) {
				// An existing file is deleted through FileDeleteTask. Its callback either clears
				// the cached flag, sets READY and broadcasts DELETED, or broadcasts an error
				// naming the path.
				if (new File(path).exists()) {
                      FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteCallback() {

                            @Override
                             public void onComplete(boolean result) {
                                 if (result) {
                                     deletingMap.setCached(key, false);
                                     deletingMap.setState(key, CacheStatus.READY);
                                     broadcastDeleted(key, path);
                                 }
                                 else {
                                     broadcastErrorMessage(key, getString(R.string.unable_to_delete_file,
                              path));
                                 }
                               }
                           });

                          deleteTask.execute(path);
				}
				else {
					// A file that is already missing just has its flags cleared, with no
					// broadcast.
					cacheMap.setCached(key, false);
					cacheMap.setState(key, CacheStatus.READY);
				}
			}

			deleted = true;
		}

		return deleted;
	}

	public void setItemKeep(String key, boolean keep) {
		// The keep flag is written straight into the item's cached flag. This setter and the three
		// below do nothing once onDestroy has nulled the map.
		if (cacheMap != null) {
			cacheMap.setCached(key, keep);
		}
	}

	public void setItemSize(String key, int size) {
		if (cacheMap != null) {
			cacheMap.setSize(key, size);
		}
	}

	public void setItemStateAt(String key, int position, CacheStatus status) {
		if (cacheMap != null) {
			cacheMap.setStateAt(key, position, status);
		}
	}

	public void setItemState(String key, CacheStatus status) {
		if (cacheMap != null) {
			cacheMap.setState(key, status);
		}
	}

	public String getCacheDirectory() {
		// This getter and the ones below return empty values when no map is in use: an empty path,
		// CacheItem.empty() or false.
		return cacheMap != null ? cacheMap.getDirectory() : "";
	}

	public CacheItem getItem(String key) {
		return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
	}

	public boolean hasItem(String key) {
		return cacheMap != null ? cacheMap.contains(key) : false;
	}

	public boolean isItemCached(String key) {
		return cacheMap != null ? cacheMap.isCached(key) : false;
	}

	public String getItemPath(String key) {
		return cacheMap != null ? cacheMap.getPath(key) : "";
	}

	public String getItemTempPath(String key) {
		return cacheMap != null ? cacheMap.getTempPath(key) : "";
	}

	/**
	 * The path in the cache directory of a file named as in CacheItem.fileName.
	 */
	@Override
	public String getFilePath(String fileName) {
		return new File(getCacheDirectory(), fileName).getPath();
	}

	/**
	 * Stores the playback position in milliseconds of a track the cache holds.
	 */
	@Override
	public void setPlaybackPosition(String uri, int ms) {
		// Keys not in the map are ignored. The current status is passed back, so only the stored
		// position changes.
		if (cacheMap != null && cacheMap.contains(uri)) {
			cacheMap.setStateAt(uri, ms, cacheMap.getStatus(uri));
		}
	}

	/**
	 * Applies downloader outcomes to the current map. A reply counts when its AUDIO_CACHE_FILENAME
	 * matches currentFileName or its key is already in the map; other replies only reach the
	 * updater path in DOWNLOADED.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cacheFileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUDIO_CACHE_FILENAME");
			// False when the tag is missing or when the current file has changed since the
			// download was queued.
			boolean isCurrentFile = (cacheFileName != null && cacheFileName.equals(currentFileName));

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");

				if (key != null && key.length() > 0) {
					// A DOWNLOADING report also marks the key pending, so its later DOWNLOADED,
					// CANCELLED or ERROR reply lowers the active count.
					if (isCurrentFile || cacheMap.contains(key)) {
						String to = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH");
						cacheMap.setState(key, CacheStatus.DOWNLOADING);
						addPending(key);
						broadcastDownloading(key, to);
					}
				}
			}

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");

				if (key != null && key.length() > 0) {
					boolean decrementActiveCount;

					if (isCurrentFile || cacheMap.contains(key)) {
						String to = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH");
						// The map marks the key cached and DOWNLOADED, and the optional autoplay
						// intent fires before the DOWNLOADED broadcast goes out.
						cacheMap.setCached(key, true);
						cacheMap.setState(key, CacheStatus.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY", false);

						if (autoplay) {
							PendingIntent autoplayIntent = intent.getParcelableExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY_INTENT");

							if (autoplayIntent != null) {
								try {
									autoplayIntent.send();
								}
								catch (PendingIntent.CanceledException e) {
									// The autoplay target is gone; nothing to do.
								}
							}
						}

						// The count drops only for the current file or a tracked key. Pending is
						// read before removePending clears it.
						decrementActiveCount = isCurrentFile || isPending(key);
						removePending(key);
						broadcastDownloaded(key, to);

						if (decrementActiveCount) {
							decrementActiveDownloads();
						}
					}

					// Runs for any reply not tagged with the current file, including one whose key
					// was also updated above. It needs the tag, the key and the target path.
					if (!isCurrentFile) {
						String to = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH");

						if (cacheFileName != null && cacheFileName.length() > 0 && key.length() > 0 && to != null && to.length() > 0) {
							// Let the updater record the download in the cache file it belongs to
							Intent updateIntent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);

							if (intent != null) {
								// All downloader extras, AUTOPLAY and AUTOPLAY_INTENT among them,
								// are copied before the three updater extras are set.
								updateIntent.putExtras(intent.getExtras());
							}

							updateIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUDIO_CACHE_FILENAME", cacheFileName);
							updateIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.KEY", key);
							updateIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PATH", to);

							ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
						}
					}
				}
			}

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");

				if (key != null && key.length() > 0) {
					if (isCurrentFile || cacheMap.contains(key)) {
						long bytesDownloaded = intent.getLongExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PROGRESS_BYTES", 0);
						long bytesTotal = intent.getLongExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TOTAL_BYTES", 0);
						String toPath = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH");
						String fileName = "";

						if (toPath != null) {
							// The shown name is the part after the last slash or, if there is
							// none, after the last backslash; with neither, the whole path is
							// used. Example: /cache/a1.mp3 is shown as a1.mp3.
							int i = toPath.lastIndexOf('/');

							if (i < 0) {
								i = toPath.lastIndexOf('\\');
							}

							fileName = toPath;

							if (i >= 0) {
								fileName = toPath.substring(i + 1);
							}
						}

						// The shared builder keeps this text and progress, and the notification is
						// updated in place under the foreground id. Missing byte extras default to
						// 0.
						Notification notification = getNotificationBuilder()
							.setContentText(fileName)
							.setProgress((int) bytesTotal, (int) bytesDownloaded, false).build();
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");

				if (key != null && key.length() > 0) {
					if (isCurrentFile || cacheMap.contains(key)) {
						cacheMap.setState(key, CacheStatus.CANCELLED);
						// Same counting rule as DOWNLOADED: the count drops only for the current
						// file or a pending key.
						boolean decrementActiveCount = isCurrentFile || isPending(key);
						removePending(key);

						if (decrementActiveCount) {
							decrementActiveDownloads();
						}
					}
				}
			}

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI");

				if (key != null && key.length() > 0) {
					if (isCurrentFile || cacheMap.contains(key)) {
						cacheMap.setState(key, CacheStatus.ERROR);
						String errorMessage = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE");

						// A missing or empty message gives the generic error broadcast, which
						// carries an empty FILE.
						if (errorMessage == null || errorMessage.length() <= 0) {
							broadcastError();
						}
						else {
							// The message travels in ERROR_MESSAGE and the key in FILE, as
							// broadcastErrorMessage sends them
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.ERROR");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE", errorMessage);
							errorIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILE", key);
							localBroadcastManager.sendBroadcast(errorIntent);
						}

						boolean decrementActiveCount = isCurrentFile || isPending(key);
						removePending(key);

						if (decrementActiveCount) {
							decrementActiveDownloads();
						}
					}
				}
			}
		}
	}

	private void decrementActiveDownloads() {
		// The clamp stops surplus replies from pushing the count below zero. At 0, a changed map
		// is saved and stopForeground(true) removes the notification too.
		--activeDownloads;

		if (activeDownloads <= 0) {
			activeDownloads = 0;
			saveCacheIfChanged();
			stopForeground(true);
		}
	}

	private void removePending(String key) {
		if (pendingUrls != null) {
			// The set is dropped when it becomes empty, so isPending's null check serves as the
			// empty test.
			pendingUrls.remove(key);

			if (pendingUrls.isEmpty()) {
				pendingUrls = null;
			}
		}
	}

	/**
	 * Replies naming a file other than savingFileName are ignored. Each matching outcome clears
	 * savingFileName so the next save can start, and then starts any load waiting in
	 * pendingFileName.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				if (fileName != null && fileName.equals(savingFileName)) {
					// Only a successful save moves lastSaveTime. After CANCELLED or ERROR the map
					// still counts as changed, so the next saveCacheIfChanged tries again.
					lastSaveTime = System.currentTimeMillis();
					broadcastSaved(fileName);
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						// loadFile clears pendingFileName itself when it starts a load. The
						// assignment after it covers a load that was refused because that name was
						// already loading.
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastCancelled(fileName);
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				if (fileName != null && fileName.length() > 0) {
					// A merge load folds another cache file into the current map. It applies only
					// to a file other than the current one whose map has been registered.
					if (intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.MERGE_AND_DELETE", false)) {
						boolean handled = false;

						if (!fileName.equals(currentFileName)) {
							AudioCacheMap audioCacheMap = getCacheMap(fileName);

							if (audioCacheMap != null) {
								if (audioCacheMap != null) {
									audioCacheMap.deleteListener = deleteListener;
									audioCacheMap.statusListener = statusBroadcaster;

									// The loaded map becomes current with the previous map's items
									// merged in. It is registered under the current name rather
									// than its own, so getCacheMap for currentFileName returns it.
									if (audioCacheMap != cacheMap && cacheMap != null) {
										audioCacheMap.merge(cacheMap);
									}

									cacheMap = audioCacheMap;
									putCacheMap(currentFileName, cacheMap);
								}

								// The source file lives in the app's private files directory and
								// is deleted through FileDeleteTask with a callback that ignores
								// the result.
								File file = getFileStreamPath(fileName);
								final String path = file.getAbsolutePath();

								if (file.exists()) {
									FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteCallback() {
										@Override
										public void onComplete(boolean result) {
											// Nothing to report for the merged file.
										}
									});

									deleteTask.execute(path);
								}

								// From now on wasNotFound reports true for the merged file, and
								// its registry entry is dropped.
								markNotFound(AudioCacheService.this, fileName);

								if (cacheMaps != null) {
									cacheMaps.remove(fileName);
								}

								handled = true;
							}
						}

						if (handled) {
							// Stamping a change makes the next changed-only save write the merged
							// map. A merge that found no registered map sends no LOADED.
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
						}
					}
					else if (fileName.equals(currentFileName)) {
						// A normal LOADED applies only to currentFileName; loadCache adopts the
						// registered map and merges the previous one into it. A reply for any
						// other name is dropped and leaves loadingFileName set.
						loadCache(fileName, true);
						if (fileName.equals(pendingFileName)) {
							pendingFileName = "";
						}

						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(fileName);
						loadingFileName = "";
					}
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				// Only the load in flight is reported as cancelled.
				if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					loadingFileName = "";
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				// For a merge load, a missing file is only recorded through markNotFound, with no
				// broadcast. Otherwise it is reported as a generic error, but only if it is the
				// load in flight.
				if (intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.MERGE_AND_DELETE", false)) {
					markNotFound(AudioCacheService.this, fileName);
				}
				else if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastError();
					loadingFileName = "";
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");

				// Errors of merge loads are ignored. Other errors are reported only for the load
				// in flight.
				if (!intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.MERGE_AND_DELETE", false)) {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Handles replies from the updater for downloads recorded into another cache file.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.KEY");

				if (key != null && key.length() > 0) {
					String filePath = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY", false);

					// Autoplay fires only when the reply carries AUTOPLAY true together with a
					// PendingIntent.
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY_INTENT");

						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							}
							catch (PendingIntent.CanceledException e) {
								// The autoplay target is gone; nothing to do.
							}
						}
					}

					// If DOWNLOADED already took the key out of pending, only the DOWNLOADED
					// broadcast is sent. A key still pending is also removed and lowers the active
					// count.
					if (isPending(key)) {
						removePending(key);
						broadcastDownloaded(key, filePath);
						decrementActiveDownloads();
					}
					else {
						broadcastDownloaded(key, filePath);
					}
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.KEY");

				if (key != null && key.length() > 0) {
					// Cancel and error only settle the count for a pending key; nothing is
					// broadcast.
					if (isPending(key)) {
						removePending(key);
						decrementActiveDownloads();
					}
				}
			}
			else if ("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.KEY");

				if (key != null && key.length() > 0) {
					if (isPending(key)) {
						removePending(key);
						decrementActiveDownloads();
					}
				}
			}
		}
	}

	/**
	 * DOWNLOADED, ALREADY_IN_CACHE, DOWNLOADING and DELETED all carry the key in FROM_URI and the
	 * path in TO_PATH.
	 */
	void broadcastDownloaded(String key, String to) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.DOWNLOADED");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI", key);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH", to);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	private void broadcastStatusChange(String key, CacheStatus status) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.STATUS_CHANGE");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum constant name, and the key goes in FILE, the same extra
		// the error broadcasts use.
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.STATUS", status.name());
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILE", key);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	private void broadcastAlreadyInCache(String key, String path) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI", key);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	private void broadcastDownloading(String key, String path) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.DOWNLOADING");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI", key);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	void broadcastDeleted(String key, String path) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.DELETED");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI", key);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	/**
	 * LOADED, SAVED and CANCELLED carry only the cache file name in FILENAME.
	 */
	void broadcastLoaded(String fileName) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.LOADED");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	private void broadcastSaved(String fileName) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.SAVED");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	void broadcastCancelled(String fileName) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.CANCELLED");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	/**
	 * The generic error has an empty FILE and no ERROR_MESSAGE, which sets it apart from
	 * broadcastErrorMessage.
	 */
	void broadcastError() {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.ERROR");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILE", "");
		localBroadcastManager.sendBroadcast(statusIntent);
	}

	void broadcastErrorMessage(String key, String errorMessage) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.broadcast.ERROR");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE", errorMessage);
		statusIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILE", key);
		localBroadcastManager.sendBroadcast(statusIntent);
	}
}
