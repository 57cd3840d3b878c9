package evmevo.bianque.views;

import android.content.Intent;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends ClinicTestBase {

    @Test
    public void withNoUserTheLogoLeadsToTheGuide() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent next = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
