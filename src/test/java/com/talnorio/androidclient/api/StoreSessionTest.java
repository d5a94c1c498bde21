package com.talnorio.androidclient.api;

import static com.talnorio.androidclient.api.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.talnorio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import unnamed.AppData;
import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.EmployeeListResponse;
import unnamed.EmployeeApi;
import unnamed.EmployeeStatus;

/**
 * Store info and a PIN session through the app's API classes, as the sign-in screens call them:
 * the store that sign-in selected, the employee found by PIN among the employees the server sent,
 * a clock-in that gives the session id, the session info that reads the clock-in back, and a
 * clock-out with declared tips after which the session info reads the employee clocked out.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSessionTest {
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void storeInfoPinSessionAndClockOut() throws Exception {
        TestBackend.signInAndSyncStore();
        AppData appData = talnorio.getInstance().getAppComponent();
        assertEquals(6001L, (long) appData.getMerchantData().currentStore().getStoreId());
        assertEquals("Corner Cafe", appData.getMerchantData().currentStore().getBusinessName());

        assertTrue(call(EmployeeListResponse.class, EmployeeApi::getAllEmployees).body().isResponseOK());
        Employee employee = appData.findEmployeeByPin("123456");
        assertEquals(7001L, (long) employee.getId());
        appData.setCurrentEmployee(employee);

        assertTrue(call(BaseResponse.class, cb -> AuthenticationApi.recordUserSession(0, true, cb)).body().isResponseOK());
        assertTrue(appData.getServerUsid() > 0);
        EmployeeStatus status = call(EmployeeStatus.class, cb -> AuthenticationApi.getUserSessionInfo(false, cb)).body();
        assertTrue(status.isClockedIn());
        assertTrue(employee.isClockedIn());

        assertTrue(call(BaseResponse.class, cb -> AuthenticationApi.clockOut("123456", new BigDecimal("4.50"), cb)).body().isResponseOK());
        assertFalse(call(EmployeeStatus.class, cb -> AuthenticationApi.getUserSessionInfo(true, cb)).body().isClockedIn());
    }
}
