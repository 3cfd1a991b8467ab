package at.DS.mobilecis;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void freshStartShowsLogin() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        assertTrue(app.top() instanceof Login);
        assertTrue(app.stack.get(0).get() instanceof MainActivity);
    }
}
