/*
 * Checks that the improve-info page finishes when either its return button or its skip title
 * button is clicked.
 */
package teldemex.app.foreground.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.shenmaapp.R;

/** The improve-info page. */
public class ImproveUserInfoTest extends AppTest {

    @Test
    public void improveInfoPageClosesOnReturnAndOnSkip() {
        // Each button gets its own freshly launched page, so the second check does not see the
        // finish caused by the first click.
        for (int button : new int[]{R.id.tv_improve_title_return, R.id.tv_improve_title_skip}) {
            Activity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ImproveUserInfoActivity.class));
            click(page, button);
            assertTrue(page.isFinishing());
        }
    }
}
