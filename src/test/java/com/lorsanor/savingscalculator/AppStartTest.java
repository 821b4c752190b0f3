/*
 * Starts the splash activity, checks it forwards to the main activity and finishes, then starts
 * the main activity with that intent and checks its first page and title. Finally it draws the
 * window into a bitmap and saves it as a PNG.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the launcher opens the main screen in savings mode. Also the README's start command: it
 * writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensSavingsForm() throws Exception {
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        Intent next = nextStarted(splash);
        // The intent is only recorded; the main activity is started by hand with it below.
        assertEquals(CmmMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CmmMainActivity main = start(CmmMainActivity.class, next);
        assertTrue(main.pagerAdapter.getFragmentAt(0) instanceof LoanFormFragment);
        assertEquals(main.getString(R.string.savings_calculator), main.getSupportActionBar().getTitle());

        View v = main.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels; the relative path needs a target
        // directory in the working directory, or FileOutputStream throws.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/main-screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
