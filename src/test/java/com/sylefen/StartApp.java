/*
 * Starts the stub server on the chosen port, then runs the nested Run class through JUnitCore so
 * that Robolectric sets up an Android environment for GuideActivity. The screen's text goes to
 * stdout and the traces of any failures go to stderr. The exit code is 0 only when the run passed.
 */
package com.sylefen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README 的启动类：起 stubs/server（默认端口 8088，参数可另给），
 * 在 Robolectric 中启动 GuideActivity，打印其屏幕上的文字。
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// App 从系统属性 sylefen.server 读服务器地址
		System.setProperty("sylefen.server", "http://localhost:" + port + "/");
		StubServer server = StubServer.start(port);
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void show() {
			Activity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
			print(a.findViewById(android.R.id.content));
		}

		private static void print(View v) {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// Empty text falls back to the hint, so input fields print their prompt; Buttons
				// and EditTexts count as TextViews here.
				CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
				if (s != null) {
					System.out.println(s);
				}
			} else if (v instanceof ViewGroup) {
				// Goes depth-first over the children in order, so lines follow layout order; views
				// of any other kind print nothing.
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}
	}
}
