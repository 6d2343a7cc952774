// Stand-in for the obfuscated HTTP fetch the app imports; hands on to jsoup.
package org.a;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class c_2 {
	private final Connection connection;
	private Connection.Response response;

	private c_2(Connection connection) {
		this.connection = connection;
	}

	public static c_2 a(String url) {
		return new c_2(Jsoup.connect(url));
	}

	public c_2 a(boolean ignoreContentType) {
		connection.ignoreContentType(ignoreContentType);
		return this;
	}

	// Executes the request.
	public c_2 a() throws IOException {
		response = connection.execute();
		return this;
	}

	// The response body.
	public String e() {
		return response.body();
	}
}
