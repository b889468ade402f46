package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;

import com.prirovo.leprogres.api.APIConstants.NewsApiTypes;
import com.prirovo.leprogres.api.VerifyPurchaseHandler;
import com.prirovo.leprogres.model.TimeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in and out, the forgotten password, and the purchase answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostTest {

    @Test
    public void purchaseAnswerGivesItsExpiry() throws Exception {
        VerifyPurchaseHandler handler = new VerifyPurchaseHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.NONE);
        assertEquals(1767225600000L, ((TimeResponse) handler.parseAndReturn("{\"expiryTimeMillis\":\"1767225600000\"}")).getTime());
        assertEquals(0L, ((TimeResponse) handler.parseAndReturn("{}")).getTime());
    }
}
