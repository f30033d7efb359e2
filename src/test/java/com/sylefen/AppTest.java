/*
 * Gives each test its own stub server on a free port and points the app at it through the
 * sylefen.server property; offline and answer redirect that property, and online restores it.
 * Helpers run the main looper until asynchronous callbacks land, read the newest toast and the
 * next started activity, and query the stub server directly. Tests can therefore check what the
 * app stored on the server.
 */
package com.sylefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sun.net.httpserver.HttpServer;
import com.sylefen.stub.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the screen tests: a fresh stub server per test, the app pointed at it, user 1 logged in;
 * api() and record() read the server directly; offline() and answer() send the app's requests
 * elsewhere until online().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through server.port().
		server = StubServer.start(0);
		online();
		// 每个测试是一个新的应用，下载管理器也重新建立
		ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
		// Both ids are stored as strings through the same preferences helper the app uses.
		SchoSet.set(ContextUtil.getInstance(), "userId", "1");
		SchoSet.set(ContextUtil.getInstance(), "companyId", "1");
	}

	@After
	public void stopServer() {
		server.stop();
		// other exists only after answer() has been called; it is stopped with no delay.
		if (other != null) {
			other.stop(0);
		}
	}

	/** 请求发往桩服务器 */
	protected void online() {
		System.setProperty("sylefen.server", "http://localhost:" + server.port() + "/");
	}

	/** 断网：请求发往一个没人听的端口 */
	protected void offline() throws IOException {
		// The socket closes when the try ends, so the port it held is free with nothing listening,
		// and connections to it are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("sylefen.server", "http://localhost:" + s.getLocalPort() + "/");
		}
	}

	/** 请求发往一个对什么请求都回答 body 的服务器 */
	protected void answer(String body) throws IOException {
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// For HttpServer a length of -1 means no body, while 0 would mean chunked, so an empty
			// answer still ends at once.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
		System.setProperty("sylefen.server", "http://localhost:" + other.getAddress().getPort() + "/");
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs callbacks posted to the main thread, where the HTTP replies are
			// delivered, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			Thread.sleep(10);
		}
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected Intent nextStarted() {
		// Each call consumes one recorded start and returns null when none is left.
		return shadowOf(ContextUtil.getInstance()).getNextStartedActivity();
	}

	/** 直接问服务器，回复像 App 那样先解码 */
	protected JSONObject api(String path) throws Exception {
		// Uses the stub's own port rather than the property, so it works while the app is offline
		// or redirected.
		try (InputStream in = new URL("http://localhost:" + server.port() + "/" + path).openStream()) {
			return JSON.parseObject(StringUtil.decodeUtf8(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/** 用户 1 在班级 1 中某课程的学习记录（服务器上的） */
	protected int record(long courseItemId) throws Exception {
		// Walks the stages, then their courseItems, and returns the state of the first item with a
		// matching id; -1 means no such item exists.
		for (Object st : api("api/classes/queryTrainingClassInfo?classId=1&userId=1").getJSONObject("result").getJSONArray("stages"))
			for (Object it : ((JSONObject) st).getJSONArray("courseItems"))
				if (((JSONObject) it).getLongValue("id") == courseItemId)
					return ((JSONObject) it).getIntValue("state");
		return -1;
	}
}
