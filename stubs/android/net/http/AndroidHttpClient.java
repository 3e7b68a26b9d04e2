// Stand-in for the legacy android.net.http.AndroidHttpClient (not in android-all 15, not served):
// only getUngzippedContent, which gunzips an entity sent with Content-Encoding gzip.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class AndroidHttpClient {
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream content = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (content != null && encoding != null && encoding.getValue().contains("gzip")) {
			return new GZIPInputStream(content);
		}
		return content;
	}
}
