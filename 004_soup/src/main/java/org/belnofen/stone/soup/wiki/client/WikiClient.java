package org.belnofen.stone.soup.wiki.client;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * A client of a wiki at a URL (such as "http://127.0.0.1:8181"). Files are PUT into a page, so
 * page "/Main" and file "shot.png" give url + "/Main/shot.png".
 */
public class WikiClient {

	private String url;
	private String userId;
	private String password;

	/**
	 * With a null user id the requests carry no credentials.
	 */
	public WikiClient(String url, String userId, String password) {
		this.url = url;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * @return true when the wiki took the file (a 2xx answer), false on any other answer or when
	 *         the wiki could not be reached
	 */
	public boolean uploadFile(String pageName, String fileName, WikiFileWriter writer) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + getPutPath(pageName, fileName))
					.openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			if (userId != null) {
				String credentials = userId + ":" + password;
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
			}
			// The body is buffered until it is closed, so the request is sent with its length.
			try {
				OutputStream outStream = connection.getOutputStream();
				try {
					writer.writeFileTo(outStream);
				} finally {
					outStream.close();
				}
				int code = connection.getResponseCode();
				return code >= 200 && code < 300;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The path a file is PUT to in a page: page "/Main" (or "/Main/") and file "my shot.png" give
	 * "/Main/my%20shot.png".
	 */
	public static String getPutPath(String pageName, String fileName) throws UnsupportedEncodingException {
		String path = pageName;
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
