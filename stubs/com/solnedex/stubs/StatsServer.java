package com.solnedex.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the statistics service, which can't be had here: an HTTP server on 127.0.0.1 at a
 * free port that keeps the raw query of every POST to /stats/api/v1/execution and answers 200.
 */
public class StatsServer {

	/** The raw queries in the order they arrived. */
	public final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
	private final HttpServer server;

	public StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/stats/api/v1/execution", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestMethod().equals("POST"))
					queries.add(exchange.getRequestURI().getRawQuery());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/** The service's URL, for the setting enginelight.stats.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/stats/api/v1/execution?";
	}

	public void stop() {
		server.stop(0);
	}

}
