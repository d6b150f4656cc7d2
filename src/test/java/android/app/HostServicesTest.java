package android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/** The host wiring the start and the tests rely on: the app finds "zuisecurity" as the OS serves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostServicesTest {

    @Test
    public void securityServiceAnswersThroughServiceManager() throws Exception {
        HostServices.register(RuntimeEnvironment.getApplication(), ShadowServiceManager::addBinderService);

        IZuiSecurityService service =
                IZuiSecurityService.Stub.asInterface(ServiceManager.getService("zuisecurity"));
        assertNotNull(service);
        service.addProtectedApp(Arrays.asList(new ULockAppInfo("com.example.mail", 0)));
        assertTrue(service.isProtectedApp(new ULockAppInfo("com.example.mail", 0)));
        assertFalse(service.isProtectedApp(new ULockAppInfo("com.example.mail", 10)));
    }
}
