/*
 * Wraps the stream that the multipart body is written to in a counting filter. Every write then
 * goes through CountingOutputStream, which forwards the bytes and reports the running total to the
 * listener. The count covers everything the entity writes, boundaries included. Each writeTo call
 * makes a new counter, so a body written twice counts from zero both times.
 */
package com.drabezo.mobileapp.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/*
 * multipart entity that reports the number of bytes written so far to its ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	/**
	 * A null listener writes the entity without reporting progress.
	 */
	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		/**
		 * Called on the writing thread after each write, with the total number of bytes so far,
		 * not the size of the last chunk.
		 */
		void UpdateProgress(long progress);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writes straight to the wrapped stream, because FilterOutputStream's own array write
			// would call write(int) for each byte and count it a second time. The count grows only
			// after the write returns, so a write that throws is not counted.
			out.write(b, off, len);
			this.transferred += len;
			if (this.listener != null) {
				this.listener.UpdateProgress(this.transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (this.listener != null) {
				this.listener.UpdateProgress(this.transferred);
			}
		}
	}
}
