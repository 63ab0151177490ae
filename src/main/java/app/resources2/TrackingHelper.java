/*
 * Static switches that turn LogHelper logging off on start and back on on stop; the MainAndApps
 * pair does the same for recording as well.
 */
package app.resources2;

import app.util.LogHelper;

public class TrackingHelper {
	public static void startMainAndApps() {
		LogHelper.disableLogging();
		LogHelper.disableRecording();
	}

	public static void stopMainAndApps() {
		LogHelper.enableLogging();
		LogHelper.enableRecording();
	}

	public static void startMainOnly() {
		LogHelper.disableLogging();
	}

	public static void stopMainOnly() {
		LogHelper.enableLogging();
	}
}
