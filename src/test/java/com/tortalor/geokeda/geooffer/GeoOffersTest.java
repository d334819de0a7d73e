/*
 * Drives the geo-offers screens through the real activities under Robolectric. Each test logs in,
 * opens the offers grid from the main menu, taps a cell and checks the detail activity it starts.
 * One test follows an offer with a coupon code to its outside link. The other follows a printable
 * offer to the full-size image viewer. Texts are read from the views actually on screen, so the
 * checks cover what the grid filters out as well as what it shows.
 */
package com.tortalor.geokeda.geooffer;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGeoOfferDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.content.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GeoOffersTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void gridOfOffersOpensDetailWithCouponCodeAndLink() {
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_geooffers));
        // las dos ofertas vigentes de granada; la de madrid no sale
        assertTrue(waitForText(main, "10% en zapatillas"));
        // The texts are gathered only after the wait for the first title succeeds, so the
        // absent-title check runs against a loaded grid, not an empty one.
        List<String> texts = Host.visibleTexts(main);
        assertTrue(texts.contains("Segunda caña gratis"));
        assertFalse(texts.contains("Alquiler 2x1"));

        View cell = Host.findByText(main.getWindow().getDecorView(), "10% en zapatillas");
        // findByText returns the text view itself, so the loop climbs to the first ancestor with a
        // click listener, which is the grid cell; if no ancestor has one, the cast of the window's
        // non-View root parent throws and the test fails.
        while (!cell.hasOnClickListeners())
            cell = (View) cell.getParent();
        cell.performClick();
        Activity detail = Host.followStartedActivity(5000);
        assertTrue(detail instanceof ActivityGeoOfferDetail);
        texts = Host.visibleTexts(detail);
        assertTrue(texts.contains("Deportes Sierra"));
        assertTrue(texts.contains("SIERRA10"));

        detail.findViewById(R.id.offerLinkBT).performClick();
        // getNextStartedActivity takes the intent the link button fired off the queue; it is a
        // VIEW intent for a web address rather than an app screen, so only its action and data are
        // compared.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://deportes.example.org/cupon", link.getDataString());
    }

    @Test
    public void printableOfferOpensItsCouponFullSize() {
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_geooffers));
        assertTrue(waitForText(main, "Segunda caña gratis"));
        View cell = Host.findByText(main.getWindow().getDecorView(), "Segunda caña gratis");
        while (!cell.hasOnClickListeners())
            cell = (View) cell.getParent();
        cell.performClick();
        Activity detail = Host.followStartedActivity(5000);
        // For this offer the coupon-code block is hidden and the printable button is used instead.
        assertEquals(View.GONE, detail.findViewById(R.id.offerCodeCouponLL).getVisibility());

        detail.findViewById(R.id.offerPrintableBT).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityZoomImage.class.getName(), zoom.getComponent().getClassName());
        // The image is passed as a Photo parcel under "photo"; only the path end is checked,
        // because the host part of the URL comes from the backend store.
        assertTrue(((Photo) zoom.getParcelableExtra("photo")).url_photo.endsWith("/img/coupon_402.png"));
    }
}
