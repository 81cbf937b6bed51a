package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class ParsedLink {

	private static String NUMBER = "number";
	private static String TOKEN_KEY = "token";
	private static String VS_KEY = "vs";
	/**
	 * A link where either key is missing or empty yields no ParsedLink.
	 */
	private static String[] REQUIRED_KEYS = new String[] { NUMBER, TOKEN_KEY };

	private static final Pattern URL_PATTERN = Pattern
			.compile("\\b(http://\\S+)\\b");

	private String url;
	private String code;
	private Map<String, String> params;
	/**
	 * Not set by parse, so it stays 0 until setTimestamp is called.
	 */
	private long timestamp;

	private ParsedLink(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * Returns null for empty input, text with no link, a malformed URI or a link missing a
	 * required parameter.
	 */
	public static ParsedLink parse(String content) {
		if (StringUtils.isEmpty(content)) {
			return null;
		}
		Matcher urlMatcher = URL_PATTERN.matcher(content);
		// Only the first link in the text is considered.
		if (urlMatcher.find()) {
			String link = urlMatcher.group(0);
			try {
				ParsedLink parsed = buildLink(link);
				if (parsed != null) {
					parsed.code = link;
				}
				return parsed;
			} catch (URISyntaxException e) {
				return null;
			}
		}
		return null;
	}

	public static boolean isValid(String string) {
		return parse(string) != null;
	}

	private static ParsedLink buildLink(String url) throws URISyntaxException {
		Map<String, String> params = new HashMap<String, String>();
		URI uri = new URI(url);
		List<NameValuePair> parsedParams = URLEncodedUtils.parse(uri, "UTF-8");
		for (NameValuePair param : parsedParams) {
			// A repeated parameter name keeps its last value, since put overwrites.
			params.put(param.getName(), param.getValue());
		}
		for (String requiredKey : REQUIRED_KEYS) {
			if (StringUtils.isEmpty(params.get(requiredKey))) {
				return null;
			}
		}
		String host = uri.getHost();
		if (uri.getPort() > 0) {
			host = host + ":" + uri.getPort();
		}
		return new ParsedLink("http://" + host, params);
	}

	private String getParam(String key) {
		return this.params.get(key);
	}

	public final String getUrl() {
		return this.url;
	}

	/** The link as it was found, which parse() reads back to this invite. */
	public final String getCode() {
		return this.code;
	}

	public final String getNumber() {
		return getParam(NUMBER);
	}

	public final String getToken() {
		return getParam(TOKEN_KEY);
	}

	private String getVs() {
		return getParam(VS_KEY);
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
