package com.app.dashboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test code, named in robolectric.properties: Google Play's signature over a purchase, as the billing library checks
 * it. A purchase signed by MembershipTest's Play store stand-in passes; any other is checked by the library as it is
 * (the app's placeholder key verifies none).
 */
@Implements(className = "com.anjlab.android.iab.v3.Security", isInAndroidSdk = false)
public class PlayStoreSignature {

    static final String SIGNATURE = "signed-by-the-test-play-store";

    @Implementation
    protected static boolean verifyPurchase(String productId, String key, String data, String signature) throws Exception {
        if (SIGNATURE.equals(signature)) return true;
        return Shadow.directlyOn(PlayStoreSignature.class.getClassLoader().loadClass("com.anjlab.android.iab.v3.Security"),
                "verifyPurchase", ClassParameter.from(String.class, productId), ClassParameter.from(String.class, key),
                ClassParameter.from(String.class, data), ClassParameter.from(String.class, signature));
    }
}
