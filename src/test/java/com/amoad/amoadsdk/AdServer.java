/*
 * An HTTP server on the host, port and path of amoadsdk_wall_server_url. It answers each request
 * with the file under stubs/adserver named by the path after the base path, or sends settings in
 * place of param.txt when that field is set. Every request URI, query included, is appended to
 * requests so tests can check calls made from other threads.
 */
package com.amoad.amoadsdk;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in ad server for the tests: serves stubs/adserver at string amoadsdk_wall_server_url. */
class AdServer {

	/**
	 * The handler thread appends while test threads read, which the copy-on-write list allows
	 * without locking.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Served in place of param.txt when set. */
	String settings;
	private final HttpServer server;

	AdServer() throws IOException {
		URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.amoadsdk_wall_server_url));
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath(), exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// With base path "/amoad/", a request for /amoad/click.txt?appKey=key gives
			// "click.txt"; the query plays no part in choosing the file.
			String name = exchange.getRequestURI().getPath().substring(base.getPath().length());
			Path file = Paths.get("stubs/adserver", name);
			byte[] body = settings != null && name.equals("param.txt") ? settings.getBytes(StandardCharsets.UTF_8)
					: Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			// A missing file gets 404 with length -1, which means no body is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	void stop() {
		// A delay of 0 stops at once, without waiting for exchanges still in progress.
		server.stop(0);
	}
}
