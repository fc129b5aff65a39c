package com.lorvitia.smalllovely.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONParsor {

	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public static String jsonParsorForFXXXX(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
