/*
 * Checks Splash routing: with nobody logged in it finishes and starts MainActivity, and after
 * logIn it starts PickOrder.
 */
package panorama.alqassim.intshardeliveryagent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppScreens {

    @Test
    public void logged_out_opens_login_and_logged_in_opens_orders() throws Exception {
        assertTrue(open(Splash.class).isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        logIn("0500000001");
        open(Splash.class);
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());
    }
}
