package com.selnono.yisheng.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5. For a path to an existing file the file's bytes are hashed, so the same
 * image always gets the same name; any other string is hashed as UTF-8 text.
 */
public class MD5 {

	public static String md5sum(String filename) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			File file = new File(filename);
			if (file.isFile()) {
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					md.update(buffer, 0, read);
				}
				in.close();
			} else {
				md.update(filename.getBytes("UTF-8"));
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
