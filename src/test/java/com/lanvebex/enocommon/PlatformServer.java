package com.lanvebex.enocommon;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Plays the platform's HTTP services on 127.0.0.1: the registry document, which REGISTRY_URL
 * points at, lists each service given at "/<service id>" of this server.
 */
public class PlatformServer implements AutoCloseable {

	/**
	 * uri keeps the query string, for example "/space/api/items?x=1&tenant=OnPremise". body is the
	 * request body decoded as UTF-8.
	 */
	public record Request(String method, String uri, Headers headers, String body) {
	}

	/**
	 * handle runs on the server's dispatcher thread, not the test thread, so the log and the reply
	 * map are concurrent collections.
	 */
	public final List<Request> requests = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by URI path without the query; each deque holds the bodies still to be served for that
	 * path.
	 */
	private final Map<String, Deque<String>> _replies = new ConcurrentHashMap<>();
	private final HttpServer _server;

	public PlatformServer(String... pServices) throws IOException {
		// Port 0 lets the system choose a free port, which url reads back. Backlog 0 takes the
		// system default.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" receives every path.
		_server.createContext("/", this::handle);
		_server.start();
		reply("/registry", "[{\"id\":\"OnPremise\",\"services\":[" + Arrays.stream(pServices)
				.map(s -> "{\"id\":\"" + s + "\",\"url\":\"" + url("/" + s) + "\"}").collect(Collectors.joining(",")) + "]}]");
		// Set only once the server runs and the registry reply is queued, so a wrapper built after
		// the constructor finds both.
		System.setProperty("REGISTRY_URL", url("/registry"));
	}

	public String url(String pPath) {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + pPath;
	}

	/** Replies to the next requests on that path with these bodies in turn, the last one repeated. */
	public void reply(String pPath, String... pBodies) {
		// Replaces any bodies still queued for the path. With no bodies the deque is empty, peek
		// gives null, and the path answers 404.
		_replies.put(pPath, new ArrayDeque<>(List.of(pBodies)));
	}

	private void handle(HttpExchange pExchange) throws IOException {
		// getPath drops the query, so a call to "/space/api/items?x=1" uses the queue registered
		// for "/space/api/items".
		String lPath = pExchange.getRequestURI().getPath();
		String lBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Registry fetches are left out of the log, so tests counting requests see only service
		// calls.
		if (!"/registry".equals(lPath)) {
			requests.add(new Request(pExchange.getRequestMethod(), pExchange.getRequestURI().toString(),
					pExchange.getRequestHeaders(), lBody));
		}
		Deque<String> lReplies = _replies.get(lPath);
		// Polls while more than one body is left and peeks at the last one. reply("/p", "a", "b")
		// serves a, b, b, b and so on.
		String lReply = lReplies == null ? null : lReplies.size() > 1 ? lReplies.poll() : lReplies.peek();
		// Content-Length is the UTF-8 byte count of the body, not its character count.
		byte[] lOut = (lReply == null ? "no such service" : lReply).getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().add("Content-Type", "application/json");
		pExchange.getResponseHeaders().add("Content-Disposition", "inline");
		// The extra header lets tests check that only the named headers are passed on.
		pExchange.getResponseHeaders().add("X-Extra", "1");
		pExchange.sendResponseHeaders(lReply == null ? 404 : 200, lOut.length);
		// Closing the response stream completes the exchange.
		try (OutputStream lStream = pExchange.getResponseBody()) {
			lStream.write(lOut);
		}
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges in progress.
		_server.stop(0);
		// Cleared so a later test without a server does not read a dead registry URL.
		System.clearProperty("REGISTRY_URL");
	}

	/** A request mock of app.example.com:8080/space in that session. */
	public static HttpServletRequest request(HttpSession pSession) {
		HttpServletRequest lRequest = mock(HttpServletRequest.class);
		// Answers getSession(true) and getSession(false) alike with pSession, which may be null.
		when(lRequest.getSession(anyBoolean())).thenReturn(pSession);
		when(lRequest.getScheme()).thenReturn("http");
		when(lRequest.getServerName()).thenReturn("app.example.com");
		when(lRequest.getServerPort()).thenReturn(8080);
		when(lRequest.getContextPath()).thenReturn("/space");
		return lRequest;
	}

	/** A session mock that keeps its attributes. */
	public static HttpSession session() {
		Map<String, Object> lAttributes = new HashMap<>();
		HttpSession lSession = mock(HttpSession.class);
		// Reads from the map that setAttribute writes, so attributes set by the test are seen by
		// the code under test. invalidate stays a no-op that tests can verify.
		when(lSession.getAttribute(anyString())).thenAnswer(i -> lAttributes.get(i.getArgument(0)));
		doAnswer(i -> lAttributes.put(i.getArgument(0), i.getArgument(1))).when(lSession).setAttribute(anyString(), any());
		return lSession;
	}
}
