/*
 * Launches the app from its launcher intent and captures the first screen after the welcome
 * screen. It waits for welcome to finish, lays the next screen out at 720 by 1280 and draws it
 * into a bitmap of that size. The bitmap is saved as a PNG, and the screen's name and texts are
 * printed.
 */
package com.mellerex.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches the app from its launcher intent, follows it to the
 * first screen a new user reaches, prints that screen's visible texts and leaves its picture in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity welcome = launch();
		waitFor("the welcome screen to move on", () -> welcome.isFinishing());
		Activity screen = next(welcome);
		idle();
		View root = screen.getWindow().getDecorView();
		// Lays out the decor view at a fixed 720 by 1280, matching the bitmap, so it has a size to
		// draw at.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// Creates the target directory if it is missing, so the stream can open.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
