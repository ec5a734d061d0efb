// Stand-in for the device's launcher: starts the app in Robolectric as Android would (the
// Application from the manifest, then the activity that the launcher intent resolves to), lets
// it run until the main screen shows its adverts, and writes a PNG of each screen it reaches
// under target/screens. On a first run it presses the guide's button, as a person would.
// Conscrypt is OFF, as in the tests: the stand-in server speaks HTTPS on the JDK's own TLS.
// Run: see README.md (the stand-in server is started here too).
package standin.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;
import teldemex.app.shenmaapp.R;

@RunWith(HostRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity lead = Host.launch(launcher);
        Host.settle();
        System.out.println("screen: " + Host.screenshot(lead, "1-start"));
        ViewPager guide = lead.findViewById(R.id.vp_lead);
        if (guide.getAdapter() != null) {
            // A first run: swipe to the guide's last page and press its button.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            Host.settle();
            System.out.println("screen: " + Host.screenshot(lead, "1-guide-last"));
            ((Button) lead.findViewById(R.id.btn_lead_experience)).performClick();
        }
        Host.await("the main screen", 10, lead::isFinishing);
        Activity main = Host.launchNext();
        Host.await("the adverts", 30, () -> ((ImageView) main.findViewById(R.id.iv_ad1)).getDrawable() != null);
        // Picasso fades the pictures in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("screen: " + Host.screenshot(main, "2-main"));
    }
}
