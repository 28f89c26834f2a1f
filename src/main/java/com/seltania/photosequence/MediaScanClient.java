/*
 * Client for a MediaScannerConnection that scans one file path with no MIME type and disconnects
 * once the scan reports back.
 */
package com.seltania.photosequence;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.seltania.utils.DebugLog;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private final String path;
		private final String mimeType;
		/**
		 * Must hold the connection before it connects, because both callbacks call through it.
		 */
		MediaScannerConnection scanner;

		public MediaScanClient(final String path) {
			this.path = path;
			mimeType = null;
		}

		public final void onMediaScannerConnected() {
			scanner.scanFile(path, mimeType);
		}

		public final void onScanCompleted(final String path, final Uri uri) {
			// A null uri means the scan failed; it is logged and the connection is still closed.
			if (uri == null) {
				DebugLog.error("PhotoSequence.AndroidUtils", "Media scanning failed for file " + path);
			}
			scanner.disconnect();
		}
	}
