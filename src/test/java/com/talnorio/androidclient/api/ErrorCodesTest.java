package com.talnorio.androidclient.api;

import static com.talnorio.androidclient.api.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnorio.androidclient.model.employee.Employee;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import unnamed.AddCategoryResponse;
import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.EmployeeApi;
import unnamed.LoginResponse;
import unnamed.StatusResponse;

/**
 * The refusals that the app's screens tell apart, through the same API classes and read as those
 * screens read them: a wrong password (2005, attempts left after the dash), a PIN that another
 * employee has (2010), a wrong old password (2037) and a clock-out with open orders (3075, "text:
 * count,amount").
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void refusalsCarryTheCodesTheScreensRead() throws Exception {
        StatusResponse login = call(LoginResponse.class, cb -> AuthenticationApi.signInMerchant("owner@example.com", "wrong", cb)).body().getResponseCode();
        assertEquals(2005, (int) login.getStatusCode());
        assertEquals("4", login.getMessage().substring(login.getMessage().indexOf("-") + 2));

        TestBackend.signInAndSyncStore();
        Employee clerk = new Employee();
        clerk.setUserFirstName("Sam");
        clerk.setUserLastName("Clerk");
        clerk.setAccessPin("123456");
        assertEquals(2010, (int) call(AddCategoryResponse.class, cb -> EmployeeApi.addEmployee(clerk, cb)).body().getResponseCode().getStatusCode());

        assertEquals(2037, (int) call(BaseResponse.class, cb -> AuthenticationApi.changePasswordForEmployee("wrong", "Password2", cb))
                .body().getResponseCode().getStatusCode());

        // clocked in with an open order of 3.75 + 8.25% tax
        assertTrue(call(BaseResponse.class, cb -> AuthenticationApi.recordUserSession(0, true, cb)).body().isResponseOK());
        server.saveNewOrder(4002L);
        StatusResponse clockOut = call(BaseResponse.class, cb -> AuthenticationApi.clockOut("123456", BigDecimal.ZERO, cb)).body().getResponseCode();
        assertEquals(3075, (int) clockOut.getStatusCode());
        String[] values = clockOut.getDescription().split(":")[1].split(",");
        assertEquals("1", values[0]);
        assertEquals("4.06", values[1]);
    }
}
